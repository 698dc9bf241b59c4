/*
 * Gives each thread its own yyyy-MM-dd SimpleDateFormat, because that class keeps mutable state
 * while formatting.
 */
package sdk.pay.utils;

import java.text.SimpleDateFormat;

/**
 * 处理SimpleDateFormat重复创建问题
 */

final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected SimpleDateFormat initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
