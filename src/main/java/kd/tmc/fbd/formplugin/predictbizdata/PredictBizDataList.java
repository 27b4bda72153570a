/*
 * Customises the predicted business data list: the common filter on org.id starts with no default,
 * and the OK button is hidden when the caller passes okBtnVisible as false.
 */
package kd.tmc.fbd.formplugin.predictbizdata;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 预测业务数据列表插件
 */
public class PredictBizDataList extends AbstractTmcBillBaseList {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // Only the first org.id column is reset, and the loop stops there.
            if (EmptyUtil.equals(fieldName, "org.id")) {
                commonFilterColumn.setDefaultValue(null);
                break;
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Boolean isVisible = (Boolean) getView().getFormShowParameter().getCustomParam("okBtnVisible");
        // A missing flag or true keeps the button visible; only an explicit false hides it.
        if (null != isVisible && !isVisible.booleanValue()) {
            this.getView().setVisible(false, "btnok");
        }
    }

}
