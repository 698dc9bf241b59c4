/*
 * Reports whether a character sequence is exactly thirteen ASCII digits; null or empty input
 * yields false.
 */
package sdk.pay.utils.timestamp;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class TimestampChecker {

    private static final Pattern pattern = Pattern.compile("[0-9]{13}");

    public static boolean isThirteenDigits(final CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // matches() needs the whole input to fit, so fourteen digits fail.
        return pattern.matcher(s).matches();
    }
}
