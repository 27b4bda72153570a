/*
 * Interest head-tail rule whose value is the constant name as written, headnotail.
 */
package kd.tmc.fbp.common.enums;

/**
 * 计息头尾规则：算头不算尾
 */
public enum IntHTRuleEnum {
    headnotail;

    public String getValue() {
        return name();
    }
}
