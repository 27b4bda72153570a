/*
 * Edit form plugin for investment variety records. It narrows the parent-variety picker to
 * varieties with the same investment source and type as the record being edited. Once a saved
 * record is referenced elsewhere, it locks the investtype field. It also clears parent whenever
 * investsource changes, so a parent chosen under an earlier source is not kept.
 */
package kd.tmc.fbd.formplugin.investvarieties;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InvestVarietiesEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here is what routes the opening of the parent field's picker to
        // beforeF7Select; without it no filtering or source check would happen.
        BasedataEdit parentF7 = this.getControl("parent");
        parentF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A new record cannot be referenced yet, so the reference lookup runs only for records
        // being viewed or edited, that is, any status other than ADDNEW.
        if (status != OperationStatus.ADDNEW) {
            boolean isReferenced = BaseDataRefrenceHelper.isRefrenced(this.getModel().getDataEntityType().getName(), pkValue);
            if (isReferenced) {
                // Only investtype is locked; every other field stays editable even when the record
                // is referenced.
                this.getView().setEnable(false, "investtype");
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        //对其上级投资品种进行过滤，包括投资来源、投资类型
        if (property.equals("parent")) {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            String investSource = (String) this.getModel().getValue("investsource");
            //对投资来源是否为空的判断
            if (EmptyUtil.isEmpty(investSource)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择“投资来源”。", "InvestVarietiesEdit_1", "tmc-fbd-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            //添加投资来源的过滤条件
            QFilter filter = new QFilter("investsource", "=", investSource);
            String investtype = (String) this.getModel().getValue("investtype");
            //添加投资类型的过滤条件
            filter.and(new QFilter("investtype", "=", investtype));
            showParameter.getListFilterParameter().getQFilters().add(filter);
        }
    }


    /**
     * 属性变化事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String chgPropKey = e.getProperty().getName();
        //投资来源变化，带出上级投资品种为空
        if (StringUtils.equals(chgPropKey, "investsource")) {
            // Clearing the parent keeps it consistent with the source filter applied in
            // beforeF7Select.
            this.getModel().setValue("parent", null);
        }
    }
}
