/*
 * Checks the crash handler that constructing PayUtil installs as the default uncaught-exception
 * handler. With the storage permission granted, a handled exception and a later logMessage are
 * appended to a daily file under sdk.pay on external storage, and a Toast announces the quit.
 * Without the permission no file appears. PayTestBase restores the previous default handler after
 * each test.
 */
package sdk.pay;

import android.Manifest;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import sdk.pay.utils.CrashHandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crash log that PayUtil installs.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest extends PayTestBase {

    /**
     * Named by today's date in yyyy-MM-dd, so every write of one day goes to the same exception_
     * file.
     */
    private static File logFile() {
        return new File(Environment.getExternalStorageDirectory(), "sdk.pay/exception_"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
    }

    @Test
    public void anUncaughtExceptionIsShownAndAppendedToTheLog() throws Exception {
        // Granted before PayUtil is built; the second test shows nothing is written without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new PayUtil(host, server.baseUrl(), USER_CODE, callback, true);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);

        // Called directly instead of thrown, so the test thread keeps running.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("pay crashed"));
        CrashHandler.getInstance().logMessage("after the crash");

        String log = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
        // The file starts with the exception's toString and ends with the later message plus a
        // newline, so messages are appended after the crash entry.
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: pay crashed"));
        assertTrue(log, log.endsWith("after the crash\n"));
        // The Toast appears asynchronously, so the test waits for it.
        waitFor(() -> "program quit caused by exception ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutTheStoragePermissionNothingIsWritten() {
        new PayUtil(host, server.baseUrl(), USER_CODE, callback, true);
        CrashHandler.getInstance().logMessage("not written");

        assertFalse(logFile().exists());
    }
}
