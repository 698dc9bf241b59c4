/*
 * Lists the kinds of payment failure, each with a fixed Chinese message that getMessage returns.
 */
package sdk.pay.constant;

public enum PayExceptionType {
    /* 数据异常 */
    DATA_EXCEPTION("数据异常"),

    /* 拉起支付失败 */
    STEP_PAY_FAILURE("拉起支付失败"),

    /* 获取支付参数失败 */
    GET_PAY_PARAM_FAILED("获取支付参数失败"),

    /* 获取支付状态失败 */
    GET_PAY_STATUS_FAILED("获取支付状态失败"),

    /* 无效的记号 */
    INVALID_TOKEN("无效的记号"),

    /* 返回数据错误 */
    RETURN_ERROR_DATA("返回数据错误"),

    /* 服务器连接异常 */
    SERVER_CONNECTION_EXCEPTION("服务器连接异常"),

    /* 网络不可用 */
    NET_WORK_NOT_AVAILABLE("网络不可用"),

    /* 未安装微信 */
    WECHAT_NOT_AVAILABLE("未安装微信"),

    /* 未安装支付宝 */
    ALIPAY_NOT_AVAILABLE("未安装支付宝"),

    /* 未安装QQ */
    QQPAY_NOT_AVAILABLE("未安装QQ"),

    /* 支付异常 */
    PAY_ERROR("支付异常"),

    /* 初始化配置参数出现问题 */
    INIT_PARAMS_ERROR("初始化配置参数出现问题"),

    /* 默认异常 */
    DEFAULT_ERROR("");

    /**
     * Set once per constant; DEFAULT_ERROR carries an empty message.
     */
    private final String message;

    /**
     * Enum constructors run once for each constant when the class loads.
     */
    PayExceptionType(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }
}
