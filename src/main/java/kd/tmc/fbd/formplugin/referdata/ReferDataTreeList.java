/*
 * Tree list for reference rates with three levels under the root: market, then currency, then one
 * leaf per rate. All levels are built from enabled tbd_referrate records. Selecting a node narrows
 * the bill list through getBillListFilter. Toolbar buttons open a modal batch form that receives
 * the selected market and currency ids as custom parameters, open a leaf in a modal edit form, or
 * delete a leaf after a Yes/No confirm. A leaf can be deleted only when no md_datarate row refers
 * to it. After either modal closes, or after a successful delete, the tree is redrawn from the
 * root.
 */
package kd.tmc.fbd.formplugin.referdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.RateTermEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.tree.AbstractTmcTreeList;

/**
 * 参考数据维护
 */
public class ReferDataTreeList extends AbstractTmcTreeList {
    /**
     * The node type names "market" and "currency" also serve as the node-id prefixes that
     * initShowParam parses and as the custom parameter keys it writes.
     */
    private static final TmcTreeNodeTypeProp NODE_MARKET = new TmcTreeNodeTypeProp("market", TmcTreeNodeTypeProp.ROOT, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    private static final TmcTreeNodeTypeProp NODE_CURRENCY = new TmcTreeNodeTypeProp("currency", NODE_MARKET, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    /**
     * Term nodes are the only leaves, and each one stands for a single tbd_referrate record.
     */
    private static final TmcTreeNodeTypeProp NODE_TERM = new TmcTreeNodeTypeProp("term", NODE_CURRENCY, TmcTreeNodeTypeProp.LeafMode.LEAF);

    private static final String ADDTREE_ACTIONID = "ADDTREE_ACTIONID";
    private static final String EDITTREE_ACTIONID = "EDITTREE_ACTIONID";
    private static final String CONFIRM_BTNDEL = "CONFIRM_BTNDEL";


    @Override
    public void createTreeListView(CreateTreeListViewEvent e) {

    }

    @Override
    public void treeToolbarClick(EventObject e) {
        Control ctl = (Control) e.getSource();
        String btnKey = ctl.getKey();
        switch (btnKey) {
            case "btnnew":
                addReferRateTree();
                break;
            case "btnedit":
                editReferRateTree();
                break;
            case "btndel":
                // Delete only asks for confirmation here. The actual deletion runs in
                // confirmCallBack once the user answers Yes.
                this.getView().showConfirm(ResManager.loadKDString("确定删除编码？", "ReferDataTreeList_0", "tmc-fbd-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_BTNDEL));
                break;
            default:
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // The tree is refreshed whenever either modal closes, whether or not anything was saved.
        if (evt.getActionId().equals(ADDTREE_ACTIONID) || evt.getActionId().equals(EDITTREE_ACTIONID)) {
            refreshTree(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // The result is compared by identity with the Yes constant. No, or any other callback id,
        // does nothing.
        if (StringUtils.equals(event.getCallBackId(), CONFIRM_BTNDEL) && event.getResult() == MessageBoxResult.Yes) {
            delReferRateTree();
        }
    }

    @Override
    protected List<TmcTreeNodeTypeProp> getTreeNodeTypeList() {
        // The list runs top-down in the same parent order the constants declare.
        return Arrays.asList(NODE_MARKET,NODE_CURRENCY,NODE_TERM);
    }

    @Override
    protected List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode) {
        // The dispatch follows the parent's type. A term leaf or any other type gets the empty
        // list.
        List<TmcTreeNodeRefProp> nodeList = new ArrayList();
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        if (nodeType.equals(TmcTreeNodeTypeProp.ROOT)) {
            nodeList = loadMarketNodeList(currNode);
        } else if (nodeType.equals(NODE_MARKET)) {
            nodeList = loadCurrencyNodeList(currNode);
        } else if (nodeType.equals(NODE_CURRENCY)) {
            nodeList = loadTermNodeList(currNode);
        }
        return nodeList;
    }

    @Override
    protected QFilter getBillListFilter(TmcTreeNodeProp currNode) {
        QFilter qfilter;
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        // The ids are stored as Strings by the loaders, so they are parsed back with Long.valueOf.
        // The root and unknown types return null.
        if (NODE_MARKET.equals(nodeType)) {
            qfilter = new QFilter("referrate.market.id", "in", Long.valueOf(currNode.getRefEntityPkValue().toString()));
        } else if (NODE_CURRENCY.equals(nodeType)) {
            Object marketId = currNode.getParentRefEntityPkValue(NODE_MARKET);
            // A currency node also filters by its ancestor market. This keeps out rates with the
            // same currency under a different market.
            qfilter = new QFilter("referrate.currency.id", "=", Long.valueOf(currNode.getRefEntityPkValue().toString()))
                    .and("referrate.market.id","=",Long.valueOf(marketId.toString()));
        } else if (NODE_TERM.equals(nodeType)) {
            qfilter = new QFilter("referrate", "=", Long.valueOf(currNode.getRefEntityPkValue().toString()));
        } else {
            qfilter = null;
        }
        return qfilter;
    }

    private List<TmcTreeNodeRefProp> loadMarketNodeList(TmcTreeNodeProp currNode) {
        // Only the market field of enabled rates is loaded.
        Map<Object, DynamicObject> referRates = BusinessDataServiceHelper.loadFromCache("tbd_referrate",
                "market",new QFilter[]{new QFilter("enable","=",true)});
        // The Set drops markets that DynamicObject.equals treats as equal, so a market shared by
        // several rates is added once. Collectors.toSet promises no order, so sibling order is not
        // fixed.
        Set<DynamicObject> markets = referRates.values().stream().map(v -> v.getDynamicObject("market"))
                .filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(markets.size());
        for (DynamicObject market : markets) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            // The label is the market's number and name joined by a dash, for example number M01
            // and name Spot give "M01-Spot".
            node.setNodeName(market.getString("number")+"-"+market.getString("name"));
            node.setNodeType(NODE_MARKET);
            node.setRefEntityPkValue(market.getString("id"));
            nodeList.add(node);
        }
        return nodeList;
    }
    private List<TmcTreeNodeRefProp> loadCurrencyNodeList(TmcTreeNodeProp currNode) {
        Object marketId = currNode.getRefEntityPkValue();
        // The current node is a market node, so its pk is the market id used to narrow the rates.
        Map<Object, DynamicObject> referRates = BusinessDataServiceHelper.loadFromCache("tbd_referrate",
                "currency",new QFilter[]{new QFilter("enable","=",true),new QFilter("market","=", Long.valueOf(marketId.toString()))});
        Set<DynamicObject> currencys = referRates.values().stream().map(v -> v.getDynamicObject("currency"))
                .filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(currencys.size());
        for (DynamicObject currency : currencys) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            // A currency label shows only its number.
            node.setNodeName(currency.getString("number"));
            node.setNodeType(NODE_CURRENCY);
            node.setRefEntityPkValue(currency.getString("id"));
            nodeList.add(node);
        }
        return nodeList;
    }
    private List<TmcTreeNodeRefProp> loadTermNodeList(TmcTreeNodeProp currNode) {
        Object currencyId = currNode.getRefEntityPkValue();
        // The current node is a currency node, and the market id comes from its market ancestor.
        Object marketId = currNode.getParentRefEntityPkValue(NODE_MARKET);
        Map<Object, DynamicObject> referRates = BusinessDataServiceHelper.loadFromCache("tbd_referrate",
                "term,number,description",new QFilter[]{new QFilter("market","=", Long.valueOf(marketId.toString())),new QFilter("enable", "=", true),new QFilter("currency", "=", Long.valueOf(currencyId.toString()))});
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(referRates.size());
        for (DynamicObject referRate : referRates.values()) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            StringBuilder sb = new StringBuilder();
            // The label is term name, number and description joined by dashes, with the empty
            // parts left out. For example, an empty term, number R1 and description Libor give
            // "R1-Libor".
            if (EmptyUtil.isNoEmpty(referRate.getString("term"))) {
                sb.append(RateTermEnum.getName(referRate.getString("term"))).append("-");
            }
            sb.append(referRate.getString("number"));
            String desc = referRate.getString("description");
            if(EmptyUtil.isNoEmpty(desc)){
                sb.append("-").append(desc);
            }
            node.setNodeName(sb.toString());
            node.setNodeType(NODE_TERM);
            // The leaf pk is the referrate id as a String, which editReferRateTree and
            // delReferRateTree read back.
            node.setRefEntityPkValue(referRate.getString("id"));
            nodeList.add(node);
        }
        return nodeList;
    }
    private void addReferRateTree() {
        FormShowParameter showParam = new FormShowParameter();
        showParam.setFormId("tbd_referrate_batch");
        // Parent ids must be placed in the parameters before the form opens, so that the batch
        // form can see them.
        initShowParam(showParam);
        showParam.setCloseCallBack(new CloseCallBack(this, ADDTREE_ACTIONID));
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParam);
    }

    // 从当前节点id中解析出上级市场、币种的id，作为自定义参数传入
    private void initShowParam(FormShowParameter showParam) {
        // For a node id such as root/market#101/currency#7/term#55, each prefix is found at its
        // last occurrence and read up to the next slash or the end. That gives market=101 and
        // currency=7. A prefix missing from the id adds no parameter, so on the root nothing is
        // passed.
        String nodeId = getCurrentNodeModel().getNodeId();
        List<TmcTreeNodeTypeProp> parentNode = Arrays.asList(NODE_MARKET, NODE_CURRENCY);
        for (final TmcTreeNodeTypeProp typeProp : parentNode) {
            final String pTypeName = typeProp.getName() + '#';

            final boolean containParent = nodeId.contains(pTypeName);
            if (containParent) {
                final int pTypeIndex = nodeId.lastIndexOf(pTypeName);
                if (pTypeIndex != -1) {
                    final String substring = nodeId.substring(pTypeIndex);
                    int endIndex;
                    if (substring.contains("/")) {
                        endIndex = substring.indexOf('/');
                    } else {
                        endIndex = substring.length();
                    }
                    showParam.getCustomParams().put(typeProp.getName(), substring.substring(pTypeName.length(), endIndex));
                }
            }
        }
    }
    private void editReferRateTree() {
        TmcTreeNodeTypeProp nodeType = getCurrentNodeModel().getNodeType();
        // Node types are compared by identity with the shared static constants.
        if(nodeType == TmcTreeNodeTypeProp.ROOT) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许编辑根节点。", "ReferDataTreeList_1", "tmc-fbd-formplugin", new Object[0]));
        } else if (nodeType == NODE_MARKET || nodeType == NODE_CURRENCY) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许编辑非叶子节点。","ReferDataTreeList_2", "tmc-fbd-formplugin", new Object[0]));
        } else {
            // Only a term leaf gets here. Its tbd_referrate record opens in edit status as a
            // modal, and closedCallBack refreshes the tree afterwards.
            Object referDataId = getCurrentNodeModel().getRefEntityPkValue();
            BaseShowParameter showParam = new BaseShowParameter();
            showParam.setStatusValue(OperationStatus.EDIT.getValue());
            showParam.setFormId("tbd_referrate");
            showParam.setPkId(referDataId);
            showParam.setCloseCallBack(new CloseCallBack(this, EDITTREE_ACTIONID));
            showParam.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParam);
        }
    }

    private void delReferRateTree() {
        TmcTreeNodeTypeProp nodeType = getCurrentNodeModel().getNodeType();
        if (nodeType == TmcTreeNodeTypeProp.ROOT) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许删除根节点。", "ReferDataTreeList_3", "tmc-fbd-formplugin", new Object[0]));
        } else if (nodeType == NODE_MARKET || nodeType == NODE_CURRENCY) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许删除非叶子节点。","ReferDataTreeList_4", "tmc-fbd-formplugin", new Object[0]));
        } else {
            // The cast matches how the loaders store pks with getString("id").
            Long referDataId = Long.valueOf((String) getCurrentNodeModel().getRefEntityPkValue());
            // Any md_datarate row that references this rate blocks the delete before the operation
            // runs.
            boolean exists = TmcDataServiceHelper.exists("md_datarate", new QFilter[]{new QFilter("referrate","=",referDataId)});
            if (exists) {
                this.getView().showTipNotification(ResManager.loadKDString("定义编码中存在数据，不允许删除。", "ReferDataTreeList_5", "tmc-fbd-formplugin", new Object[0]));
                return;
            }
            OperationResult result = TmcOperateServiceHelper.execOperate("delete", "tbd_referrate", new Object[]{referDataId}, OperateOption.create());
            // On a null or failed result, no refresh or message is shown here.
            if (result != null && result.isSuccess()) {
                refreshTree(true);
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。","ReferDataTreeList_6", "tmc-fbd-formplugin", new Object[0]));
            }
        }
    }

    private void refreshTree(boolean isRefreshAll) {
        if (isRefreshAll) {
            // With isRefreshAll true, the current node moves to the root first, so the next step
            // clears the root's children.
            getTreeModel().setCurrentNodeId(getTreeModel().getRoot().getId());
        }
        // Clearing the current node's children before refreshTreeView drops the nodes held for it,
        // so the redraw starts from an empty child list. Every call in this class passes true.
        getCurrentNode().setChildren(null);
        getTreeListView().refreshTreeView();
    }
}
