// Stand-in for the host platform: the tree of a tree list being created.
package kd.bos.list.events;

import java.util.EventObject;

public class CreateTreeListViewEvent extends EventObject {

    public CreateTreeListViewEvent(Object source) {
        super(source);
    }
}
