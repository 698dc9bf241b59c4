/*
 * Exercises PayExcessiveActivity, the screen the SDK starts for a result between the host and the
 * pay app, against a PayServerStub. startPay builds PayUtil, pays order B1 and builds the screen
 * from the intent the SDK recorded. returnFromPayApp then pauses and resumes it to play the user's
 * return, and waits until the status query either shows the screen or closes it. A status comes
 * back as result code 99 with a payStatus extra; code 0 means the screen closed with nothing to
 * report. Between those two calls a test may change the server, as markPaid does.
 */
package sdk.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen between the SDK and the pay app, against the stand-in pay server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExcessiveActivityTest extends PayTestBase {

    /**
     * pays order B1 and opens the screen as the system would for the SDK's request
     *
     * @param statusOrder the order whose status the SDK queries
     */
    private ActivityController<PayExcessiveActivity> startPay(String statusOrder, String showType, boolean statusQuery)
            throws Exception {
        // The order queried (statusOrder) can differ from the order paid, which lets a test query
        // an order the server does not know.
        PayUtil payUtil = new PayUtil(host, server.baseUrl(), USER_CODE, callback, statusQuery);
        payUtil.setPayParam(USER_CODE, statusOrder);
        payUtil.pay(order("B1", "WX", showType));
        // The SDK only records the start; building the screen from that intent runs its onCreate,
        // which starts the pay app or the pay page.
        return Robolectric.buildActivity(PayExcessiveActivity.class, awaitPayScreen().intent).setup();
    }

    /** back from the pay app: the query's answer shows the screen or closes it */
    private PayExcessiveActivity returnFromPayApp(ActivityController<PayExcessiveActivity> screen) throws Exception {
        // Pause then resume plays leaving for the pay app and coming back, which starts the status
        // query.
        PayExcessiveActivity activity = screen.pause().resume().get();
        // Either outcome ends the wait: the screen finishing, or its window turning fully opaque
        // at alpha 1.0 when it shows itself.
        waitFor(() -> activity.isFinishing() || activity.getWindow().getAttributes().alpha == 1.0f);
        return activity;
    }

    /**
     * Depth-first search for the first view of type whose text equals text, or any such view when
     * text is null; the TextView cast means text may only be given for TextView types such as
     * Button.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button button(PayExcessiveActivity activity, String text) {
        return find(activity.getWindow().getDecorView(), Button.class, text);
    }

    private static void assertReturned(PayExcessiveActivity activity, int payStatus) throws Exception {
        waitFor(activity::isFinishing);
        // 99 is the result code the screen returns with a status.
        assertEquals(99, shadowOf(activity).getResultCode());
        assertEquals(payStatus, shadowOf(activity).getResultIntent().getIntExtra("payStatus", -1));
    }

    @Test
    public void returnFromThePayAppReturnsThePaidStatus() throws Exception {
        List<Intent> broadcasts = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("intent.action.pay.callback"));
        ActivityController<PayExcessiveActivity> screen = startPay("B1", null, true);
        // The screen opened the pay app with the server's pay URL for B1 as the intent data.
        assertEquals("weixin://wxpay/bizpayurl?pr=B1", shadowOf(host).getNextStartedActivity().getDataString());
        // Marked paid after the pay app starts and before the return, so the query on resume
        // answers paid.
        server.markPaid("B1");

        assertReturned(returnFromPayApp(screen), 1);
        waitFor(() -> !broadcasts.isEmpty());
        // Besides the activity result, status 1 also goes out as a local broadcast on the callback
        // action.
        assertEquals(1, broadcasts.get(0).getIntExtra("payStatus", -1));
    }

    @Test
    public void returnFromThePayAppShowsTheScreenWhenUnpaidAndClosesOnAFailedQuery() throws Exception {
        // Unpaid order B1 leaves the screen open, showing both buttons.
        PayExcessiveActivity unpaid = returnFromPayApp(startPay("B1", null, true));
        assertFalse(unpaid.isFinishing());
        assertNotNull(button(unpaid, "已完成付款"));
        assertNotNull(button(unpaid, "未完成付款"));

        // The server does not know X9, so the query fails and the screen closes with result code
        // 0.
        PayExcessiveActivity unknown = returnFromPayApp(startPay("X9", null, true));
        assertTrue(unknown.isFinishing());
        assertEquals(0, shadowOf(unknown).getResultCode());
    }

    @Test
    public void withoutStatusQueriesTheScreenCloses() throws Exception {
        // With status queries off, resuming closes the screen with code 0 and no status.
        PayExcessiveActivity activity = startPay("B1", null, false).pause().resume().get();

        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void eitherButtonReturnsTheStatus() throws Exception {
        // The server never marks B1 paid, so both buttons end with status 0; each round starts a
        // new payment and screen.
        for (String label : new String[]{"已完成付款", "未完成付款"}) {
            PayExcessiveActivity activity = returnFromPayApp(startPay("B1", null, true));
            button(activity, label).performClick();
            assertReturned(activity, 0);
        }
    }

    @Test
    public void backAsksWhetherThePaymentIsDone() throws Exception {
        PayExcessiveActivity activity = returnFromPayApp(startPay("B1", null, true));
        // onKeyDown consumes back and shows a confirm dialog instead of closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认支付", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("未完成付款", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button also returns status 0 here, as B1 is unpaid.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertReturned(activity, 0);
    }

    @Test
    public void theScreenShowsTheImageAndRebuildsWhenTurned() throws Exception {
        ActivityController<PayExcessiveActivity> screen = startPay("B1", null, true);
        PayExcessiveActivity activity = screen.get();
        assertNotNull(find(activity.getWindow().getDecorView(), ImageView.class, null).getBackground());
        Button paid = button(activity, "已完成付款");

        // Switching to landscape and sending the configuration change makes the same activity
        // object build its views again.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));

        Button turnedPaid = button(activity, "已完成付款");
        // A new paid button shows the layout was rebuilt; in landscape the unpaid button sits to
        // the right of the paid one.
        assertNotSame(paid, turnedPaid);
        RelativeLayout.LayoutParams unpaid = (RelativeLayout.LayoutParams) button(activity, "未完成付款").getLayoutParams();
        assertEquals(turnedPaid.getId(), unpaid.getRules()[RelativeLayout.RIGHT_OF]);
    }

    @Test
    public void theActionChoosesThePayPageOrTheBrowser() throws Exception {
        // Show type 1 opens PayWebViewActivity with the pay URL in its url extra.
        startPay("B1", "1", true);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("weixin://wxpay/bizpayurl?pr=B1", page.getStringExtra("url"));

        // Show type 2 hands the URL to an ACTION_VIEW intent that the screen itself starts.
        PayExcessiveActivity activity = startPay("B1", "2", true).get();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("weixin://wxpay/bizpayurl?pr=B1", browser.getDataString());
    }

    @Test
    public void aNewPaymentClosesAnOldPayPage() throws Exception {
        // An open pay page must close when a new payment starts, through the close broadcast its
        // ClosePageReceiver listens for.
        Intent intent = new Intent(host, PayWebViewActivity.class).putExtra("url", server.baseUrl() + "/pay/B1");
        PayWebViewActivity page = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();

        startPay("B1", null, true);
        waitFor(page::isFinishing);
    }
}
