package kd.tmc.fbp.common.enums;

import java.util.Arrays;

/**
 * 利率期限
 */
public enum RateTermEnum {
    ON("on", "隔夜"), W1("1w", "1周"), M1("1m", "1个月"), M3("3m", "3个月"), M6("6m", "6个月"), Y1("1y", "1年");

    private final String value;
    private final String name;

    RateTermEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    /** The display name of a term code; an unknown code is shown as it is. */
    public static String getName(String value) {
        return Arrays.stream(values()).filter(t -> t.value.equals(value)).map(t -> t.name).findFirst().orElse(value);
    }
}
