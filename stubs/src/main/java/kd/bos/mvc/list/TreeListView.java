// Stand-in for the host platform: an open list with a tree whose nodes its plugins give.
package kd.bos.mvc.list;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.tree.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.metadata.Layout;

public class TreeListView extends ListView implements ITreeListView {

    private final ITreeModel treeModel = new ITreeModel() {
        private TreeNode root = new TreeNode("", "root", "");
        private String currentNodeId = root.getId();

        public TreeNode getRoot() {
            return root;
        }

        public void setRoot(TreeNode root) {
            this.root = root;
            currentNodeId = root.getId();
        }

        public String getCurrentNodeId() {
            return currentNodeId;
        }

        public void setCurrentNodeId(String nodeId) {
            currentNodeId = nodeId;
        }
    };

    protected TreeListView(ListShowParameter showParameter, Layout layout) {
        super(showParameter, layout);
    }

    private List<AbstractTreeListPlugin> treePlugins() {
        return plugins.stream().filter(p -> p instanceof AbstractTreeListPlugin).map(p -> (AbstractTreeListPlugin) p).collect(Collectors.toList());
    }

    @Override
    protected void initPlugins(EventObject e) {
        super.initPlugins(e);
        treePlugins().forEach(p -> p.createTreeListView(new CreateTreeListViewEvent(this)));
        refreshTreeView();
    }

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void refreshTreeView() {
        TreeNode node = treeModel.getRoot().getTreeNode(treeModel.getCurrentNodeId());
        if (node != null && node.getChildren() == null) {
            RefreshNodeEvent e = new RefreshNodeEvent(this, node.getId());
            treePlugins().forEach(p -> p.refreshNode(e));
            node.setChildren(e.getChildNodes());
        }
    }

    /** The user clicks a node of the tree: it becomes current and its children are loaded. */
    public void clickNode(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        refreshTreeView();
        TreeNodeEvent e = new TreeNodeEvent(getControl("treeview"), nodeId);
        treePlugins().forEach(p -> p.treeNodeClick(e));
    }

    /** The user clicks a button of the tree's toolbar. */
    public void clickToolbar(String key) {
        EventObject e = new EventObject(getControl(key));
        treePlugins().forEach(p -> p.treeToolbarClick(e));
    }
}
