/*
 * Process-wide uncaught exception handler that writes stack traces and messages into a dated log
 * file on external storage. install must be called first: it records the context used for the
 * package directory and permission check, and chains the previously installed handler. On a crash
 * it shows a toast from a separate thread, writes the log, waits two seconds and kills the
 * process; logMessage reuses the same file writer for ordinary messages.
 */
package sdk.pay.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import sdk.pay.easypermissions.PayDebugLog;

/**
 * @Desc 未捕获异常的捕获者,将异常信息写入sd卡上自定义的目录
 */

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Package-private so the single instance comes from CrashHandlerHolder through getInstance.
     */
    CrashHandler(){}

    public static CrashHandler getInstance(){
        return CrashHandlerHolder.instance;
    }

    /**
     * 处理未捕获的异常
     *
     * @param thread 出现异常的线程
     * @param ex  异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException only returns false for a null throwable, so every real exception goes to
        // the else branch.
        boolean resolved = handleException(ex);
        if (!resolved && defaultHandler != null) {
            //如果自定义方法没有处理，交给系统处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //等提示显示后退出应用
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
                // quit now
            }
            // Reached also when the throwable is null and no previous handler was installed, so
            // the process is killed in that case too.
            Process.killProcess(Process.myPid());
        }

    }

    /**
     * 处理异常
     *
     * @param ex 异常信息
     * @return 是否被处理
     */
    private boolean handleException(final Throwable ex) {
        boolean value = false;
        //在子线程给出提示信息
        if (ex != null) {
            // The toast runs on its own thread because the crashing thread may have no Looper; the
            // two-second sleep in uncaughtException gives it time to appear.
            new Thread(new ToastRunnable(this)).start();
            String errorMsg = Log.getStackTraceString(ex);
            //将异常信息写入到SD卡
            writeLogFile(errorMsg);
            value = true;
        }
        return value;

    }

    /**
     * 记录异常信息
     * @param error 异常堆栈信息
     */
    private void writeLogFile(String error){
        File file;
        FileWriter fileWriter = null;
        // Named by day in yyyy-MM-dd form, so every crash and message on the same date appends to
        // one file.
        String fileName = "exception_" + DateUtil.now() + ".log";

        // Without storage permission nothing is written and the error is dropped silently.
        if (!PermissionChecker.hasStoragePermission(context)) {
            return;
        }

        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirAppName = sdCardPath + File.separator + context.getPackageName();
        PayDebugLog.info("canWrite = " + Environment.getExternalStorageDirectory().canWrite());
        File fileDir = new File(dirAppName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // Serializes writers on this singleton so concurrent messages do not interleave in the
        // shared daily file.
        synchronized (this) {
            file = new File(fileDir, fileName);
            try {
                // Opened in append mode so earlier entries from the same day are kept.
                fileWriter = new FileWriter(file, true);
                fileWriter.write(error);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                PayDebugLog.closeQuietly(fileWriter);
            }

        }
    }

    /**
     * Adds a newline so consecutive messages stay on separate lines in the log.
     */
    public void logMessage(String msg) {
        writeLogFile(msg + "\n");
    }

    public void install(Context ctx) {
        context = ctx;
        // Captured before replacing the default so uncaughtException can pass unhandled cases back
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    Context context;//sdk上下文
    private Thread.UncaughtExceptionHandler defaultHandler;//系统默认的异常处理

}
