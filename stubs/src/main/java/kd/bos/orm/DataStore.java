// Stand-in for the host platform: the database, records in memory by entity, loaded from JSON.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 900000L;

    /** Replaces all records with those of a JSON file: {"entity": [{...record...}, ...]}. */
    public static synchronized void load(InputStream in) throws IOException {
        TABLES.clear();
        JsonNode root = new ObjectMapper().readTree(in);
        root.fields().forEachRemaining(table -> {
            List<DynamicObject> records = table(table.getKey());
            table.getValue().forEach(node -> records.add(toRecord(table.getKey(), node)));
        });
    }

    private static DynamicObject toRecord(String entity, JsonNode node) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(node.has("$entity") ? node.get("$entity").asText() : entity));
        node.fields().forEachRemaining(f -> {
            if (!"$entity".equals(f.getKey())) {
                record.set(f.getKey(), toValue(f.getKey(), f.getValue()));
            }
        });
        return record;
    }

    private static Object toValue(String property, JsonNode node) {
        if (node.isObject()) {
            return toRecord(property, node);
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(property), null);
            node.forEach(n -> rows.add(toRecord(property, n)));
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        if (node.isTextual() && node.asText().matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(node.asText());
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return node.isNull() ? null : node.asText();
    }

    /** The stored records of an entity, live. */
    public static synchronized List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, e -> new ArrayList<>());
    }

    /** Copies of the stored records that meet every filter. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        return table(entity).stream().map(DataStore::copy).filter(r -> meets(r, filters)).collect(Collectors.toList());
    }

    public static boolean meets(DynamicObject record, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record));
    }

    /** A copy in which a reference to a stored record reads as that record's current values. */
    public static DynamicObject copy(DynamicObject record) {
        return copy(record, new ArrayList<>());
    }

    private static DynamicObject copy(DynamicObject record, List<DynamicObject> path) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType());
        path.add(record);
        record.getValues().forEach((k, v) -> copy.set(k, copyValue(k, v, path)));
        path.remove(path.size() - 1);
        return copy;
    }

    private static Object copyValue(String property, Object value, List<DynamicObject> path) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(property), null);
            ((DynamicObjectCollection) value).forEach(r -> rows.add(copy(r, path)));
            return rows;
        }
        if (!(value instanceof DynamicObject)) {
            return value;
        }
        DynamicObject ref = (DynamicObject) value;
        // a record already on the path is not followed again, so a cycle ends as written
        DynamicObject stored = path.contains(ref) ? ref : TABLES.getOrDefault(ref.getDataEntityType().getName(), List.of())
                .stream().filter(r -> sameKey(r.getPkValue(), ref.getPkValue())).findFirst().orElse(ref);
        return copy(stored, path);
    }

    /** Stores a copy of a record, giving a new one a new key; returns the key. */
    public static synchronized Object save(String entity, DynamicObject record) {
        Object pk = record.getPkValue();
        if (pk == null || "0".equals(pk.toString())) {
            pk = nextId++;
            record.set("id", pk);
        }
        delete(entity, new Object[]{pk});
        table(entity).add(copy(record));
        return pk;
    }

    public static synchronized void delete(String entity, Object[] pks) {
        for (Iterator<DynamicObject> it = table(entity).iterator(); it.hasNext(); ) {
            Object pk = it.next().getPkValue();
            if (Arrays.stream(pks).anyMatch(p -> sameKey(p, pk))) {
                it.remove();
            }
        }
    }

    /** Whether a stored record of another entity holds a reference to this one. */
    public static synchronized boolean isReferenced(String entity, Object pk) {
        return TABLES.entrySet().stream().filter(t -> !t.getKey().equals(entity))
                .flatMap(t -> t.getValue().stream()).anyMatch(r -> holds(r, entity, pk));
    }

    private static boolean holds(DynamicObject record, String entity, Object pk) {
        for (Object v : record.getValues().values()) {
            if (v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).stream().anyMatch(r -> holds(r, entity, pk))) {
                return true;
            }
            if (v instanceof DynamicObject && ((DynamicObject) v).getDataEntityType().getName().equals(entity)
                    && sameKey(((DynamicObject) v).getPkValue(), pk)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameKey(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
