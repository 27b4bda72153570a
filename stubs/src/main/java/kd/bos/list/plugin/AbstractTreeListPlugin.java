// Stand-in for the host platform: the base of tree list plugins.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.RefreshNodeEvent;
import kd.bos.mvc.list.TreeListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

    public void createTreeListView(CreateTreeListViewEvent e) {
    }

    public void treeToolbarClick(EventObject e) {
    }

    /** Gives the children of a node. */
    public void refreshNode(RefreshNodeEvent e) {
    }

    public ITreeModel getTreeModel() {
        return ((TreeListView) getView()).getTreeModel();
    }

    public ITreeListView getTreeListView() {
        return (ITreeListView) getView();
    }

    public TreeNode getCurrentNode() {
        return getTreeModel().getRoot().getTreeNode(getTreeModel().getCurrentNodeId());
    }
}
