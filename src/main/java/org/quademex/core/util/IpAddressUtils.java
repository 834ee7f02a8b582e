/*
 * Checks for dotted-decimal IPv4 text.
 */
package org.quademex.core.util;

/**
 * IP 地址工具类
 */
public abstract class IpAddressUtils {

    /**
     * A dotted IPv4 address of four numbers 0-255.
     */
    public static boolean isIpAddress(String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        // Limit -1 keeps empty trailing pieces, so "1.2.3.4." splits into five and fails.
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // Leading zeros pass: "010" has three digits and is read as 10.
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                // Only ASCII digits get through, so parseInt below cannot throw and "+1" is
                // refused.
                if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
