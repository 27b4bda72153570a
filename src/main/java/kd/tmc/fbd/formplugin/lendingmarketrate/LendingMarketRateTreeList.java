/*
 * List plugin for lending market rates that pairs the bill list with a two-level tree: lending
 * markets under an "all" root, and currencies beneath each market. queryLoanMarketRateData loads
 * every rate row grouped by market and then by currency, and initTree turns that grouping into
 * nodes. The tree is built before data binding and rebuilt after a refresh or delete. Clicking a
 * node parses its id back into a market filter or a market-and-currency filter for the bill list.
 * Separately, the common filter combo boxes for term category, lending market and currency are
 * limited to values that actually occur in rate rows.
 */
package kd.tmc.fbd.formplugin.lendingmarketrate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.property.LendingMarketRateProp;

/**
 * 贷款市场利率TreeList
 */
public class LendingMarketRateTreeList extends AbstractListPlugin implements TreeNodeClickListener {

    /**
     * Joins market id and currency id into a currency node id, for example market 101 and currency
     * 7 give "101&7"; assemblyFilterCondition splits on it to get both back.
     */
    public static final String SEPARATOR = "&";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getView().getControl("treeviewap");
        treeView.addTreeNodeClickListener(this);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // For the term category picker in the filter panel, the two categories named by the loaded
        // strings ("即期" spot and "活期" demand) are kept out of the choices.
        if (fieldName.equals("termcategory.id")) {
            QFilter qFilter = new QFilter("name", "not in", ResManager.loadKDString("即期", "LendingMarketRateTreeList_1", "tmc-fbp-formplugin"));
            qFilter.and(new QFilter("name", "not in", ResManager.loadKDString("活期", "LendingMarketRateTreeList_2", "tmc-fbp-formplugin")));
            args.getQfilters().add(qFilter);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilter.getFieldName();
            //查找
            Map<Object, DynamicObject> loanObjs = BusinessDataServiceHelper.loadFromCache("fbd_loanmarketrate"
                    , "lendingmarket.id,termcategory.id,currency.id", new QFilter[]{});
            List<Object> lendingmarketId = new ArrayList<>(10);
            List<Object> termcategoryId = new ArrayList<>(10);
            List<Object> currencyId = new ArrayList<>(10);

            for (DynamicObject loanObj : loanObjs.values()) {
                lendingmarketId.add(loanObj.get("lendingmarket.id"));
                termcategoryId.add(loanObj.get("termcategory.id"));
                currencyId.add(loanObj.get("currency.id"));
            }
            //只筛选存在的期限宽带
            if ("termcategory.name".equals(fieldName)) {
                QFilter qFilter = new QFilter("name", "not in", ResManager.loadKDString("即期", "LendingMarketRateTreeList_1", "tmc-fbp-formplugin"));
                qFilter.and(new QFilter("name", "not in", ResManager.loadKDString("活期", "LendingMarketRateTreeList_2", "tmc-fbp-formplugin")));
                qFilter.and(new QFilter("id", "in", termcategoryId));
                Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache("fbd_termcategorycode"
                        , "id,name", new QFilter[]{qFilter}, "createtime");
                commonFilter(filterColumn, objs.values());
            }

            if ("lendingmarket.name".equals(fieldName)) {
                QFilter qFilter = new QFilter("id", "in", lendingmarketId);
                Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache("fbd_lendingmarketcode"
                        , "id,name", new QFilter[]{qFilter});
                commonFilter(filterColumn, objs.values());
            }

            if ("currency.name".equals(fieldName)) {
                QFilter qFilter = new QFilter("id", "in", currencyId);
                Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache("bd_currency"
                        , "id,name", new QFilter[]{qFilter});
                commonFilter(filterColumn, objs.values());
            }
        }
    }

    /**
     * Replaces the column's combo items with one item per object, using its name as caption and
     * its id as a string value; an empty collection leaves the column with no items.
     */
    private void commonFilter(FilterColumn filterColumn, Collection<DynamicObject> objs) {
        CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
        List<ComboItem> comboItems = new ArrayList<>(10);
        for (DynamicObject obj : objs) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(obj.getString("name")));
            item.setValue(obj.getString("id"));
            comboItems.add(item);
        }
        commonFilter.setComboItems(comboItems);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        TreeView treeView = getView().getControl("treeviewap");
        // Only refresh and delete rebuild the tree, because they can change which markets and
        // currencies have rows; any other operation leaves the tree as it is.
        switch (opKey) {
            case "refresh":
            case "delete": {
                initTree(queryLoanMarketRateData(), treeView);
                // Expands the root, whose id is "0", so the market nodes are visible right after
                // the rebuild.
                treeView.expand(BigDecimal.ZERO.toString());
            }
            break;
        }
    }

    /**
     * 点击树形控件节点事件
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeNodeClickListener.super.treeNodeClick(evt);
        TreeView treeView = getView().getControl("treeviewap");
        Control source = (Control) evt.getSource();
        String eventKey = source.getKey();
        // Only clicks coming from the treeviewap control are handled; any other source is ignored.
        if ("treeviewap".equals(eventKey)) {
            String clickNodeId = evt.getNodeId().toString();
            refreshBillList(clickNodeId);
            treeView.showNode(clickNodeId);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeView treeView = getView().getControl("treeviewap");
        // Building the tree here, before binding, makes it present on first display.
        initTree(queryLoanMarketRateData(), treeView);
        treeView.expand(BigDecimal.ZERO.toString());
    }

    private void refreshBillList(final String clickNodeId) {
        BillList billList = this.getControl("billlistap");
        FilterParameter fp = new FilterParameter();
        QFilter filter = assemblyFilterCondition(clickNodeId);
        fp.setFilter(filter);
        billList.setFilterParameter(fp);
        // The same filter is also added whenever the list raises its set-filter event, so it takes
        // part in the query that the list builds on refresh.
        billList.addSetFilterListener(event -> {
            event.getQFilters().add(filter);
        });
        billList.refresh();
        // Clearing the selection stops rows picked under the previously clicked node from staying
        // selected.
        billList.clearSelection();
    }

    /**
     * 组装过滤条件
     */
    private QFilter assemblyFilterCondition(final String clickNodeId) {
        QFilter filter = null;
        // For example, "101" yields market 101, "101&7" yields market 101 and currency 7, and the
        // root "0" yields no filter.
        String[] conditionIds = clickNodeId.split(SEPARATOR);
        if (null != conditionIds) {
            // A one-part id is a market node, except the root: the BigDecimal comparison rejects
            // "0". The part count is compared against LendingMarketRateProp.ONE.
            if (LendingMarketRateProp.ONE.compareTo(conditionIds.length) == 0 && 0 != BigDecimal.ZERO.compareTo(new BigDecimal(clickNodeId))) { //点中贷款市场
                filter = new QFilter("lendingmarket", "=", Long.valueOf(conditionIds[0]));
            } else if (LendingMarketRateProp.TWO.intValue() == conditionIds.length) {  //点中币种
                filter = new QFilter("lendingmarket", "=", Long.valueOf(conditionIds[0]));
                filter.and("currency", "=", Long.valueOf(conditionIds[1]));
            }
        }
        // The result is null for the root and for any id of another shape.
        return filter;
    }


    /**
     * 初始化树形控件
     */
    private void initTree(Map<Long, Map<Long, List<DynamicObject>>> loanMarketGroupColls, TreeView treeView) {
        // The root has id "0", an empty parent id and the caption "全部" ("all"); refreshBillList
        // and the expand calls rely on that "0".
        final TreeNode root = new TreeNode("", BigDecimal.ZERO.toString(), ResManager.loadKDString("全部", "LendingMarketRateTreeList_0", "tmc-fbp-formplugin"));
        Iterator<Map.Entry<Long, Map<Long, List<DynamicObject>>>> loanMarketGroupNodeIt = loanMarketGroupColls.entrySet().iterator();
        List<TreeNode> loanNodeLst = new ArrayList<>(loanMarketGroupColls.size());
        while (loanMarketGroupNodeIt.hasNext()) {
            DynamicObject loanMarketElem = null;
            Map.Entry<Long, Map<Long, List<DynamicObject>>> loanMarketGroupEntry = loanMarketGroupNodeIt.next();

            Long loanMarketNodeId = loanMarketGroupEntry.getKey();
            Map<Long, List<DynamicObject>> currencyGroupColls = loanMarketGroupEntry.getValue();

            List<TreeNode> leafNodeLst = new ArrayList<>(currencyGroupColls.size());
            Iterator<Map.Entry<Long, List<DynamicObject>>> currencyGroupIt = currencyGroupColls.entrySet().iterator();
            while (currencyGroupIt.hasNext()) {
                Map.Entry<Long, List<DynamicObject>> currencyGroupEntry = currencyGroupIt.next();
                Long currencyNodeId = currencyGroupEntry.getKey();
                List<DynamicObject> elems = currencyGroupEntry.getValue();
                // groupingBy never produces empty lists, so this check only guards; each non-empty
                // group becomes one currency leaf labelled with its first row's currency name.
                if (!elems.isEmpty()) {
                    TreeNode leafNode = new TreeNode(loanMarketNodeId.toString(), String.format("%s%s%s", loanMarketNodeId.toString(), SEPARATOR, currencyNodeId.toString()), elems.get(0).getString("currency.name"));
                    // The first row of the first non-empty currency group is kept as the market's
                    // sample row and supplies the market node's text.
                    loanMarketElem = Optional.ofNullable(loanMarketElem).orElseGet(() -> elems.get(0));
                    leafNodeLst.add(leafNode);
                }
            }
            // A market with no currency leaves gets no node at all; otherwise its node carries
            // lendingmarket.number as text and the leaves as children.
            Optional.ofNullable(loanMarketElem).ifPresent(marketElem -> {
                TreeNode loanNode = new TreeNode(root.getId(), loanMarketNodeId.toString(), marketElem.getString("lendingmarket.number"));
                loanNodeLst.add(loanNode);
                if (!leafNodeLst.isEmpty()) loanNode.addChildren(leafNodeLst);
            });
        }
        // All market nodes are attached to the root at once before it is added and pushed to the
        // view.
        root.setChildren(loanNodeLst);
        treeView.addNode(root);
        treeView.updateNode(root);
    }

    /**
     * 查询贷款市场利率数据
     */
    private Map<Long, Map<Long, List<DynamicObject>>> queryLoanMarketRateData() {
        // No filter is applied, so every rate row is loaded regardless of its status.
        DynamicObjectCollection loanMarketRateColls = QueryServiceHelper.query("fbd_loanmarketrate"
                , "id,currency,currency.name,status,lendingmarket,lendingmarket.name,lendingmarket.number,termcategory,termcategory.number,rate"
                , new QFilter[]{});
        // Outer keys are lending market ids and inner keys are currency ids. For example, three
        // rows with market 101 and currency 7 give {101: {7: [3 rows]}}. groupingBy uses hash
        // maps, so the order of tree nodes is not defined.
        return loanMarketRateColls.stream().collect(Collectors.groupingBy(loanMarkert -> loanMarkert.getLong("lendingmarket"), Collectors.groupingBy(currency -> currency.getLong("currency"))));
    }
}
