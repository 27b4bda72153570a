// Stand-in for the host platform: a tree control; it keeps the nodes it was given.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    /** The top nodes shown, by id. */
    public final Map<String, TreeNode> nodes = new LinkedHashMap<>();
    public final Set<String> expanded = new HashSet<>();
    public String shownNode;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void expand(String nodeId) {
        expanded.add(nodeId);
    }

    public void showNode(String nodeId) {
        shownNode = nodeId;
    }

    public void addNode(TreeNode node) {
        nodes.put(node.getId(), node);
    }

    public void updateNode(TreeNode node) {
        nodes.put(node.getId(), node);
    }

    /** Host side: a click on a node. */
    public void clickNode(String nodeId) {
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        listeners.forEach(l -> l.treeNodeClick(event));
    }
}
