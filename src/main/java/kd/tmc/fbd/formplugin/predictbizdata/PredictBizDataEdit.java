/*
 * Runs the edit form for predicted business data. New, bound and copied records get the data
 * source, field visibility and mandatory rules, and the earliest expiry date set up. Property
 * changes keep start date, term and end date aligned and clear cash-flow dates that fall outside
 * that window. Field post-backs reject a badly formed term, an end date not after the start, and
 * cash-flow dates outside the window. After a successful save or cash-flow calculation the entry
 * grids are redrawn, and the interest-detail operation opens a modal card for the current interest
 * row.
 */
package kd.tmc.fbd.formplugin.predictbizdata;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.tmc.fbd.common.enums.PredictBizTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 预测业务数据表单插件
 */
public class PredictBizDataEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        // The plugin registers itself as the F7 listener only on the counterparty control, and
        // beforeF7Select still checks the key before acting.
        super.registerListener(e);
        BasedataEdit counterParty = this.getView().getControl("counterparty");
        counterParty.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Only new records are stamped here; copied records are re-stamped in afterCopyData, so a
        // copy always carries the current app id, not the source record's.
        initDatasource();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initFieldView();
        initExpireDateInterval();
    }

    @Override
    public void afterCopyData(EventObject e) {
        // The order matters: field rules and expiry minimum come first, then the data source is
        // overwritten. The end date is then recomputed from the copied start date and term, and
        // interest rows are dropped because they belong to the source record.
        super.afterCopyData(e);
        initFieldView();
        initExpireDateInterval();
        initDatasource();
        calcEndDate();
        clearInstEntry();// 利息明细需要清掉
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The source control's key decides the filter, so other base-data fields opened through
        // this listener are left unchanged.
        String propName = ((Control) event.getSource()).getKey();
        if (EmptyUtil.equals(propName, "counterparty")) {
            counterPartyAddViewParam(event);
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // Each branch may cancel the post-back, which keeps the typed value out of the model and
        // re-renders the field from it.
        switch (key) {
            case "term":
                beforeTermPostBack(e);
                break;
            case "enddate":
                beforeEndDatePostBack(e);
                break;
            case "etcdate":
            case "capdate":
                beforeCheckDatePostBack(e);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        switch (propName) {
            case "counterpartytype":
            case"counterparty":
                setCounterName();
                break;
            case "startdate":
            case "term":
                // 处理期限和开始日期变化
                calcEndDate();
                // This runs after calcEndDate because it reads the end date that was just written;
                // reversed, it would prune against the old window.
                clearIllegalCashDate();
                break;
            case "enddate":
                // 计算期限
                calcTerm();
                // Same order rule as above: the term is derived first, then cash dates are pruned
                // against the new start/end pair.
                clearIllegalCashDate();
                break;
            case "biztype":
                // The rate type default is written before initFieldView, so the fixed-rate
                // mandatory rules for invest business see the new value.
                bizTypeChgEvt();
                initFieldView();
                clearIllegalCashDate();
                break;
            case "ratetype":
            case "repaymentway":
                initFieldView();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "calccashflow":
            case "save":
                // The grids are redrawn only when the operation succeeded; a failed save or
                // calculation leaves the displayed rows as they were.
                if (args.getOperationResult().isSuccess()) {
                    updateCashFlow();
                }
                break;
            case "showinstdetail":
                showInstDetail();
                break;
            default:
                break;
        }
    }

    private void updateCashFlow() {
        // The three entries are refreshed because the server-side operation may have rewritten
        // their rows, and the client would not redraw them otherwise.
        this.getView().updateView("capcashflowentry");
        this.getView().updateView("incashflowtentry");
        this.getView().updateView("rateadjustentry");
    }

    private void calcEndDate() {
        // 根据期限和开始日期，算出日期
        Date startDate = (Date) getModel().getValue("startdate");
        String term = (String) getModel().getValue("term");
        Date endDate = null;
        // When either start date or term is missing, endDate stays null, so the end date is
        // cleared rather than left stale.
        if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(term)) {
            endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
    }

    private void clearIllegalCashDate() {
        // 清空非法范围的现金流日期
        Date startDate = (Date) getModel().getValue("startdate");
        Date endDate = (Date) getModel().getValue("enddate");
        String bizType = (String) getModel().getValue("biztype");
        // With any of the three values missing there is no window to check, so no row is touched.
        if (null == startDate || EmptyUtil.isEmpty(bizType) || null == endDate) {
            return;
        }
        // Operate-type business keeps its cash dates in capdate of capcashflowentry; every other
        // type uses etcdate of etccashflowentry.
        String cashDateField = PredictBizTypeEnum.isOperateType(bizType) ? "capdate" : "etcdate";
        String entryName = PredictBizTypeEnum.isOperateType(bizType) ? "capcashflowentry" : "etccashflowentry";
        int entryRowCount = getModel().getEntryRowCount(entryName);

        for (int i = 0; i < entryRowCount; i++) {
            Date cashDate = (Date) getModel().getValue(cashDateField, i);
            // Bounds are inclusive: a date equal to the start or end date is kept, while one a day
            // before the start or a day after the end is set to null. Empty dates are skipped.
            if (null != cashDate &&
                    (cashDate.compareTo(startDate) < 0
                            || cashDate.compareTo(endDate) > 0)) {
                TmcViewInputHelper.setValWithoutDataChanged(getModel(), cashDateField, null, i);
            }
        }
    }

    // 利息录入明细重新录
    private void clearInstEntry() {
        // Clearing the model's own entry collection removes every interest row; nothing is copied
        // to the new record.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("incashflowtentry");
        entryEntity.clear();
    }

    private void bizTypeChgEvt() {
        // 投资类-业务类型-利率类型默认为固定
        String bizType = (String) this.getModel().getValue("biztype");

        // Only invest business gets the fixed default; other types keep their current rate type.
        if (PredictBizTypeEnum.isInvestBiz(bizType)) {
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "ratetype", InterestTypeEnum.FIXED.getValue());
        }
    }

    private void calcTerm() {
        // 计算期限
        Date startDate = (Date) getModel().getValue("startdate");
        Date endDate = (Date) getModel().getValue("enddate");
        // Without both dates the term becomes an empty string, clearing it instead of keeping a
        // value for the old range.
        String term = "";
        if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(endDate)) {
            term = TermHelper.callTermLargeEqualZore(startDate, endDate);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", term);
    }

    private void setCounterName() {
        // 设置对方名称
        DynamicObject counterParty = (DynamicObject) getModel().getValue("counterparty");
        // An empty counterparty gives an empty text, so the text field is cleared together with
        // the reference.
        String counterName = EmptyUtil.isEmpty(counterParty)? "" : counterParty.getString("name");
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "counterpartytext", counterName);
    }

    private void counterPartyAddViewParam(BeforeF7SelectEvent event) {
        String counterPartyType = (String) getModel().getValue("counterpartytype");
        // Only organisation counterparties get the extra view-scheme parameter; for other
        // counterparty types the picker opens unchanged.
        if ("bos_org".equals(counterPartyType)) {
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.setCustomParam("orgViewSchemeNumber", OrgViewTypeEnum.IS_BANKROLL.getViewType());
        }
    }

    private void beforeTermPostBack(BeforeFieldPostBackEvent e) {
        // 期限改变校验
        if (EmptyUtil.isNoEmpty(e.getValue())) {
            String term = (String)e.getValue();
            // An empty value skips the check, so a term can be cleared freely. When the check
            // fails, the post-back is cancelled and the term field is redrawn from the model.
            boolean rightFormat = TermHelper.isRightFormat(getModel(), getView(), term);
            if (!rightFormat) {
                e.setCancel(true);
                this.getView().updateView("term");
            }
        }
    }

    private void beforeEndDatePostBack(BeforeFieldPostBackEvent e) {
        // 校验到期日应晚于开始日
        String endDateStr = (String)e.getValue();
        Date startDate = (Date)getModel().getValue("startdate");
        // 开始日期存在，才校验
        if (EmptyUtil.isNoEmpty(endDateStr) && EmptyUtil.isNoEmpty(startDate)) {
            Date endDate = DateUtils.stringToDate(endDateStr, "yyyy-MM-dd");
            // An end date equal to the start date is also rejected (compareTo >= 0), so the term
            // is always at least one day.
            if (startDate.compareTo(endDate) >= 0) {
                this.getView().showTipNotification(ResManager.loadKDString("到期日应晚于开始日。", "PredictionBizDataEdit_0", "tmc-fbd-formplugin", new Object[0]));
                e.setCancel(true);
                getView().updateView("enddate");
            }
        }
    }

    private void beforeCheckDatePostBack(BeforeFieldPostBackEvent e) {
        // 验证现金流日期
        String checkDateStr = (String)e.getValue();
        if (EmptyUtil.isEmpty(checkDateStr)) {
            return;
        }

        Date checkDate = DateUtils.stringToDate(checkDateStr, "yyyy-MM-dd");
        Date startDate = (Date)getModel().getValue("startdate");
        Date endDate = (Date)getModel().getValue("enddate");

        // 现金流日期应晚于或等于开始日且早于或等于到期日
        boolean isBeforeStartDate = EmptyUtil.isNoEmpty(startDate) && checkDate.compareTo(startDate) < 0;
        boolean isAfterEndDate = EmptyUtil.isNoEmpty(endDate) && checkDate.compareTo(endDate) > 0;

        if (isBeforeStartDate || isAfterEndDate) {
            e.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("现金流日期应晚于或等于开始日且早于或等于到期日。", "PredictionBizDataEdit_1", "tmc-fbd-formplugin", new Object[0]));
            // Only the edited row is redrawn, identified by the post-back's row index.
            getView().updateView(((Control) e.getSource()).getKey(), e.getRowIndex());
        }
    }

    private void initFieldView() {
        String bizType = (String) getModel().getValue("biztype");
        // A null business type falls into the loan rules. A type that is neither loan-like nor
        // invest gets no rule changes here, only the copy lock below.
        if (null == bizType || PredictBizTypeEnum.isFinanceType(bizType) || PredictBizTypeEnum.isCorLend(bizType)) {
            dealLoanTypeFieldView();
        } else if (PredictBizTypeEnum.isInvestType(bizType)) {
            dealInvestTypeFieldView();
        }

        // 复制的数据业务类型和组织禁用掉，不能修改
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object isCopy = customParams.get("iscopy");
        // The copy flag comes from the show parameter, so any form opened with iscopy set to true
        // has business type and org locked.
        if (EmptyUtil.isNoEmpty(isCopy) && (Boolean)isCopy) {
            TmcViewInputHelper.registerDisableStatus(getView(), new String[]{"biztype", "org"});
        }
    }

    private void dealLoanTypeFieldView() {

        // Loan types show the rate-adjust date, which the invest branch hides again.
        TmcViewInputHelper.registerVisibleStatus(getView(), new String[]{"rateadjustdate"}, true);
        // 借款类-计息方式、还款方式必录
        TmcViewInputHelper.registerMustInput(getView(),true,
                new String[]{"intcalmethod", "repaymentway"});

        // 利率相关
        String rateType = (String) this.getModel().getValue("ratetype");

        // The rate rules apply only once a rate type is chosen; until then the earlier mandatory
        // state of these fields stays as it was.
        if (EmptyUtil.isNoEmpty(rateType)) {
            boolean isFixedRateType = InterestTypeEnum.isFixed(rateType);
            // 借款类-固定利率时固定利率必录，否则参考利率、利率调整相关字段必录
            TmcViewInputHelper.registerMustInput(getView(),isFixedRateType,
                    new String[]{"fixrate"});
            TmcViewInputHelper.registerMustInput(getView(),!isFixedRateType,
                    new String[]{"referencerate","rateadjustcycletype", "rateadjustcycle", "rateadjustdate"});
        }

        String repaymentWay = (String) this.getModel().getValue("repaymentway");
        if (EmptyUtil.isNoEmpty(repaymentWay)) {
            // Five repayment ways require a stage plan. The later list requires an
            // interest-settlement plan for two ways, and dqhbdqhx appears in both lists.
            List<String> repaymentWayList = Arrays.asList(RepaymentWayEnum.dqhblsbq.getValue(), RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.dbdx.getValue(),
                    RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.debj.getValue());
            // 借款类-指定还款方式下分期计划必录
            TmcViewInputHelper.registerMustInput(getView(),repaymentWayList.contains(repaymentWay),
                    new String[]{"stageplan"});

            // 指定还款方式下结息计划必录
            repaymentWayList = Arrays.asList(RepaymentWayEnum.bqhbdqhx.getValue(), RepaymentWayEnum.dqhbdqhx.getValue());
            TmcViewInputHelper.registerMustInput(getView(),repaymentWayList.contains(repaymentWay),
                    new String[]{"interestsettledplan"});
        }

        // 借款类-计划收益、收益方案非必录
        TmcViewInputHelper.registerMustInput(getView(),false,
                new String[]{"planrevenue", "profitscheme"});
    }

    private void dealInvestTypeFieldView() {
        String repaymentWay = (String) this.getModel().getValue("repaymentway");
        if (EmptyUtil.isNoEmpty(repaymentWay)) {
            // Here profitscheme is required only for the two listed repayment ways; the call that
            // follows then requires it for every invest record.
            List<String> repaymentWayList = Arrays.asList(RepaymentWayEnum.bqhbdqhx.getValue(), RepaymentWayEnum.dqhbdqhx.getValue());
            // 投资类-指定还款方式下收益方案必录
            TmcViewInputHelper.registerMustInput(getView(),repaymentWayList.contains(repaymentWay),
                    new String[]{"profitscheme"});
        }

        // 投资类-计划收益、收益方案必录
        TmcViewInputHelper.registerMustInput(getView(),true,
                new String[]{"planrevenue", "profitscheme"});

        String rateType = (String) this.getModel().getValue("ratetype");

        if (EmptyUtil.isNoEmpty(rateType)) {
            // Under a fixed rate the reference rate is optional, and under any other set rate type
            // it is required.
            boolean isFixedRateType = InterestTypeEnum.isFixed(rateType);
            // 固收类-利率类型-固定的话，参考利率不录
            TmcViewInputHelper.registerMustInput(getView(),!isFixedRateType,
                    new String[]{"referencerate"});
        }

        // 投资类-利率调整日期不可见，分期计划、结息计划、计息方式、还款方式非必录
        TmcViewInputHelper.registerVisibleStatus(getView(), new String[]{"rateadjustdate"}, false);
        // These loan-only fields are made optional for invest types, undoing the mandatory state
        // the loan branch may have registered earlier on the same view.
        TmcViewInputHelper.registerMustInput(getView(),false,
                new String[]{"stageplan", "interestsettledplan",
                "intcalmethod", "repaymentway"});
    }

    /**
     * The minimum is the current date plus one day, so today and earlier dates cannot be picked as
     * expiry dates.
     */
    private void initExpireDateInterval() {
        // 失效日期最早可选次日
        Date startDate = DateUtils.getNextDay(DateUtils.getCurrentDate(), 1);
        DateEdit expireDateEdit = this.getControl("expiredate");
        expireDateEdit.setMinDate(startDate);
    }

    private void initDatasource() {
        // The data source is the app id the form was opened under, written without raising a
        // data-changed event.
        String appId = getView().getFormShowParameter().getAppId();
        TmcViewInputHelper.setValWithoutDataChanged(getModel(), "datasource", appId);
    }

    private void showInstDetail() {
        // 弹出利息明细录入框
        IDataModel model = getModel();
        // The current row index selects the interest row whose seq is sent to the card. If no row
        // is current, no card is shown.
        int currentRowIndex = model.getEntryCurrentRowIndex("incashflowtentry");
        if (currentRowIndex < 0 || currentRowIndex >= model.getEntryRowCount("incashflowtentry")) {
            return;
        }

        DynamicObject instEntry = model.getEntryEntity("incashflowtentry").get(currentRowIndex);
        Map<String, Object> param = new HashMap<>();
        param.put("formId", "mrm_intcaldetailcard");
        // The card receives the record's primary key and the row's seq, so it identifies the
        // interest row by record and sequence, not by position in the grid.
        param.put("loanBillId", getModel().getDataEntity().getPkValue());
        param.put("seq", instEntry.getInt("seq"));
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
}
