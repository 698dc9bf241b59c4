package sdk.pay;

import android.app.Activity;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.listener.Pay;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TokenParam;

/**
 * PayUtil调用类.
 *
 */
public class PayUtil implements Pay {

    /**
     * pay delegate.
     */
    private PayBase payDelegate;

    /**
     * constructor.
     *
     * @param activity          activity
     * @param baseUrl           baseUrl
     * @param payParams         payParams
     * @param callBack          callBack
     * @param isSupportPayStatus isSupportPayStatus
     */
    public PayUtil(Activity activity, String baseUrl, String payParams,
                   PayUtilCallBack callBack, boolean isSupportPayStatus) {
        // Every call on this class is forwarded to this CloudPay instance.
        this.payDelegate = new CloudPay(activity, baseUrl, payParams, callBack, isSupportPayStatus);
    }

    /**
     * constructor.
     *
     * @param activity activity
     * @param baseUrl  baseUrl
     * @param callBack callBack
     */
    public PayUtil(Activity activity, String baseUrl, PayUtilCallBack callBack) {
        // isSupportPayStatus defaults to false.
        this(activity, baseUrl, callBack, false);
    }

    /**
     * constructor.
     *
     * @param activity          activity
     * @param baseUrl           baseUrl
     * @param callBack          callBack
     * @param isSupportPayStatus isSupportPayStatus
     */
    public PayUtil(Activity activity, String baseUrl,
                   PayUtilCallBack callBack, boolean isSupportPayStatus) {
        // Passes null as payParams.
        this(activity, baseUrl, null, callBack, isSupportPayStatus);
    }

    @Override
    public void destroy() {
        this.payDelegate.destroy();
    }

    @Override
    public void getPayStatus(PayGetPayStatusListener payGetPayStatusListener) {
        this.payDelegate.getPayStatus(payGetPayStatusListener);
    }

    @Override
    public void pay(TokenParam request) {
        // If the delegate is not initialized, no payment starts, and the caller is told through
        // notifyException with the INIT_PARAMS_ERROR message.
        if (this.payDelegate.isInitialized()) {
            this.payDelegate.pay(request);
        } else {
            this.payDelegate.notifyException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        }
    }

    @Override
    public void setPayParam(String... args) {
        this.payDelegate.setPayParam(args);
    }
}
