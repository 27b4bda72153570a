/*
 * Interest calculation methods, each holding the day-count bases it allows in constructor order;
 * the list comes from Arrays.asList, so its size is fixed.
 */
package kd.tmc.fbp.common.enums;

import java.util.Arrays;
import java.util.List;

/**
 * 计息方式，各自可选的计息基准
 */
public enum IntCalMethodEnum {
    totalcallint(BasisEnum.Actual_360, BasisEnum.Actual_365, BasisEnum.Actual_actual),
    periodcallint(BasisEnum.SIA_30_360, BasisEnum.Actual_360);

    private final List<BasisEnum> basisList;

    IntCalMethodEnum(BasisEnum... basisList) {
        this.basisList = Arrays.asList(basisList);
    }

    /**
     * The value is the name unchanged, so it can go back through valueOf.
     */
    public String getValue() {
        return name();
    }

    public List<BasisEnum> getBasisList() {
        return basisList;
    }
}
