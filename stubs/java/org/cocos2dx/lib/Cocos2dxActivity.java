/*
 * Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity, the engine's Java side: an Activity whose
 * runOnGLThread(Runnable) runs the task on one thread standing for the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    public void runOnGLThread(final Runnable pRunnable) {
        GL_THREAD.execute(pRunnable);
    }
}
