package kd.tmc.fbp.common.property;

/**
 * 树上的节点，id 为自根而下的路径，如 root/market#101/currency#7/term#55
 */
public class TmcTreeNodeProp extends TmcTreeNodeRefProp {

    private final String nodeId;

    public TmcTreeNodeProp(String nodeId, TmcTreeNodeTypeProp nodeType) {
        this.nodeId = nodeId;
        setNodeType(nodeType);
        setRefEntityPkValue(getParentRefEntityPkValue(nodeType));
    }

    public String getNodeId() {
        return nodeId;
    }

    /** The key of the node of that type on this node's path, or null. */
    public Object getParentRefEntityPkValue(TmcTreeNodeTypeProp ancestorType) {
        for (String part : nodeId.split("/")) {
            if (part.startsWith(ancestorType.getName() + '#')) {
                return part.substring(ancestorType.getName().length() + 1);
            }
        }
        return null;
    }
}
