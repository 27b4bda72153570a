/*
 * Form plugin for a fee scheme confirmation form. It narrows the trade-type picker, switches
 * referenced records to view status and checks amountrate against the chosen fee calculation type.
 * registerListener hooks beforeF7Select onto the tradetype field, so each lookup adds a filter
 * built by TmcBusinessBaseHelper from the current view. A change to either amountrate or
 * feecaltype goes to one check, which reads the other value from the model, so the pair is checked
 * whichever field is edited last.
 */
package kd.tmc.fbd.formplugin.feescheme;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

/**
 * @description 费用方案确认页面表单插件
 *
 */
public class FeeSchemeCfmEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit tradeType = this.getView().getControl("tradetype");
        tradeType.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The extra filter is added only for the tradetype property, which is the only field this
        // listener is registered on.
        String key = evt.getProperty().getName();
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        if (StringUtils.equals(key, "tradetype")) {
            sp.getListFilterParameter().getQFilters().add(TmcBusinessBaseHelper.getTradeTypeFilter(this.getView()));
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        checkBaseDateRefrence();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String property = e.getProperty().getName();
        switch (property) {
            case "amountrate": {
                String feeCalType = (String) this.getModel().getValue("feecaltype");
                // The new amountrate comes from the first change-set entry, while feecaltype is
                // read from the model, so both switch branches hand the same pair of values to the
                // check.
                BigDecimal amountRate = (BigDecimal) e.getChangeSet()[0].getNewValue();
                this.checkAmtRateChgEvt(feeCalType, amountRate);
                break;
            }
            case "feecaltype": {
                String feeCalTypeVal = (String) e.getChangeSet()[0].getNewValue();
                BigDecimal amountRateVal = (BigDecimal) this.getModel().getValue("amountrate");
                checkAmtRateChgEvt(feeCalTypeVal, amountRateVal);
                break;
            }
            default:
            break;
        }
    }

    /**
     * For ratio, a value below 0 or above 999 raises the tip and is reset to null without a new
     * change event, so this method is not re-entered; e.g. 1000 is cleared and 999 is kept. For
     * fixed, only negatives are rejected. A positive value hides the tip, zero or null leaves the
     * tip as it was, and any other fee type skips the check.
     */
    private void checkAmtRateChgEvt(String feeCalType, BigDecimal amountRate){
        if ("ratio".equals(feeCalType)) {
            if (amountRate != null && (amountRate.compareTo(BigDecimal.ZERO) < 0 || amountRate.compareTo(new BigDecimal(999)) > 0)) {
                TmcViewInputHelper.showErrTip(this.getView(), "amountrate", ResManager.loadKDString("超出数值范围[0,999]", "FeeSchemeCfmEdit_0", "tmc-fbd-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "amountrate", null);
            } else if (amountRate != null && amountRate.compareTo(BigDecimal.ZERO) > 0) {
                TmcViewInputHelper.hideErrTip(this.getView(), "amountrate");
            }
        } else if ("fixed".equals(feeCalType)) {
            if (amountRate != null && amountRate.compareTo(BigDecimal.ZERO) < 0) {
                TmcViewInputHelper.showErrTip(this.getView(), "amountrate", ResManager.loadKDString("输入数值要大于0", "FeeSchemeCfmEdit_1", "tmc-fbd-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "amountrate", null);
            } else if (amountRate != null && amountRate.compareTo(BigDecimal.ZERO) > 0) {
                TmcViewInputHelper.hideErrTip(this.getView(), "amountrate");
            }
        }
    }

    /**
     * Looks up whether the loaded record is referenced, using its entity name and primary key, and
     * if so sets the form's show status to VIEW.
     */
    private void checkBaseDateRefrence() {
        DynamicObject feeScheme = this.getModel().getDataEntity();
        boolean refrenced = BaseDataRefrenceHelper.isRefrenced(this.getModel().getDataEntity().getDataEntityType().getName(), feeScheme.getPkValue());
        if (refrenced) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
    }

}
