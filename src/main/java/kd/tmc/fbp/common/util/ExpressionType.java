/*
 * Expression kinds; Condition is the single constant, and the field tree builder takes this type.
 */
package kd.tmc.fbp.common.util;

/**
 * 表达式类型
 */
public enum ExpressionType {
    Condition
}
