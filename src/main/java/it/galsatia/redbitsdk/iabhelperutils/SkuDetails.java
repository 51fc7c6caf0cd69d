package it.galsatia.redbitsdk.iabhelperutils;

// SKELETON (compile-only, replaced by branch billing)
public class SkuDetails {
    public String getTitle() { return null; }
    public String getSku() { return null; }
    public String getPrice() { return null; }
    public double getPriceValue() { return 0; }
    public String getCurrencyCode() { return null; }
}
