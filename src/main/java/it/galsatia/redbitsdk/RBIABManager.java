package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.Intent;

import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;

// SKELETON (compile-only, replaced by branch billing)
public class RBIABManager {
    public interface OnProductsRetrievedListener {
        void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products);
    }
    public static RBIABManager getInstance(Context context) { return new RBIABManager(); }
    public void checkTransactions() { }
    public void buyProduct(String productId) { }
    public void retrieveProducts(OnProductsRetrievedListener listener) { }
    public void restoreProducts() { }
    public void finishTransaction(String transactionId) { }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
