/*
 * Interest data sources whose stored values are the lower-case names settleint and preint.
 */
package kd.tmc.fbd.common.enums;

/**
 * 利息单的数据来源：结算利息、计提利息
 */
public enum IntDataSource {
    SETTLEINT, PREINT;

    public String getValue() {
        return name().toLowerCase();
    }
}
