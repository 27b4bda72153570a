/*
 * Interest day-count bases; each value is the constant name lower-cased, so SIA_30_360 is stored
 * as sia_30_360 and Actual_actual as actual_actual.
 */
package kd.tmc.fbp.common.enums;

/**
 * 计息基准
 */
public enum BasisEnum {
    Actual_actual, SIA_30_360, Actual_360, Actual_365, BMA_30_360, ISDA_30_360, European_30_360, Japanese_Actual_365,
    ICMA_Actual_actual, ICMA_Actual_360, ICMA_Actual_365, ICMA_30_360, ISDA_Actual_365, BUS_252;

    public String getValue() {
        return name().toLowerCase();
    }
}
