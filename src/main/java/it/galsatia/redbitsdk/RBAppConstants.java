/*
 * Product and leaderboard ids. RBIABManager queries both product lists together and treats only
 * purchases from the first list as consumable.
 */
package it.galsatia.redbitsdk;

public class RBAppConstants {
    public static final String[] kLeaderboardsIDAndroid = {"YOUR_LEADERBOARD_ID"};
    // Consumable products
    public static final String[] kIABCItemsIDs = {"it.seltator.jellyadventure.coins_small", "it.seltator.jellyadventure.coins_big"};
    // Non-consumable products
    public static final String[] kIABNCItemsIDs = {"it.seltator.jellyadventure.remove_ads"};
}
