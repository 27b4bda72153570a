/*
 * Investment types stored as lower-case names; isStructure matches only the exact code structure
 * and is false for null.
 */
package kd.tmc.fbp.common.enums;

/**
 * 投资类型
 */
public enum InvestTypeEnum {
    STRUCTURE;

    public String getValue() {
        return name().toLowerCase();
    }

    /** 结构性存款 */
    public static boolean isStructure(String investType) {
        return STRUCTURE.getValue().equals(investType);
    }
}
