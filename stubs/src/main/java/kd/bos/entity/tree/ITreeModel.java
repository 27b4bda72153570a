// Stand-in for the host platform: the tree of a tree list and its current node.
package kd.bos.entity.tree;

public interface ITreeModel {

    TreeNode getRoot();

    void setRoot(TreeNode root);

    String getCurrentNodeId();

    void setCurrentNodeId(String nodeId);
}
