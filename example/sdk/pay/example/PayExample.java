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
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        PayServerStub server = new PayServerStub(ExampleHostActivity.MERCHANT_KEY, 0);
        try {
            System.out.println("pay server stand-in at " + server.baseUrl());
            Intent start = new Intent().putExtra("baseUrl", server.baseUrl());
            ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class, start).setup();

            ShadowActivity.IntentForResult request = null;
            for (int i = 0; i < 1000 && request == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                request = shadowOf(host.get()).getNextStartedActivityForResult();
                Thread.sleep(10);
            }
            if (request == null) {
                System.out.println("the SDK started no pay screen");
                return;
            }
            System.out.println("the SDK starts " + request.intent.getComponent().getShortClassName() + " for request " + request.requestCode);
            ActivityController<PayExcessiveActivity> screen = Robolectric.buildActivity(PayExcessiveActivity.class, request.intent).setup();
            Intent payApp = shadowOf(host.get()).getNextStartedActivity();
            System.out.println("pay app intent: " + payApp.getAction() + " " + payApp.getDataString());

            screen.pause().resume();
            Button paid = null;
            for (int i = 0; i < 1000 && paid == null && !screen.get().isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (screen.get().getWindow().getAttributes().alpha == 1.0f) {
                    paid = findButton(screen.get().getWindow().getDecorView(), "已完成付款");
                }
                Thread.sleep(10);
            }
            if (paid != null) {
                System.out.println("back from the pay app: the screen asks; tapping " + paid.getText());
                paid.performClick();
            }
            for (int i = 0; i < 1000 && !screen.get().isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(host.get()).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            host.pause().stop().destroy();
        } finally {
            server.stop();
            Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        }
    }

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
