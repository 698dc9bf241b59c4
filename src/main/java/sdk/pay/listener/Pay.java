/*
 * Declares the payment contract: set parameters, pay with a token, query status asynchronously,
 * and release resources.
 */
package sdk.pay.listener;

import sdk.pay.model.TokenParam;

public interface Pay {

    void setPayParam(String... params);
    void pay(TokenParam params);
    void destroy();
    void getPayStatus(PayGetPayStatusListener listener);

}
