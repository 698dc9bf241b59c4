/*
 * Formats today's date as yyyy-MM-dd, such as "2000-01-31" shape, using a formatter owned by the
 * calling thread.
 */
package sdk.pay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
    static private ThreadLocal<SimpleDateFormat> dateFormat = new DateFormatThreadLocal();
    /**
     * @return 现在的日期格式，yyyy-MM-dd
     */
    public static String now() {
        return dateFormat.get().format(new Date());
    }
}
