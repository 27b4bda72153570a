/*
 * Form plugin for an investment template. It keeps visibility, required flags, defaults and
 * drop-down options in line with the profit type, rate type, currency rule, interest calculation
 * method and investment variety. afterBindData runs every rule once to set the starting state, and
 * propertyChanged reruns the matching rule when one of these fields changes. The rules share the
 * model and the basis and ratetype combo controls, so their order matters: the profit-type rule
 * may fill or clear intcalmethod, which decides whether the interest-method rule rebuilds the
 * basis options. Records reported as referenced switch to view status with delete and save hidden.
 */
package kd.tmc.fbd.formplugin.investmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbd.common.enums.CurrencyRuleEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.helper.IntcalMethodChgHelper;

/**
 * @description 投资模板页面表单插件
 *
 */
public class InvestModelEdit extends AbstractBasePlugIn {

    /**
     * Fields that apply only when profittype is not share: for other profit types they are
     * required, visible and defaulted, and for share they are optional, hidden and cleared.
     */
    private static final String[] EFFECTPROPS = {"intheadtailrule", "intcalmethod", "introundrule", "ratetype", "rateadjustmethod", "effectrule"};

    @Override
    public void afterBindData(EventObject e) {
        // The profit-type rule runs before the interest-method rule. For share it clears
        // intcalmethod, so intcalMethodChgEvt returns early and the share basis list stays.
        // Otherwise intcalmethod holds at least the totalcallint default, so that method's basis
        // list replaces the options. Passing false keeps the stored basis unless the primary key
        // is 0.
        super.afterBindData(e);

        // 利率类型变更事件，设置利率调整方式是否必录及重置天数是否可用
        this.interestTypeChgEvt();

        // 币种规则变更事件，设置币种是否必录
        this.currencyRuleChgEvt();

        // 损益类别变更事件，初始化控件状态
        this.profitTypeChgEvt();

        // 计息方式变更事件，初始化控件状态
        this.intcalMethodChgEvt(false);

        // 初始化利率类型
        this.initInterestTypeEnum();

        // intcalmethod is shown only while an investment variety is set.
        this.investvarietiesChgEvt();

    }

    @Override
    public void afterLoadData(EventObject e) {
        checkBaseDateRefrence();
    }

