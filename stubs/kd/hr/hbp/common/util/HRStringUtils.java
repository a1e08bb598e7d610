/*
 * Stand-in for the platform's HR string helper, which is not here.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
