/*
 * Filters and refreshes the list views for surety settled-interest and accrued-interest bills. The
 * bill list's entity id decides which data source rows may show. Accrued bills held by open batch
 * accrual bills are then hidden from every list. The default organisation filter value is cleared,
 * and the list reloads after a red write-off or its undo succeeds.
 */
package kd.tmc.fbd.formplugin.suretystlint;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.IntDataSource;

/**
 * 利息维护单的基础列表插件
 */
public class SuretyIntBaseList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        BillList billList = this.getView().getControl("billlistap");
        String entityName = billList.getEntityId();
        // Only these two entity ids get a data source condition; any other entity still gets the
        // exclusion added below.
        if("fbd_surety_settleint".equals(entityName)){//结算利息列表
            e.getQFilters().add(new QFilter("datasource", "=", IntDataSource.SETTLEINT.getValue()));
        } else if("fbd_surety_preint".equals(entityName)){//计提利息列表
            e.getQFilters().add(new QFilter("datasource","=",IntDataSource.PREINT.getValue()));
        }
        // Appended whichever branch ran, so the batch-held exclusion applies to every list this
        // plugin serves.
        e.getQFilters().add(new QFilter("id", "not in", getPreIntIds()));
    }

    /**
     * 获取列表中需要排除掉的计提单id
     * 即被状态为A、B的批量计提单分录引用，且自身状态为B的计提单
     */
    private Set<Long> getPreIntIds() {
        // First query collects the interest bill ids referenced by entries of batch bills in
        // status A or B, skipping entries whose reference is 0.
        DynamicObjectCollection intbillentries = QueryServiceHelper.query(
                "fbd_surety_preint_batch",
                "entry.intbillid",
                new QFilter[]{new QFilter("billstatus", "in", new String[]{"A", "B"}),
                        new QFilter("entry.intbillid", "!=", 0L)});
        // Second query keeps only those referenced bills whose own status is B, so a referenced
        // bill in another status stays visible.
        DynamicObjectCollection intbills = QueryServiceHelper.query("fbd_surety_preint",
                "id",
                new QFilter[]{new QFilter("id", "in", intbillentries.stream().map(o -> o.get("entry.intbillid")).toArray()),
                        new QFilter("billstatus", "=", "B")});
        // A set collapses ids referenced by several batch entries into one.
        Set<Long> intIds = new HashSet<>();
        intbills.stream().forEach(item->{intIds.add(item.getLong("id"));});
        intIds.remove(0L);
        return intIds;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            // Clearing the default on the common org filter leaves no organisation preselected
            // when the list opens.
            if (StringUtils.equals("org.id", fieldName)) {
                filterColumn.setDefaultValue(null);
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        // A missing or failed result leaves the list as it was.
        if (result == null || !result.isSuccess()) {
            return;
        }

        //列表刷新控制
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            // Only these two keys reload the list data; every other operation falls through
            // unchanged.
            case "redwriteoffnew":
            case "unredwriteoffnew":
                BillList billlistap = this.getView().getControl("billlistap");
                billlistap.refreshData();
                break;
            default:
                break;
        }
    }
}
