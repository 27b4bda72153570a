/*
 * Two boxed Integer constants, one and two, counting node id segments.
 */
package kd.tmc.fbd.common.property;

/**
 * 贷款市场利率树节点 id 的段数：市场节点一段，币种节点两段
 */
public class LendingMarketRateProp {

    public static final Integer ONE = 1;

    public static final Integer TWO = 2;
}
