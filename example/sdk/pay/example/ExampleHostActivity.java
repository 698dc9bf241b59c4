/*
 * Pays one order of 0.01 through PayUtil as soon as the screen is created, and prints each pay
 * status it hears back. onCreate builds PayUtil against the baseUrl extra and loads the user code
 * with an order id made from the time. It registers a local receiver for the pay callback action,
 * then signs and submits the order. The status can arrive both as that broadcast and through
 * onActivityResult for the SDK's request code. onDestroy undoes the registration and destroys
 * PayUtil, so the two lifecycle methods stay paired.
 */
package sdk.pay.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import sdk.pay.PayUtil;
import sdk.pay.constant.PayExternalConstant;
import sdk.pay.model.TokenParam;

/**
 * A host app's screen that pays one order through the SDK and prints what comes back.
 */
public class ExampleHostActivity extends Activity {
    /**
     * Thirteen digits; PayUtilTest shows that a code of another length leaves the SDK
     * uninitialised, so pay is refused.
     */
    static final String USER_CODE = "1234567890123";
    /**
     * Used by generateSign to sign the order; PayExample gives the same key to PayServerStub.
     */
    static final String MERCHANT_KEY = "example-merchant-key";

    private PayUtil payUtil;

    /**
     * Prints -1 when the broadcast carries no PAY_STATUS extra.
     */
    private final BroadcastReceiver payResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("broadcast " + intent.getAction() + ": payStatus = "
                    + intent.getIntExtra(PayExternalConstant.PAY_STATUS, -1));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Epoch milliseconds make each launch's order id distinct, e.g. "E" followed by the
        // current time in ms.
        String orderId = "E" + System.currentTimeMillis();
        // The last argument true turns status queries on; PayExcessiveActivityTest shows that with
        // false the pay screen closes with result code 0 and no status.
        payUtil = new PayUtil(this, getIntent().getStringExtra("baseUrl"), USER_CODE,
                message -> System.out.println("exception: " + message), true);
        // Loads the merchant and this order id, so a later status query asks about the order paid
        // below.
        payUtil.setPayParam(USER_CODE, orderId);
        LocalBroadcastManager.getInstance(this).registerReceiver(payResult,
                new IntentFilter(PayExternalConstant.ACTION_PAY_CALLBACK));

        TokenParam tokenParam = new TokenParam();
        tokenParam.setP1_merchant(USER_CODE);
        tokenParam.setP2_order(orderId);
        tokenParam.setP3_money("0.01");
        tokenParam.setP4_returnurl("https://merchant.example/return");
        tokenParam.setP5_noticeurl("https://merchant.example/notice");
        tokenParam.setP10_paytype(PayExternalConstant.TYPE_WECHAT);
        // generateSign is called on the filled-in token, so the sign is set after every other
        // field.
        tokenParam.setP8_sign(tokenParam.generateSign(MERCHANT_KEY));
        payUtil.pay(tokenParam);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayExcessiveActivityTest expects result code 99 with a payStatus extra when the screen
        // returns a status; a screen that closes with code 0 is ignored here.
        if (requestCode == PayExternalConstant.REQUEST_CODE && resultCode == PayExternalConstant.RESULT_CODE) {
            System.out.println("onActivityResult: payStatus = " + data.getIntExtra(PayExternalConstant.PAY_STATUS, -1));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; PayUtilTest shows destroy stops the SDK's
        // CloudPay thread.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResult);
        payUtil.destroy();
        super.onDestroy();
    }
}
