/*
 * Source bill status of fee details, stored as the lower-case name noaudit.
 */
package kd.tmc.fbp.common.enums;

/**
 * 费用明细的源单状态
 */
public enum FeeDetailSrcBillStatusEnum {
    NOAUDIT;

    public String getValue() {
        return name().toLowerCase();
    }
}
