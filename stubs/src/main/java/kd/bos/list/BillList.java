// Stand-in for the host platform: the bill list control of a list form.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterListener;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    private final String entityId;
    private FilterParameter filterParameter;
    public final List<SetFilterListener> setFilterListeners = new ArrayList<>();

    public BillList(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void refresh() {
        ((ListView) getView()).loadData();
    }

    public void refreshData() {
        refresh();
    }

    public void clearSelection() {
        ((ListView) getView()).getSelectedRows().clear();
    }
}
