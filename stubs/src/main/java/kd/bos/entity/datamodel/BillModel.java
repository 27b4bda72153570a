// Stand-in for the host platform: the model over one record shaped by the form's layout.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.Layout;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BillModel implements IBillModel {

    private final Layout layout;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int initDepth;

    public BillModel(Layout layout, List<AbstractFormPlugin> plugins) {
        this.layout = layout;
        this.plugins = plugins;
        this.data = shape(new DynamicObject(new DynamicObjectType(layout.entity)));
        data.set("id", 0L);
    }

    /** Gives a record every field and entry of the layout, each value in its field's type. */
    private DynamicObject shape(DynamicObject record) {
        layout.fields.forEach((f, type) -> record.set(f,
                record.get(f) == null && "checkbox".equals(type) ? Boolean.FALSE : typed(type, record.get(f))));
        layout.entries.forEach((entry, fields) -> {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entry), new ArrayList<>(fields.keySet()));
            if (record.get(entry) instanceof DynamicObjectCollection) {
                rows.addAll(record.getDynamicObjectCollection(entry));
            }
            rows.forEach(row -> fields.forEach((f, type) -> row.set(f, typed(type, row.get(f)))));
            record.set(entry, rows);
        });
        currentRows.clear();
        return record;
    }

    /** A stored number as its field holds it: a decimal as BigDecimal, an integer as Integer. */
    private static Object typed(String type, Object value) {
        if (value instanceof Number && "decimal".equals(type)) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Number && "integer".equals(type)) {
            return ((Number) value).intValue();
        }
        return value;
    }

    @Override
    public Object getValue(String key) {
        String entry = layout.entryOf(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = layout.entryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        DynamicObject rowEntity = getEntryRowEntity(entry, row);
        return rowEntity == null ? null : rowEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = layout.entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = layout.entryOf(key);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, row);
        if (target == null) {
            throw new IndexOutOfBoundsException(entry + " has no row " + row);
        }
        Object old = target.get(key);
        target.set(key, value);
        boolean same = old instanceof BigDecimal && value instanceof BigDecimal
                ? ((BigDecimal) old).compareTo((BigDecimal) value) == 0 : Objects.equals(old, value);
        if (initDepth == 0 && !same) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key, new ChangeData[]{new ChangeData(row, old, value)});
            new ArrayList<>(plugins).forEach(p -> p.propertyChanged(args));
        }
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return Math.min(currentRows.getOrDefault(entryKey, 0), getEntryRowCount(entryKey) - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        currentRows.put(entryKey, getEntryRowCount(entryKey) - 1);
        return getEntryRowCount(entryKey) - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(layout.entity);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public void load(Object pkValue) {
        data = shape(DataStore.find(layout.entity, new QFilter[]{new QFilter("id", "=", pkValue)}).get(0));
        data.getDataEntityState().setFromDatabase(true);
    }

    /** Takes a copy of a stored record as a new record. */
    public void loadCopy(Object pkValue) {
        load(pkValue);
        data.getDataEntityState().setFromDatabase(false);
        data.set("id", 0L);
        layout.entries.keySet().forEach(e -> getEntryEntity(e).forEach(row -> row.set("id", null)));
    }
}
