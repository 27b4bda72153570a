// Stand-in for the host platform: loads whole records from the store (the field list is ignored).
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return byKey(DataStore.find(entityName, filters));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = DataStore.find(entityName, filters);
        // The order string is read as one property name, so a direction suffix such as "number
        // desc" is not parsed here as the platform parses it.
        records.sort(Comparator.comparing(r -> (Comparable) r.get(orderBy), Comparator.nullsLast(Comparator.naturalOrder())));
        return byKey(records);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkValues, MainEntityType type) {
        return byKey(DataStore.find(type.getName(), new QFilter[]{new QFilter("id", "in", pkValues)}));
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = DataStore.find(entityName, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    private static Map<Object, DynamicObject> byKey(List<DynamicObject> records) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        records.forEach(r -> map.put(r.getPkValue(), r));
        return map;
    }
}
