// Stand-in for the host platform: the rows of an entry, or the rows of a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType rowType;
    private final Collection<String> rowFields;

    /** rowFields: the properties a new row starts with, empty; may be null. */
    public DynamicObjectCollection(DynamicObjectType rowType, Collection<String> rowFields) {
        this.rowType = rowType;
        this.rowFields = rowFields;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        if (rowFields != null) {
            rowFields.forEach(f -> row.set(f, null));
        }
        row.set("seq", size() + 1);
        add(row);
        return row;
    }
}
