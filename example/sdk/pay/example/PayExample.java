/*
 * Drives a whole payment of ExampleHostActivity under Robolectric against a PayServerStub on a
 * loopback port. run starts the host with the server's baseUrl and waits for the SDK to start
 * PayExcessiveActivity for a result. It then builds that screen by hand from the captured intent
 * and plays the return from the pay app with pause and resume. If the screen shows, run taps the
 * paid button, waits for the screen to finish and hands its result back to the host, whose
 * onActivityResult prints the status. The server and the default uncaught-exception handler are
 * put back in finally.
 */
package sdk.pay.example;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import paystub.PayServerStub;
import sdk.pay.PayExcessiveActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleHostActivity under Robolectric, which plays the Android system, against the
 * stand-in pay server of stubs/ on a free loopback port: the host pays, the pay app opens, the
 * user comes back unpaid and taps 已完成付款, and the host gets the status.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() throws Exception {
        // Constructing PayUtil replaces the default handler with CrashHandler (CrashHandlerTest
        // checks this), so the old one is kept to be restored in finally.
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Port 0 asks for a free port; baseUrl gives the address actually in use.
        PayServerStub server = new PayServerStub(ExampleHostActivity.MERCHANT_KEY, 0);
        try {
            System.out.println("pay server stand-in at " + server.baseUrl());
            Intent start = new Intent().putExtra("baseUrl", server.baseUrl());
            // setup runs onCreate, so the payment request already starts here.
            ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class, start).setup();

            ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
            // The pay request completes asynchronously, so the looper is idled until an
            // activity-for-result is recorded; the lambda stores it in started[0] because it
            // cannot assign a local variable.
            if (!idleUntil(() -> (started[0] = shadowOf(host.get()).getNextStartedActivityForResult()) != null)) {
                System.out.println("the SDK started no pay screen");
                return;
            }
            ShadowActivity.IntentForResult request = started[0];
            System.out.println("the SDK starts " + request.intent.getComponent().getShortClassName() + " for request " + request.requestCode);
            // Robolectric records started activities without launching them, so the screen is
            // built from the recorded intent; its setup starts the pay app intent that is read
            // next.
            ActivityController<PayExcessiveActivity> screen = Robolectric.buildActivity(PayExcessiveActivity.class, request.intent).setup();
            Intent payApp = shadowOf(host.get()).getNextStartedActivity();
            System.out.println("pay app intent: " + payApp.getAction() + " " + payApp.getDataString());

            // Pausing then resuming plays the user leaving for the pay app and coming back, which
            // makes the screen query the status.
            PayExcessiveActivity activity = screen.pause().resume().get();
            // The screen either closes (no query, or a failed one) or shows itself by turning its
            // window alpha to 1.0 when the order is unpaid.
            idleUntil(() -> activity.isFinishing() || activity.getWindow().getAttributes().alpha == 1.0f);
            // The order is never marked paid here, so the screen shows its buttons; the paid
            // button makes PaidClickListener query the status again.
            Button paid = activity.isFinishing() ? null : findButton(activity.getWindow().getDecorView(), "已完成付款");
            if (paid != null) {
                System.out.println("back from the pay app: the screen asks; tapping " + paid.getText());
                paid.performClick();
            }
            idleUntil(activity::isFinishing);
            // The screen's result is passed back by hand, as Robolectric does not route it to the
            // caller; idling then runs the host's onActivityResult.
            shadowOf(host.get()).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // Destroying the host unregisters its receiver and destroys PayUtil.
            host.pause().stop().destroy();
        } finally {
            server.stop();
            Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        }
    }

    /** idles the main looper until the condition holds, for ten seconds at most */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with 10 ms sleeps give the ten seconds; it returns false instead of failing,
        // so run can print and stop.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals text;
     * contentEquals compares against the CharSequence without converting it.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
