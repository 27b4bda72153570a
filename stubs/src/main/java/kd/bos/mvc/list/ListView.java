// Stand-in for the host platform: an open list of a bill form's records.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.metadata.Layout;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {

    /** The current user's organisation, the default of an org filter column. */
    public static Object currentOrgId = 100000L;

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    public final List<FilterColumn> filterColumns = new ArrayList<>();
    /** The rows of the current page and the filters they were queried with. */
    public DynamicObjectCollection rows;
    public List<QFilter> filters;
    /** The selection given back by OK. */
    public ListSelectedRowCollection returnData;

    protected ListView(ListShowParameter showParameter, Layout layout) {
        super(showParameter, layout, layout.listPlugins);
    }

    public static ListView open(ListShowParameter showParameter) {
        Layout layout = Layout.get(showParameter.getBillFormId());
        boolean tree = layout.listPlugins.stream().anyMatch(p -> {
            try {
                return AbstractTreeListPlugin.class.isAssignableFrom(Class.forName(p));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        ListView view = tree ? new TreeListView(showParameter, layout) : new ListView(showParameter, layout);
        EventObject e = new EventObject(view);
        view.initPlugins(e);
        layout.filterColumns.forEach(f -> {
            CommonFilterColumn column = new CommonFilterColumn(f);
            column.setDefaultValue(f.startsWith("org.") ? currentOrgId : null);
            view.filterColumns.add(column);
        });
        FilterContainerInitArgs args = new FilterContainerInitArgs(view.filterColumns);
        view.listPlugins().forEach(p -> p.filterContainerInit(args));
        view.plugins.forEach(p -> p.beforeBindData(e));
        view.loadData();
        view.plugins.forEach(p -> p.afterBindData(e));
        return view;
    }

    protected List<AbstractListPlugin> listPlugins() {
        return plugins.stream().filter(p -> p instanceof AbstractListPlugin).map(p -> (AbstractListPlugin) p).collect(Collectors.toList());
    }

    /** Queries the page: the bill list's and common filters, then the plugins' and the listeners' filters. */
    public void loadData() {
        BillList billList = getControl("billlistap");
        List<QFilter> pageFilters = new ArrayList<>();
        if (billList.getFilterParameter() != null && billList.getFilterParameter().getFilter() != null) {
            pageFilters.add(billList.getFilterParameter().getFilter());
        }
        // a common filter column filters the rows by its default value
        filterColumns.stream().filter(c -> c.getDefaultValue() != null)
                .forEach(c -> pageFilters.add(new QFilter(c.getFieldName(), "=", c.getDefaultValue())));
        SetFilterEvent e = new SetFilterEvent(pageFilters);
        listPlugins().forEach(p -> p.setFilter(e));
        billList.setFilterListeners.forEach(l -> l.setFilter(e));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        listPlugins().forEach(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        List<String> fields = new ArrayList<>(List.of("id"));
        fields.addAll(layout.fields.keySet());
        layout.entries.forEach((entry, entryFields) -> {
            fields.add(entry + ".id");
            entryFields.keySet().forEach(f -> fields.add(entry + "." + f));
        });
        provider.setQuery(layout.entity, String.join(",", fields), pageFilters);
        filters = pageFilters;
        rows = provider.getData(0, 1000);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user selects rows by key. */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk, null));
        }
    }

    /** The user opens the picker of a common filter column; returns the event with its filters. */
    public BeforeFilterF7SelectEvent openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(fieldName);
        listPlugins().forEach(p -> p.filterContainerBeforeF7Select(e));
        return e;
    }

    /** A click is a new request: set-filter listeners added in an earlier request are gone. */
    @Override
    public void clickTreeNode(String key, String nodeId) {
        this.<BillList>getControl("billlistap").setFilterListeners.clear();
        super.clickTreeNode(key, nodeId);
    }

    /** OK, when not cancelled, gives the selection back. */
    @Override
    public boolean click(String key) {
        boolean done = super.click(key);
        if (done && "btnok".equals(key)) {
            returnData = new ListSelectedRowCollection();
            returnData.addAll(selectedRows);
        }
        return done;
    }

    /** refresh reloads; other operations need selected rows, and delete removes them. */
    @Override
    protected OperationResult doOperation(String operateKey) {
        if (!"refresh".equals(operateKey) && selectedRows.isEmpty()) {
            showTipNotification("请选择要执行的数据。");
            return new OperationResult(false);
        }
        if ("delete".equals(operateKey)) {
            DataStore.delete(layout.entity, selectedRows.getPrimaryKeyValues());
            selectedRows.clear();
        }
        if ("refresh".equals(operateKey) || "delete".equals(operateKey)) {
            loadData();
        }
        return new OperationResult(true);
    }
}
