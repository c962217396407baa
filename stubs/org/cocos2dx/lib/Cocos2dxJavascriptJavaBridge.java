// Stand-in for the Cocos engine's JavaScript bridge: it logs each script under its class name, so a run or a
// test reads what reached the game.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        // Only logs, where Cocos evaluates the string as script.
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
