// Stand-in for the host platform: flat query rows, one per entry row when an entry field is selected.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        String[] fields = Arrays.stream(selectFields.split(",")).map(String::trim).toArray(String[]::new);
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName), null);
        for (DynamicObject record : DataStore.find(entityName, filters)) {
            String entry = Arrays.stream(fields).map(f -> f.split("\\.")[0])
                    .filter(f -> record.get(f) instanceof DynamicObjectCollection).findFirst().orElse(null);
            DynamicObjectCollection held = entry == null ? null : record.getDynamicObjectCollection(entry);
            List<DynamicObject> entryRows = held == null || held.isEmpty() ? Collections.singletonList(null) : new ArrayList<>(held);
            for (DynamicObject entryRow : entryRows) {
                // an entry row is listed when the record holding just that row meets the filters
                if (entryRow != null) {
                    held.clear();
                    held.add(entryRow);
                    if (!DataStore.meets(record, filters)) {
                        continue;
                    }
                }
                DynamicObject row = new DynamicObject(record.getDataEntityType());
                for (String field : fields) {
                    Object value = entry != null && field.startsWith(entry + ".")
                            ? (entryRow == null ? null : entryRow.get(field.substring(entry.length() + 1))) : record.get(field);
                    row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
