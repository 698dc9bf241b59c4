package sdk.pay;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import paystub.PayServerStub;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TokenParam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A host activity, the exceptions it is told of, the stand-in pay server and bounded waits.
 */
public abstract class PayTestBase {
    static final String USER_CODE = "1234567890123";
    static final String KEY = "merchant-key";

    final List<String> exceptions = new CopyOnWriteArrayList<>();
    final PayUtilCallBack callback = exceptions::add;
    Activity host;
    PayServerStub server;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUpHost() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        server = new PayServerStub(KEY, 0);
    }

    @After
    public void tearDownHost() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** idles the main looper until the condition holds, for ten seconds at most */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** waits for the SDK to start PayExcessiveActivity for request code 100, skipping the other started activities */
    ShadowActivity.IntentForResult awaitPayScreen() throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            started[0] = shadowOf(host).getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode == 100;
        });
        assertEquals(PayExcessiveActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    /** waits for the one exception message, which the host is told and shown as a Toast */
    void assertException(String message) throws InterruptedException {
        waitFor(() -> !exceptions.isEmpty());
        assertEquals(message, exceptions.get(0));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** an order signed with the merchant key, as a host app makes it */
    static TokenParam order(String orderId, String payType, String showType) {
        TokenParam token = new TokenParam();
        token.setP1_merchant(USER_CODE);
        token.setP2_order(orderId);
        token.setP3_money("9.90");
        token.setP4_returnurl("http://host.example/return");
        token.setP5_noticeurl("http://host.example/notice");
        token.setP10_paytype(payType);
        token.setP12_showtype(showType);
        token.setP8_sign(token.generateSign(KEY));
        return token;
    }
}
