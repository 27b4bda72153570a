/*
 * Guarantee product types, each bound to a fixed Long key from 1 to 4 of the product type records.
 */
package kd.tmc.fbp.common.enums;

/**
 * 担保的产品类型，id 为产品类型基础资料的主键
 */
public enum ProductTypeEnum {
    GM_LETTEROFGUARANTEE(1L), GM_RECEIVELETTER(2L), GM_PLEDGEBILL(3L), GM_GUARANTEECONTRACT(4L);

    private final Long id;

    ProductTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
