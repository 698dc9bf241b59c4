/*
 * Carries the fields of a payment token request, signs them with MD5 and turns them into a request
 * body. Callers fill the fields through setters, call generateSign with their key and store the
 * result with setP8_sign, then build the request with getTokenParamBuilder (form body) or
 * getTokenParams (JSON). Both builders find fields by reflection, so each field's Java name is the
 * parameter name sent.
 */
package sdk.pay.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;

import okhttp3.FormBody;

import org.json.JSONObject;

import sdk.pay.easypermissions.PayDebugLog;
import sdk.pay.utils.PayMD5Util;

public final class TokenParam implements Serializable {

    private String p1_merchant;
    private String p2_order;
    private String p3_money;
    private String p4_returnurl;
    private String p5_noticeurl;
    private String p6_custom = "";
    /**
     * Final with a fixed value, so it has no setter and is always non-empty, which means both
     * reflective builders always send it.
     */
    private final String p7_signtype = "MD5";
    private String p8_sign;
    private String p10_paytype;
    /**
     * Like the sign type, this constant is always included in the form and JSON output.
     */
    private final String p11_payscene = "SDK";
    private String p12_showtype;
    private String p13_bankcardcode;
    private String p14_remark;
    private String p15_extend;

    public TokenParam() {
    }

    /**
     * Only the first six fields plus the key are signed; sign type, pay type, scene and the later
     * fields are not part of the signature.
     */
    public String generateSign(String key) {

        // The fields are joined in this fixed order and a null field becomes the text "null". With
        // merchant 100, order A1, money 1.00, empty URLs and empty custom, the input is
        // "p1_merchant=100&p2_order=A1&p3_money=1.00&p4_returnurl=null..." up to "&key=K", whose
        // uppercase hex MD5 is returned.
        return PayMD5Util.getMD5("p1_merchant=" + p1_merchant
                + "&p2_order=" + p2_order
                + "&p3_money=" + p3_money
                + "&p4_returnurl=" + p4_returnurl
                + "&p5_noticeurl=" + p5_noticeurl
                + "&p6_custom=" + p6_custom
                + "&key=" + key);
    }


    public String getP1_merchant() {
        return p1_merchant;
    }

    public void setP1_merchant(String p1_merchant) {
        this.p1_merchant = p1_merchant;
    }

    public String getP2_order() {

        return p2_order;
    }

    public void setP2_order(String p2_order) {
        this.p2_order = p2_order;
    }

    public String getP3_money() {

        return p3_money;
    }

    public void setP3_money(String p3_money) {
        this.p3_money = p3_money;
    }

    public String getP4_returnurl() {

        return p4_returnurl;
    }

    public void setP4_returnurl(String p4_returnurl) {
        this.p4_returnurl = p4_returnurl;
    }

    public String getP5_noticeurl() {

        return p5_noticeurl;
    }

    public void setP5_noticeurl(String p5_noticeurl) {
        this.p5_noticeurl = p5_noticeurl;
    }

    public String getP6_custom() {

        return p6_custom;
    }

    public void setP6_custom(String p6_custom) {
        this.p6_custom = p6_custom;
    }

    public String getP7_signtype() {

        return p7_signtype;
    }

    public String getP8_sign() {

        return p8_sign;
    }

    public void setP8_sign(String p8_sign) {
        this.p8_sign = p8_sign;
    }

    public String getP10_paytype() {

        return p10_paytype;
    }

    public void setP10_paytype(String p10_paytype) {
        this.p10_paytype = p10_paytype;
    }

    public String getP11_payscene() {

        return p11_payscene;
    }

    public String getP12_showtype() {

        return p12_showtype;
    }

    public void setP12_showtype(String p12_showtype) {
        this.p12_showtype = p12_showtype;
    }

    public String getP13_bankcardcode() {

        return p13_bankcardcode;
    }

    public void setP13_bankcardcode(String p13_bankcardcode) {
        this.p13_bankcardcode = p13_bankcardcode;
    }

    public String getP14_remark() {

        return p14_remark;
    }

    public void setP14_remark(String p14_remark) {
        this.p14_remark = p14_remark;
    }

    public String getP15_extend() {

        return p15_extend;
    }

    public void setP15_extend(String p15_extend) {
        this.p15_extend = p15_extend;
    }

    @Override
    public String toString() {
        return "TokenParam{" +
                "p1_merchant='" + p1_merchant + '\'' +
                ", p2_order='" + p2_order + '\'' +
                ", p3_money='" + p3_money + '\'' +
                ", p4_returnurl='" + p4_returnurl + '\'' +
                ", p5_noticeurl='" + p5_noticeurl + '\'' +
                ", p6_custom='" + p6_custom + '\'' +
                ", p7_signtype='" + p7_signtype + '\'' +
                ", p8_sign='" + p8_sign + '\'' +
                ", P10_PayType='" + p10_paytype + '\'' +
                ", p11_payscene='" + p11_payscene + '\'' +
                ", p12_showtype='" + p12_showtype + '\'' +
                ", p13_bankcardcode='" + p13_bankcardcode + '\'' +
                ", p14_remark='" + p14_remark + '\'' +
                ", p15_extend='" + p15_extend + '\'' +
                '}';
    }

    /**
     * 通过反射获取动态赋值Builder
     * @return
     * @throws Exception
     */
    public FormBody.Builder getTokenParamBuilder() throws Exception {
        // Each parameter is added under its field name, so renaming a field changes what is sent.
        FormBody.Builder builder = new FormBody.Builder();
        // Every declared field is read and cast to String, so adding a field of any other type
        // would make this method throw ClassCastException.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            //设置是否允许访问
            field.setAccessible(true);

            //获取值不为空，添加请求数
            if (!TextUtils.isEmpty((String) field.get(this))) {
                // Logs each sent value, including the signature.
                PayDebugLog.debug(field.getName() + " = " + field.get(this));
                // Null and empty fields are skipped, so unset optional values never reach the
                // form.
                builder.add(field.getName(), (String) field.get(this));
            }
        }

        return builder;
    }

    /**
     * Same reflective walk as getTokenParamBuilder, producing a JSONObject with the same names and
     * the same null and empty fields omitted.
     */
    public JSONObject getTokenParams() throws Exception {
        JSONObject params = new JSONObject();
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            //设置是否允许访问
            field.setAccessible(true);

            //获取值不为空，添加请求数
            if (!TextUtils.isEmpty((String) field.get(this))) {
                // The value is put as the raw object, which is always a non-empty String at this
                // point.
                params.put(field.getName(), field.get(this));
            }
        }

        return params;
    }


}
