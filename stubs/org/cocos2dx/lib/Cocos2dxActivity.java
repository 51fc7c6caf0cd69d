// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): a plain Activity that the
// game activity extends. The real one hosts the GL view that draws the native game.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
