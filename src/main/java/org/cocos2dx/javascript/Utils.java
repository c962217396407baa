/*
 * Static helpers for the Cocos shell: EvenJsScript hands a script to the engine's JavaScript
 * bridge through the GL thread, and getAppProcessName finds this process's name by matching its
 * pid among running processes.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Utils {

    // 在游戏的 GL 线程里执行 JavaScript
    public static void EvenJsScript(final String js) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    // 当前进程名，找不到时为 null
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == android.os.Process.myPid()) return info.processName;
        }
        return null;
    }
}
