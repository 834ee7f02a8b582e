package org.quademex.core.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public abstract class DateUtils {

    /**
     * Tries the patterns in order, strictly, and takes the first that reads the whole text.
     */
    public static Date parseDate(String text, String[] patterns) {
        for (String pattern : patterns) {
            // A new format each time, since SimpleDateFormat keeps parse state.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // parse stops at the first unread character, so this check rejects trailing text.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        // An empty patterns array always ends here.
        throw new IllegalArgumentException(new StringBuilder("Unparseable date: ").append(text).toString());
    }
}
