/*
 * Interest rate types stored as lower-case names; isFixed is true only for the exact code fixed
 * and false for null.
 */
package kd.tmc.fbp.common.enums;

/**
 * 利率类型：固定、浮动、区间
 */
public enum InterestTypeEnum {
    FIXED, FLOAT, RANGE;

    public String getValue() {
        return name().toLowerCase();
    }

    public static boolean isFixed(String rateType) {
        return FIXED.getValue().equals(rateType);
    }
}
