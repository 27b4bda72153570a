/*
 * Message field value types stored as lower-case names, tp_serialnum and tp_count.
 */
package kd.tmc.fbd.common.enums;

/**
 * 报文字段类型：序号、笔数
 */
public enum ValueTypeEnum {
    TP_SERIALNUM, TP_COUNT;

    public String getValue() {
        return name().toLowerCase();
    }
}
