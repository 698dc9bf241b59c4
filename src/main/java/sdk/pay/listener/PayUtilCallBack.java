package sdk.pay.listener;

/**
 * Implemented by the host app: receives each exception message of the SDK.
 */
public interface PayUtilCallBack {

    void onPayException(String message);

}
