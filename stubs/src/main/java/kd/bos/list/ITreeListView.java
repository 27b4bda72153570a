// Stand-in for the host platform: a list with a tree beside it.
package kd.bos.list;

public interface ITreeListView {

    /** Loads the children of the current node when they are not loaded. */
    void refreshTreeView();
}
