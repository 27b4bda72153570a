/*
 * Form plugin for a pricing-rule record that does two things. It guards the defaultrule flag: when
 * the flag is switched on while a stored md_pricerule record already has it set, an OK/Cancel
 * confirm box opens, and Cancel sets the flag back to false in confirmCallBack. The box and the
 * callback are linked by KEY_DEFAULTRULE. It also replaces the detail view of the forexquote field
 * with its own md_forexquote form.
 */
package kd.tmc.fbd.formplugin.pricerule;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class PriceRuleEdit extends AbstractBasePlugIn {
    /**
     * Callback id shared by the confirm box raised in propertyChanged and the branch in
     * confirmCallBack that handles its result.
     */
    private final static String KEY_DEFAULTRULE = "key_defaultrule";
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit forexquote = this.getView().getControl("forexquote");
        // The control may be absent from the layout; the Optional then skips registration instead
        // of throwing.
        Optional.ofNullable(forexquote).ifPresent(c -> c.addBeforeF7ViewDetailListener(this::beforeF7ViewDetail));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "defaultrule":
                // The query has no id filter, so it also counts this record if it was already
                // stored as the default.
                boolean exists = TmcDataServiceHelper.exists("md_pricerule", new QFilter[]{new QFilter("defaultrule","=",true)});
                // The prompt appears only when the flag turns on. Turning it off never prompts.
                if (exists && getModel().getValue("defaultrule").equals(true)) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_DEFAULTRULE,this);
                    this.getView().showConfirm(ResManager.loadKDString("已经设置过默认定价规则，是否更改当前定价规则为默认定价规则？", "PriceRuleEdit_0", "tmc-fbd-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBacks);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Only reacts to its own callback id. OK leaves the flag true.
        if (e.getCallBackId().equals(KEY_DEFAULTRULE)) {
            int result = e.getResult().getValue();
            if (result == MessageBoxResult.Cancel.getValue()) {
                // This change fires propertyChanged again, but the new value is false, so no
                // second prompt appears and no loop starts.
                getModel().setValue("defaultrule",false);
            }
        }
    }

    private void beforeF7ViewDetail(BeforeF7ViewDetailEvent event) {
        Object pkId = event.getPkId();
        BasedataEdit source = (BasedataEdit) event.getSource();
        String key = source.getKey();
        if ("forexquote".equals(key)) {
            // Cancels the default detail view so that only the form built below opens: the
            // selected quote in view status, in a new main tab.
            event.setCancel(true);
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("md_forexquote");
            billShowParameter.setPkId(pkId);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setStatus(OperationStatus.VIEW);
            getView().showForm(billShowParameter);
        }
    }

}
