/*
 * Sets up a pay session whose steps run on its own HandlerThread. The constructor points the
 * shared order endpoints at the given base URL and, when a param is given, loads the pay params.
 * pay stores the token and posts message 128, so PayHandler calls requestPayParams, which posts a
 * form to the order endpoint; PayParamCallback then posts message 4 to open the pay screen.
 * getPayStatus stores the listener and posts message 32, which makes PayHandler start the status
 * query.
 */
package sdk.pay;

import android.app.Activity;
import android.os.HandlerThread;
import android.text.TextUtils;

import okhttp3.FormBody;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TokenParam;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.timestamp.TimestampChecker;

/**
 * the Cloud pay tool
 */
final class CloudPay extends PayBase {

    /**
     * the constructor
     *
     * @param url         base url
     * @param activity     the activity
     * @param param        the pay param
     * @param statusQuery  can it query the pay status
     * @param payUtilCallBack the pay result callback
     */
    CloudPay(Activity activity, String url, String param, PayUtilCallBack payUtilCallBack, boolean statusQuery) {
        super(activity, payUtilCallBack, statusQuery);
        PayDebugLog.logInfo("cloud version code = 1.0.0.1");
        // Every step runs on this looper: pay and getPayStatus only post message codes, and
        // PayHandler runs the matching step here.
        this.handlerThread = new HandlerThread(CloudPay.class.getSimpleName());
        handlerThread.start();
        handler = new PayHandler(this, handlerThread.getLooper());
        // These endpoints are static on PayDebugLog, so a later CloudPay overwrites them for all
        // instances; with base X, both become X/api/order.
        PayDebugLog.baseUrl = url;
        PayDebugLog.payParamUrl = PayDebugLog.baseUrl + "/api/order";
        PayDebugLog.payStatusUrl = PayDebugLog.baseUrl + "/api/order";
        // With no param, the object stays uninitialized until setPayParam is called.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        setPayParam(param);

    }

    @Override
    protected final void requestPayParams() {
        // An empty base URL means no endpoint was set, so the request fails with STEP_PAY_FAILURE.
        if (!TextUtils.isEmpty(PayDebugLog.baseUrl)) {
            // The merchant code comes from the loaded pay params, so setPayParam must have run
            // before pay.
            tokenParam.setP1_merchant(payInfo.getMerchantCode());
            FormBody.Builder builder;
            try {
                builder = tokenParam.getTokenParamBuilder();
            } catch (Exception e) {
                e.printStackTrace();
                CrashHandler.getInstance().logMessage("doGetParams builder Exception = " + e.getMessage());
                notifyException(PayExceptionType.DATA_EXCEPTION.getMessage());
                return;
            }
            FormBody body = builder.build();
            // The post runs asynchronously; PayParamCallback handles the reply and, on success,
            // posts message 4.
            doPost(PayDebugLog.payParamUrl, body, new PayParamCallback(this));
        } else {
            notifyException(PayExceptionType.STEP_PAY_FAILURE.getMessage());
        }
    }

    @Override
    public final void getPayStatus(PayGetPayStatusListener listener) {
        // Only the last listener passed is kept, and it alone gets the result.
        this.statusListener = listener;
        // Code 32 makes PayHandler run the status query on the handler thread.
        sendMessage(32);
    }

    @Override
    public final void pay(TokenParam tokenParam) {
        if (tokenParam == null) {
            PayDebugLog.logWarn("getToken tokenParam is null");
            notifyException(PayExceptionType.DATA_EXCEPTION.getMessage());
            return;
        }
        this.tokenParam = tokenParam;
        // Code 128 makes PayHandler call requestPayParams on the handler thread.
        sendMessage(128);
    }

    @Override
    public final void setPayParam(String... payParam) { //load the PayParam
        // Only the first element is checked; an empty array throws.
        boolean execute = TimestampChecker.isThirteenDigits(payParam[0]);
        // A failed check leaves the object uninitialized and loads nothing.
        if (!execute) {
            String message = "usercode is error ";
            PayDebugLog.logWarn(message);
            PayDebugLog.showMessage(activity, message);
            return;
        }
        // setInitialized ignores its argument and always sets true; it is reached only when the
        // check passed.
        setInitialized(execute);
        if (payInfo == null) {
            payInfo = new PayDebugLog();
        }
        payInfo.load(payParam);
    }
}
