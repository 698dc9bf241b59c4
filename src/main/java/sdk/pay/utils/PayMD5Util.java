/*
 * Computes an MD5 digest of a string and returns it as uppercase hexadecimal, logging failures to
 * the debug log and the crash log file.
 */
package sdk.pay.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sdk.pay.easypermissions.PayDebugLog;

public final class PayMD5Util {

    private static void logError(String s) {
        s = "PayMD5Util " + s;
        PayDebugLog.error(s);
        CrashHandler.getInstance().logMessage(s);
    }

    public static String getMD5(String source) {
        // Stays empty if hashing fails, so callers get "" rather than an exception; a null source
        // still throws NullPointerException from getBytes.
        String s = "";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(source.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking turns the signed byte into 0 to 255; byte -1 becomes 255 and prints "ff"
                // instead of "ffffffff".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // Single-digit values are zero-padded, so byte 10 gives "0a" and the result is
                // always 32 characters.
                if (shaHex.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(shaHex);
            }
            s = hexString.toString();
            // Uppercased, so the signature is compared in uppercase hex form.
            return s.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            logError("getMD5 NoSuchAlgorithmException = " + e.getMessage());

        } catch (UnsupportedEncodingException e) {
            logError("getMD5 UnsupportedEncodingException = " + e.getMessage());

        }
        return s;
    }
}
