/*
 * Bill statuses mapped to the single-letter codes that are stored rather than to their names, so
 * SAVE is A.
 */
package kd.tmc.fbp.common.enums;

/**
 * 单据状态：A 暂存，B 已提交，C 已审核
 */
public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
