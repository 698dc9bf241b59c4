/*
 * Checks TokenParam's MD5 signature against a signing string built by hand, and which fields its
 * JSON parameters carry.
 */
package sdk.pay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import sdk.pay.model.TokenParam;

import static org.junit.Assert.assertEquals;

/**
 * The order that a host app signs and the SDK sends.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenParamTest {

    @Test
    public void generateSignIsTheUpperCaseMd5OfTheSignedFields() throws Exception {
        TokenParam token = PayTestBase.order("E1", "ZFB", "1");
        // Fields p1 to p6 are joined in that order with "&". An empty p6_custom still appears as
        // "p6_custom=", and the key comes last.
        String signed = "p1_merchant=1234567890123&p2_order=E1&p3_money=9.90&p4_returnurl=http://host.example/return"
                + "&p5_noticeurl=http://host.example/notice&p6_custom=&key=secret";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));

        // BigInteger drops leading zero bytes, so %032X pads back to all 32 upper-case hex digits
        // the signature must have.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), token.generateSign("secret"));
    }

    @Test
    public void getTokenParamsHoldsTheNonEmptyFields() throws Exception {
        TokenParam token = new TokenParam();
        token.setP2_order("E1");
        token.setP13_bankcardcode("");
        JSONObject params = token.getTokenParams();

        TreeSet<String> names = new TreeSet<>();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        // The empty p13_bankcardcode is left out, while p7_signtype and p11_payscene appear
        // without being set, so they carry defaults.
        assertEquals(new TreeSet<>(Arrays.asList("p2_order", "p7_signtype", "p11_payscene")), names);
        assertEquals("E1", params.getString("p2_order"));
        assertEquals("MD5", params.getString("p7_signtype"));
    }
}
