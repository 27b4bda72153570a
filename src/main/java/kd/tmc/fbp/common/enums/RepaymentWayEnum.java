/*
 * Repayment ways whose value is the constant name unchanged, already lower case.
 */
package kd.tmc.fbp.common.enums;

/**
 * 还款方式
 */
public enum RepaymentWayEnum {
    dqhblsbq, dqhbdqhx, dbdx, debx, debj, bqhbdqhx;

    public String getValue() {
        return name();
    }
}
