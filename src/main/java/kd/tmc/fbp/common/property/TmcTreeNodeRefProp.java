/*
 * Mutable holder for one child node before it goes on the tree: a display name, a node type and
 * the key of the record it refers to. AbstractTmcTreeList builds the child's id from the type's
 * name and this key and shows the name.
 */
package kd.tmc.fbp.common.property;

/**
 * 树节点：名称、类型及其引用的数据主键
 */
public class TmcTreeNodeRefProp {

    private String nodeName;
    private TmcTreeNodeTypeProp nodeType;
    private Object refEntityPkValue;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public TmcTreeNodeTypeProp getNodeType() {
        return nodeType;
    }

    public void setNodeType(TmcTreeNodeTypeProp nodeType) {
        this.nodeType = nodeType;
    }

    public Object getRefEntityPkValue() {
        return refEntityPkValue;
    }

    public void setRefEntityPkValue(Object refEntityPkValue) {
        this.refEntityPkValue = refEntityPkValue;
    }
}
