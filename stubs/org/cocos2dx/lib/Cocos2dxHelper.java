// Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here). There is no GL thread without the
// engine, so work meant for it runs on the main looper.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void runOnGLThread(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
