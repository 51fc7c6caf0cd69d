/*
 * Cocos2d-x activity that owns the Play Games helper and meets the bridge's activity contract by
 * handing out itself, the helper and the activity manager singleton. Activity results go to both
 * the helper and the billing manager, and the billing manager ignores every request code except
 * its purchase code. Both sign-in outcomes clear the bridge's loginGameNetworkRequested flag, and
 * success also asks the bridge for friends' scores.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RedBitCocosGameActivity extends Cocos2dxActivity implements IRedBitActivity, GameHelper.GameHelperListener {

    protected GameHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is set up here and started by the bridge's didInitReceiver once the game is ready.
        mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        mHelper.setup(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHelper.onActivityResult(requestCode, resultCode, data);
        RBIABManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public GameHelper getGameHelper() {
        return mHelper;
    }

    @Override
    public RBActivityManager getActivityManager() {
        return RBActivityManager.getInstance();
    }

    /**
     * Usable only after onCreate, since mHelper is created there.
     */
    public GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    @Override
    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    @Override
    public void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    @Override
    public void onSignInFailed() {
        RBUtils.debugLog("RedBitCocosGameActivity::onSignInFailed");
        RedBitFWProxy.getInstance(this).loginGameNetworkRequested = false;
    }

    @Override
    public void onSignInSucceeded() {
        RBUtils.debugLog("RedBitCocosGameActivity::onSignInSucceeded");
        RedBitFWProxy.getInstance(this).loginGameNetworkRequested = false;
        // Friends' scores are fetched only after a successful sign-in.
        RedBitFWProxy.getInstance(this).retrieveFriendsScores();
    }
}
