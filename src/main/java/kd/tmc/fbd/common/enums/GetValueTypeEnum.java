package kd.tmc.fbd.common.enums;

import java.util.Arrays;

/**
 * 取值类型，及其表达式编辑界面；固定值不需要编辑界面
 */
public enum GetValueTypeEnum {
    FIXED_VALUE(""), EXPRESSION("fbd_apply_condition");

    private final String resKey;

    GetValueTypeEnum(String resKey) {
        this.resKey = resKey;
    }

    public String getValue() {
        return name().toLowerCase();
    }

    /** The editor form of a value type; blank when it has none. */
    public static String getResKeyByValue(String value) {
        return Arrays.stream(values()).filter(t -> t.getValue().equals(value)).map(t -> t.resKey).findFirst().orElse("");
    }
}
