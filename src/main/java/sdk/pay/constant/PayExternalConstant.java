/*
 * Shared constants for the payment code: a request code and a result code, an intent action and
 * extra key, labels for the confirmation dialog, and payment channel codes.
 */
package sdk.pay.constant;

public class PayExternalConstant {

    /**
     * requestCode
     */
    public static final int REQUEST_CODE = 100;

    /**
     * resultCode
     */
    public static final int RESULT_CODE = 99;

    /**
     * Intents only match on an exact action string, so every sender and receiver must use this
     * same value.
     */
    public static final String ACTION_PAY_CALLBACK = "intent.action.pay.callback";

    public static final String PAY_STATUS = "payStatus";

    public static final String LOADING = "加载中...";

    public static final String UN_FINISH_PAY = "已完成付款";

    public static final String FINISH_PAY = "未完成付款";

    /**
     * 确认支付
     */
    public static final String CONFIRM_PAY = "确认支付";

    /**
     * These instruction lines quote the two button labels by their text, so changing a label means
     * changing these lines as well.
     */
    public static final String TV_FINISH_PAY = "1.如果你已完成，请点击“已完成付款”。";

    public static final String TV_UN_FINISH_PAY = "2.如果你未完成，请点击“未完成付款”。";


    /*************************************************
     * 支付渠道配置参数
     ************************************/
    /**
     * 微信支付
     */
    public static final String TYPE_WECHAT = "WX";

    /**
     * 支付宝支付
     */
    public static final String TYPE_ALIPAY = "ZFB";

    /**
     * 京东支付
     */
    public static final String TYPE_JDPAY = "JD";

    public static final String TYPE_YSFPAY = "YSF";

    /**
     * QQ支付
     */
    public static final String TYPE_QQPAY = "QQ";
}
