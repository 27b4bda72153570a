/*
 * Currency rule constants whose stored value is the lower-case name, assigncurrency.
 */
package kd.tmc.fbd.common.enums;

/**
 * 币种规则：指定币种
 */
public enum CurrencyRuleEnum {
    ASSIGNCURRENCY;

    public String getValue() {
        return name().toLowerCase();
    }
}
