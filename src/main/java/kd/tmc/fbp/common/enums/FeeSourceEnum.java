/*
 * Fee sources stored as lower-case names, such as hand and linkgen.
 */
package kd.tmc.fbp.common.enums;

/**
 * 费用来源：手工、业务补录、批量录入、关联生成
 */
public enum FeeSourceEnum {
    HAND, BIZPATCH, BATCHINPUT, LINKGEN;

    public String getValue() {
        return name().toLowerCase();
    }
}
