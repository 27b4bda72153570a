/*
 * Base for tree-plus-list screens whose tree loads lazily, one level at a time, and whose node ids
 * spell the path from the root. Subclasses supply the node types, the children of a node and a
 * bill list filter. refreshNode asks for the children of any non-leaf node and builds their ids by
 * appending type#key; treeNodeClick rebuilds the node from its id and refilters the bill list.
 */
package kd.tmc.fbp.formplugin.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;

/**
 * 树形列表插件基类：节点按类型逐级加载，节点 id 为自根而下的路径，如 root/market#101/currency#7/term#55；
 * 点击节点按节点过滤单据列表
 */
public abstract class AbstractTmcTreeList extends AbstractTreeListPlugin {

    protected abstract List<TmcTreeNodeTypeProp> getTreeNodeTypeList();

    protected abstract List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode);

    /** The bill list's filter for a node; null for none. */
    protected abstract QFilter getBillListFilter(TmcTreeNodeProp currNode);

    @Override
    public void initialize() {
        super.initialize();
        // The root's id is the bare type name root, with an empty parent id.
        getTreeModel().setRoot(new TreeNode("", TmcTreeNodeTypeProp.ROOT.getName(),
                ResManager.loadKDString("全部", "AbstractTmcTreeList_0", "tmc-fbp-formplugin")));
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        // The node is reparsed from its id on each event; no node objects are kept between events.
        TmcTreeNodeProp node = getNodeModel(e.getNodeId().toString());
        // A leaf type gets no children and triggers no load.
        if (node.getNodeType().getLeafMode() == TmcTreeNodeTypeProp.LeafMode.LEAF) {
            return;
        }
        List<TreeNode> children = new ArrayList<>();
        for (TmcTreeNodeRefProp child : loadTreeNodeList(node)) {
            // A child id extends its parent's: root/market#101 with type currency and key 7 gives
            // root/market#101/currency#7.
            children.add(new TreeNode(node.getNodeId(), node.getNodeId() + '/' + child.getNodeType().getName() + '#'
                    + child.getRefEntityPkValue(), child.getNodeName()));
        }
        e.setChildNodes(children);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        super.treeNodeClick(evt);
        BillList billList = getControl("billlistap");
        FilterParameter filterParameter = new FilterParameter();
        // Whatever filter the subclass returns, null included, is set on the list as is.
        filterParameter.setFilter(getBillListFilter(getCurrentNodeModel()));
        billList.setFilterParameter(filterParameter);
        billList.refresh();
    }

    public TmcTreeNodeProp getCurrentNodeModel() {
        return getNodeModel(getTreeModel().getCurrentNodeId());
    }

    private TmcTreeNodeProp getNodeModel(String nodeId) {
        // Only the last segment decides the type; for root/market#101 it is market#101.
        String last = nodeId.substring(nodeId.lastIndexOf('/') + 1);
        // The first listed type whose name plus # prefixes that segment wins; no match, as for the
        // bare root id, falls back to ROOT.
        TmcTreeNodeTypeProp type = getTreeNodeTypeList().stream().filter(t -> last.startsWith(t.getName() + '#'))
                .findFirst().orElse(TmcTreeNodeTypeProp.ROOT);
        return new TmcTreeNodeProp(nodeId, type);
    }
}
