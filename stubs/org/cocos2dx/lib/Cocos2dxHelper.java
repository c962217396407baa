// Stand-in for the Cocos engine's helper: with no GL thread here, a task runs at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable r) {
        // Runs on the caller's thread, where Cocos queues the task for its GL thread.
        r.run();
    }
}
