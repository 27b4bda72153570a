/*
 * Forecast business types stored as their lower-case names; each static check compares the given
 * code with one constant's value, so null or a code in another case gives false.
 */
package kd.tmc.fbd.common.enums;

/**
 * 预测业务类型：经营类、融资类、企业拆借、投资类
 */
public enum PredictBizTypeEnum {
    OPERATE, FINANCE, CORLEND, INVEST;

    public String getValue() {
        return name().toLowerCase();
    }

    public static boolean isOperateType(String bizType) {
        return OPERATE.getValue().equals(bizType);
    }

    public static boolean isFinanceType(String bizType) {
        return FINANCE.getValue().equals(bizType);
    }

    public static boolean isCorLend(String bizType) {
        return CORLEND.getValue().equals(bizType);
    }

    public static boolean isInvestType(String bizType) {
        return INVEST.getValue().equals(bizType);
    }

    /**
     * Same test as isInvestType: only the code invest counts as an investment business.
     */
    public static boolean isInvestBiz(String bizType) {
        return isInvestType(bizType);
    }
}
