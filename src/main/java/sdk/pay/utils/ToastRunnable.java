/*
 * Shows the crash toast on a worker thread using the context from CrashHandler, preparing a Looper
 * first because Toast needs one on its thread.
 */
package sdk.pay.utils;

import android.os.Looper;
import android.widget.Toast;

/**
 * 在子线程中准备Looper并弹出提示
 */

final class ToastRunnable implements Runnable {

    private CrashHandler crashHandler;

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(crashHandler.context, "program quit caused by exception ", Toast.LENGTH_SHORT).show();
        // Blocks this thread so the toast's messages get processed; nothing here quits the loop,
        // and the thread ends when the process is killed.
        Looper.loop();
    }

    ToastRunnable(CrashHandler crashHandler){
        this.crashHandler = crashHandler;
    }
}
