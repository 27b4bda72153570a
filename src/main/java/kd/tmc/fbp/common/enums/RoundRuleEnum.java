/*
 * Rounding rule whose value is the constant name unchanged, rounded.
 */
package kd.tmc.fbp.common.enums;

/**
 * 舍入规则：四舍五入
 */
public enum RoundRuleEnum {
    rounded;

    public String getValue() {
        return name();
    }
}