    /**
     * 检查数据被 引用时 UI设置
     */
    private void checkBaseDateRefrence() {
        DynamicObject investModel = this.getModel().getDataEntity();
        boolean refrenced = BaseDataRefrenceHelper.isRefrenced(this.getModel().getDataEntity().getDataEntityType().getName(), investModel.getPkValue()) ;
        if (refrenced){
            // 设置成 浏览态。
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            // Besides setting view status, the delete and save buttons are hidden, so neither is
            // offered for a referenced template.
            this.getView().setVisible(false, "bar_delete", "bar_save");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        switch (propName) {
            case "currencyrule": {
                this.currencyRuleChgEvt();
                break;
            }
            case "ratetype": {
                // 利率类型变更事件，设置利率调整方式是否必录及重置天数是否可用
                this.interestTypeChgEvt();
                break;
            }
            case "profittype": {
                this.profitTypeChgEvt();
                this.intcalMethodChgEvt(false);
                break;
            }
            case "intcalmethod": {
                this.intcalMethodChgEvt(true);
                break;
            }
            case "investvarieties": {
                // intcalmethod and basis are cleared without change events, so intcalMethodChgEvt
                // does not run and the old basis options stay until a method is picked. The
                // ratetype options are then rebuilt, because range is offered only for structured
                // varieties.
                TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), "intcalmethod", "basis");
                this.investvarietiesChgEvt();
                initInterestTypeEnum();
                break;
            }
            default:
            break;
        }
    }

    // 币种规则变更事件，设置币种是否必录
    private void currencyRuleChgEvt() {
        String currencyRule = (String) this.getModel().getValue("currencyrule");
        if (StringUtils.equals(CurrencyRuleEnum.ASSIGNCURRENCY.getValue(), currencyRule)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "currency");
        } else {
            // For any rule other than the assign-currency value, currency becomes optional and is
            // cleared, so a currency left from an earlier choice is not kept.
            TmcViewInputHelper.registerMustInput(this.getView(), false, "currency");
            this.getModel().setValue("currency", null);
        }
    }


    private void interestTypeChgEvt() {
        String interestType = (String) this.getModel().getValue("ratetype");
        // Only a float rate needs an adjustment method and reset days. For any other type,
        // including range or null, both are cleared: rateadjustmethod without a data-changed
        // event, rateresetdays through setValue.
        if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), interestType)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "rateadjustmethod");
            this.getView().setEnable(true, "rateresetdays");
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "rateadjustmethod");
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "rateadjustmethod", null);
            this.getView().setEnable(false, "rateresetdays");
            this.getModel().setValue("rateresetdays", null);
        }
    }

    // 损益类别变更事件，初始化控件状态
    private void profitTypeChgEvt() {
        IDataModel model = this.getModel();
        String profitType = (String) model.getValue("profittype");
        // isEffective is true only for share, and it turns every EFFECTPROPS field off; basis
        // stays required and visible in both cases.
        boolean isEffective = StringUtils.equals(profitType, "share");

        TmcViewInputHelper.registerMustInput(this.getView(), !isEffective, EFFECTPROPS);
        TmcViewInputHelper.registerMustInput(this.getView(), true, "basis");
        TmcViewInputHelper.registerVisibleStatus(this.getView(), EFFECTPROPS, !isEffective);
        TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[] {"rateresetdays"}, !isEffective);
        TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[] {"basis"}, true);
        if (isEffective) {
            for (String propName : EFFECTPROPS) {
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), propName, null);
            }
        } else {
            // Defaults are written only into empty fields, so values stored on an existing record
            // survive rebinding.
            this.setIfAbsent("basis", BasisEnum.Actual_actual.getValue());
            this.setIfAbsent("intheadtailrule", IntHTRuleEnum.headnotail.getValue());
            this.setIfAbsent("intcalmethod", IntCalMethodEnum.totalcallint.getValue());
            this.setIfAbsent("introundrule", RoundRuleEnum.rounded.getValue());
            this.setIfAbsent("ratetype", "fixed");
            this.setIfAbsent("effectrule", "iousintdate");
        }
        // 损益类别为share时，设置计算基准的可选枚举值
        if (isEffective) {
            // For share the basis options come from getShareBasisList. intcalmethod was just
            // cleared, so a later intcalMethodChgEvt returns early and does not replace this list.
            List<ComboItem> comboItems = IntcalMethodChgHelper.getComboItems(this.getShareBasisList());
            ComboEdit basis = getControl("basis");
            basis.setComboItems(comboItems);
        }
    }

    // 计息方式变更事件，初始化控件状态
    private void intcalMethodChgEvt(boolean isChgEvt){
        String intcalMethod = (String) this.getModel().getValue("intcalmethod");
        String billStatus = (String) this.getModel().getValue("status");

        ComboEdit basis = getControl("basis");
        // With no basis control or no interest method there is nothing to rebuild, so the current
        // options stay.
        if (basis == null || EmptyUtil.isEmpty(intcalMethod)) {
            return;
        }

        // The basis options depend on both the method and the record's status value.
        List<ComboItem> comboItems = IntcalMethodChgHelper.getBasisComboItem(intcalMethod,billStatus);
        basis.setComboItems(comboItems);

        // The first option becomes the basis when the method was just changed, or while binding a
        // record whose primary key is 0; e.g. binding with isChgEvt false and key 1001 leaves the
        // stored basis as it is.
        Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
        if(EmptyUtil.isNoEmpty(comboItems) && (isChgEvt || pkValue == 0)) {
            this.getModel().setValue("basis", comboItems.get(0).getValue());
        }

    }

    private void investvarietiesChgEvt(){
        // 投资品种是否有值
        boolean isNoEmpty = EmptyUtil.isNoEmpty(this.getModel().getValue("investvarieties"));
        TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[] {"intcalmethod"}, isNoEmpty);
    }

    private void setIfAbsent(String propName, Object value) {
        // Skips any field that already has a value and writes through setValWithoutDataChanged,
        // the same helper used to clear EFFECTPROPS.
        if (EmptyUtil.isEmpty(this.getModel().getValue(propName))) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), propName, value);
        }
    }

    // 初始化利率类型
    private void initInterestTypeEnum() {
        // 利率类型默认有固定、浮动
        List<ComboItem> comboItems = new ArrayList<>(8);
        ComboItem item1 = new ComboItem();
        item1.setValue(InterestTypeEnum.FIXED.getValue());
        item1.setCaption(new LocaleString(ResManager.loadKDString("固定收益", "InvestModelEdit_1", "tmc-fbd-formplugin", new Object[0])));
        comboItems.add(item1);
        ComboItem item2 = new ComboItem();
        item2.setValue(InterestTypeEnum.FLOAT.getValue());
        item2.setCaption(new LocaleString(ResManager.loadKDString("浮动收益", "InvestModelEdit_2", "tmc-fbd-formplugin", new Object[0])));
        comboItems.add(item2);
        // A missing variety is turned into an empty string, not null, before isStructure is asked;
        // only a structured type adds the range item.
        String investVar = Optional.ofNullable((DynamicObject) this.getModel().getValue("investvarieties")).map(r -> r.getString("investtype")).orElse("");
        if (InvestTypeEnum.isStructure(investVar)) {
            // 如果是结构性存款，则 利率类型下拉框 增加 区间收益
            ComboItem item3 = new ComboItem();
            item3.setValue(InterestTypeEnum.RANGE.getValue());
            item3.setCaption(new LocaleString(ResManager.loadKDString("区间收益", "InvestModelEdit_3", "tmc-fbd-formplugin", new Object[0])));
            comboItems.add(item3);
        }
        // The options are rebuilt from scratch on each call, so range is dropped again when the
        // variety changes to one that is not structured.
        ComboEdit rateType = getControl("ratetype");
        rateType.setComboItems(comboItems);
    }

    private List<BasisEnum> getShareBasisList(){
        // Fourteen day-count conventions offered for share, added in a fixed order; a new list is
        // built on each call.
        List<BasisEnum> basisList = new ArrayList<>(16);
        basisList.add(BasisEnum.Actual_actual);
        basisList.add(BasisEnum.SIA_30_360);
        basisList.add(BasisEnum.Actual_360);
        basisList.add(BasisEnum.Actual_365);
        basisList.add(BasisEnum.BMA_30_360);
        basisList.add(BasisEnum.ISDA_30_360);
        basisList.add(BasisEnum.European_30_360);
        basisList.add(BasisEnum.Japanese_Actual_365);
        basisList.add(BasisEnum.ICMA_Actual_actual);
        basisList.add(BasisEnum.ICMA_Actual_360);
        basisList.add(BasisEnum.ICMA_Actual_365);
        basisList.add(BasisEnum.ICMA_30_360);
        basisList.add(BasisEnum.ISDA_Actual_365);
        basisList.add(BasisEnum.BUS_252);
        return basisList;
    }

}
