/*
 * One level of a node tree: a name that prefixes node ids, a parent type, and a leaf mode; LEAF
 * stops AbstractTmcTreeList from loading children for nodes of that level.
 */
package kd.tmc.fbp.common.property;

/**
 * 树节点类型，名称即节点 id 中的前缀，如 root/market#101/currency#7
 */
public class TmcTreeNodeTypeProp {

    public enum LeafMode {
        LEAF, NON_LEAF
    }

    /**
     * Shared root type, non-leaf, so the root loads its children.
     */
    public static final TmcTreeNodeTypeProp ROOT = new TmcTreeNodeTypeProp("root", null, LeafMode.NON_LEAF);

    private final String name;
    private final TmcTreeNodeTypeProp parent;
    private final LeafMode leafMode;

    public TmcTreeNodeTypeProp(String name, TmcTreeNodeTypeProp parent, LeafMode leafMode) {
        this.name = name;
        this.parent = parent;
        this.leafMode = leafMode;
    }

    public String getName() {
        return name;
    }

    public LeafMode getLeafMode() {
        return leafMode;
    }
}
