/*
 * Restricts and reshapes the rows shown in a fee bill list. setFilter keeps manual, business-patch
 * and batch-input fees, plus linked-generated fees that are audited. It scopes rows by the form's
 * application source and, for guarantee forms, by product type. The replacement data provider then
 * post-processes each page: entries whose source bill is still unaudited are hidden, and a bill
 * left with no visible entry keeps one row with its entry columns blanked. After settle or
 * unsettle the list refreshes.
 */
package kd.tmc.cfm.formplugin.feedetailbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeDetailSrcBillStatusEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FeeDetailBillList extends AbstractListPlugin {

    /**
     * Used only by the data provider to log the row groups before and after they are reshaped.
     */
    private static final Log logger = LogFactory.getLog(FeeDetailBillList.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        // Fees from the three manual-style sources always qualify; link-generated fees qualify
        // only once the bill status is audited.
        QFilter dataIsoRateFilter = new QFilter("feesource", "in", Arrays.asList(
                FeeSourceEnum.HAND.getValue(), FeeSourceEnum.BIZPATCH.getValue(), FeeSourceEnum.BATCHINPUT.getValue()))
                .or(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                        .and(new QFilter("feesource", "=", FeeSourceEnum.LINKGEN.getValue())));
        // Reads the bill form id from the list's show parameter; it feeds both the application
        // source lookup and the guarantee branches below.
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        String appSource = TmcBusinessBaseHelper.getDefaultBizType(billFormId);
        // Either a null view or a null show parameter yields an empty Optional, which counts as
        // "not opened from the lookup tracker".
        Optional<String> parentView = Optional.ofNullable(this.getView())
                .map(r -> r.getFormShowParameter())
                .map(r -> r.getParentFormId());
        // Opened from botp_lookuptracker, no application restriction is added, so linked bills
        // from any application can be listed.
        if(!parentView.isPresent() || !"botp_lookuptracker".equals(parentView.get())){
            // 业务区分：应用编码
            dataIsoRateFilter.and(new QFilter("appsource", "=", appSource));
        }
        // 担保的特殊处理
        if("gm".equals(appSource) && null != billFormId && billFormId.endsWith("_feebill")) {
            // 费用开票 只展示担保书 和 收函
            dataIsoRateFilter.and(new QFilter("entry.producttype", "in",
                    Arrays.asList(ProductTypeEnum.GM_LETTEROFGUARANTEE.getId(), ProductTypeEnum.GM_RECEIVELETTER.getId())
            ).or(new QFilter("entry", "is null", null)));
        } else if ("gm".equals(appSource) && null != billFormId && billFormId.endsWith("_pledgefeebill")) {
            // For pledge fee forms, only pledge-bill entries or bills without entries are listed.
            dataIsoRateFilter.and(new QFilter("entry.producttype", "=",
                    ProductTypeEnum.GM_PLEDGEBILL.getId()).or(new QFilter("entry", "is null", null)));
        } else if("gm".equals(appSource) && null != billFormId && billFormId.endsWith("_contractfeebill")) {
            // For contract fee forms, only guarantee-contract entries or bills without entries are
            // listed.
            dataIsoRateFilter.and(new QFilter("entry.producttype", "=",
                    ProductTypeEnum.GM_GUARANTEECONTRACT.getId()).or(new QFilter("entry", "is null", null)));
        }
        e.getQFilters().add(dataIsoRateFilter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wraps the default provider so every page fetched, not only the first, passes through the
        // same trimming.
        args.setListDataProvider(new ListDataProvider() {

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // When entry fields are columns, each row is one bill-entry pair, so a bill id can
                // repeat across rows of the page.
                DynamicObjectCollection dataList = super.getData(start, limit);
                if(dataList.isEmpty()){
                    return dataList;
                }
                // Without entry columns, rows are one per bill and there are no entries to hide.
                if(!dataList.get(0).containsProperty("entry.id")){
                    return dataList;
                }
                // 根据费用开票单分组
                Map<Object, List<DynamicObject>> groups = dataList.stream().collect(Collectors.groupingBy(d -> d.get("id")));
                FeeDetailBillList.logger.info("处理前的分组：---" + SerializationUtils.toJsonString(groups));
                // 处理分组显示结果
                DynamicObject[] feeBill = TmcDataServiceHelper.load("cfm_feebill", "id,entry.id,entry.srcstatus",
                        new QFilter[]{new QFilter("id", "in", groups.keySet())});
                // Collects ids of bills, not entries, whose every entry is unaudited; these keep
                // one placeholder row.
                List<Long> needChangeBillIds = new ArrayList<>();
                // Ids of all entries whose source bill is unaudited, across every bill on the
                // page.
                Set<Long> needDeleteEntrys = new HashSet<>();
                // The blanked placeholder rows, kept when the unaudited entries are removed.
                List<DynamicObject> blankRows = new ArrayList<>();
                for (DynamicObject fee : feeBill) {
                    // 费用开票单分录
                    DynamicObjectCollection entry = fee.getDynamicObjectCollection("entry");
                    // 分录上有存在非未审核的关联单据 就显示
                    boolean existCanShowBill = entry.size() == 0 || entry.stream()
                            .anyMatch(row -> !FeeDetailSrcBillStatusEnum.NOAUDIT.getValue().equals(row.getString("srcstatus")));
                    // Example: a bill whose entries are all NOAUDIT gives false and is collected;
                    // a bill with zero entries is true and stays as it is.
                    if(!existCanShowBill){
                        needChangeBillIds.add(fee.getLong("id"));
                    }
                    // 记录需要删除的分录
                    needDeleteEntrys.addAll(entry.stream()
                            .filter(row -> FeeDetailSrcBillStatusEnum.NOAUDIT.getValue().equals(row.getString("srcstatus")))
                            .map(row -> row.getLong("id"))
                            .collect(Collectors.toList()));
                }
                if(EmptyUtil.isNoEmpty(needChangeBillIds)){
                    needChangeBillIds.forEach(id -> {
                        // The group's first row is the same object held in dataList, so blanking
                        // it changes the returned page directly.
                        DynamicObject row = groups.get(id).get(0);
                        blankRows.add(row);
                        // Each column is checked first because the list may not include every
                        // entry field.
                        if (row.containsProperty("entry.seq")) {
                            row.set("entry.seq", null);
                        }
                        if (row.containsProperty("entry.producttype")) {
                            row.set("entry.producttype", null);
                        }
                        if (row.containsProperty("entry.srcbillno")) {
                            row.set("entry.srcbillno", null);
                        }
                        if (row.containsProperty("entry.feeratio")) {
                            row.set("entry.feeratio", null);
                        }
                        if (row.containsProperty("entry.feedetailamt")) {
                            row.set("entry.feedetailamt", null);
                        }
                        if (row.containsProperty("entry.remark")) {
                            row.set("entry.remark", null);
                        }
                    });
                }
                FeeDetailBillList.logger.info("处理后的分组：---" + SerializationUtils.toJsonString(groups));
                // Example: bill 1 has entries A (NOAUDIT) and B (audited), so row A is removed and
                // B stays. Bill 2 has only C (NOAUDIT); row C was blanked above, so it survives as
                // the bill's single blank row.
                dataList.removeIf(row -> needDeleteEntrys.contains(row.getLong("entry.id")) && blankRows.stream().noneMatch(blank -> blank == row));
                return dataList;
            }
        });
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Settlement changes the data shown in the list, so the list is reloaded.
        if ("settle".equals(operateKey) || "unsettle".equals(operateKey)) {
            // 刷新列表数据
            this.getView().invokeOperation("refresh");
        }
    }
}
