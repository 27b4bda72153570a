/*
 * Form plugin for editing an attachment type tied to a chosen bill entity. Picking the entity
 * fills the "atoperatenode" multi-select with that entity's operations. It also resets the header
 * and entry conditions, and shows a notice when an enabled attachment type already exists for the
 * entity. The condition buttons open an expression editor. The editor's closed callback stores the
 * returned JSON in the "_tag" field and a shortened readable description in the visible field.
 * Duplicate numbers are warned about as they are typed.
 */
package kd.tmc.fbd.formplugin.attachment;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ExpressionType;

/**
 * 附件分类信息编辑页
 */
public class AttachmentTypeEdit extends AbstractFormPlugin {

    /**
     * Resource module passed to ResManager.loadKDString for this form's messages.
     */
    private static final String FORM_PLUGIN_MODULE = "tmc-fbd-formplugin";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys are handled in click: the two open the condition editor and "hide" closes the
        // notice panel.
        this.addClickListeners("condition", "atcondition", "hide");
    }

    @Override
    public void afterCopyData(EventObject e) {
        // A copy recomputes the notice and the operation choices for its entity, then drops only
        // the header's bill condition; entry rows keep theirs.
        super.afterCopyData(e);
        showNotifyIfExistBillEntity();
        initAttachOperateNodeMulCombo();
        // 清空单据过滤条件
        getModel().setValue("savecondition", null);
        getModel().setValue("savecondition_tag", null);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showNotifyIfExistBillEntity();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The duplicate-entity notice is hidden for records loaded from the database, even if an
        // enabled type exists.
        if(getModel().getDataEntity().getDataEntityState().getFromDatabase()){
            getView().setVisible(Boolean.FALSE, "notifyflexpanel");
        }
        // Combo items are not kept with the record, so they are rebuilt on every bind from the
        // current bill entity.
        initAttachOperateNodeMulCombo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change is read; its row index is used for the entry-row message.
        ChangeData changedata = e.getChangeSet()[0];
        Object newValue = changedata.getNewValue();
        int rowIndex = changedata.getRowIndex();
        IDataModel model = this.getModel();
        switch (propName) {
        case "billentity":
            // Clearing the entity leaves the existing conditions and entries in place.
            if(newValue == null){
                return;
            }
            // Conditions and entry rows refer to the previous entity's fields and operations, so
            // all of them are reset before the combo is rebuilt.
            model.setValue("condition", null);
            model.setValue("savecondition",null);
            model.setValue("savecondition_tag",null);
            model.deleteEntryData("entryentity");
            initAttachOperateNodeMulCombo();
            showNotifyIfExistBillEntity();
            break;
        case "number":
            if(EmptyUtil.isEmpty(newValue)){
                return;
            }
            // Only a tip is shown; the duplicate value stays in the field.
            boolean existNumber = validatedNumber();
            if(existNumber){
                this.getView().showTipNotification(
                        ResManager.loadKDString("“编码” 值 “%s” 已存在，请输入其他值。", "AttachmentTypeEdit_1", FORM_PLUGIN_MODULE, new Object[]{newValue}),
                        2000);
                return;
            }
            break;
        case "condition":
            // Clearing the description also clears the stored JSON so the two never disagree.
            if(EmptyUtil.isEmpty(newValue)){
                model.setValue("savecondition", null);
                model.setValue("savecondition_tag", null);
                return;
            }
            break;
        case "atcondition":
            if(EmptyUtil.isEmpty(newValue)){
                model.setValue("atsavecondition", null);
                model.setValue("atsavecondition_tag", null);
                return;
            }
            break;
        case "atoperatenode":
            if(newValue == null){
                return;
            }
            // Over 500 characters the selection is discarded. The message uses a 1-based row
            // number, so row index 2 is reported as row 3.
            if(((String)newValue).length() > 500){
                this.getView().showTipNotification(
                        ResManager.loadKDString("“附件分类信息”分录第%1$s行：“必传校验节点”后台数据库字段超长，请减少节点。",
                                "AttachmentTypeEdit_2", FORM_PLUGIN_MODULE, new Object[]{rowIndex + 1}));
                model.setValue("atoperatenode", null);
                return;
            }
            break;
        default:
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctr = (Control) evt.getSource();
        String key = ctr.getKey();
        switch (key) {
            case "condition":
                // The field key doubles as the callback id, which closedCallBack routes back to
                // the matching description field.
                openExpressionForm(key, "savecondition_tag", "savecondition_tag");
                break;
            case "atcondition":
                openExpressionForm(key, "atsavecondition_tag", "atsavecondition_tag");
                break;
            case "hide":
                this.getView().setVisible(Boolean.FALSE, "notifyflexpanel");
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        switch (actionId){
            case "savecondition_tag":
                dealCallbackOfCloseForm(evt, "condition", "savecondition_tag", this);
                break;
            case "atsavecondition_tag":
                dealCallbackOfCloseForm(evt, "atcondition", "atsavecondition_tag", this);
                break;
            default:
        }
    }

    /**
     * 处理条件表达式设置页面关闭时的回调值
     * @param evt
     * @param signCondiDesc 字段标识 存储条件描述得字段
     * @param signCondiSave 字段标识 存储保存getSaveCondition得字段
     * @param plugin 前端插件
     */
    private void dealCallbackOfCloseForm(ClosedCallBackEvent evt, String signCondiDesc, String signCondiSave, AbstractFormPlugin plugin) {
        IDataModel model = plugin.getView().getModel();
        // A null return value becomes a null condition and takes the blank branch.
        String condition = Optional.ofNullable(evt.getReturnData())
                .map(Objects::toString)
                .orElseGet(() -> null);
        if (StringUtils.isBlank(condition)) {
            // On cancel or empty return, the field is set to its own current value, so the stored
            // JSON and description are left unchanged.
            model.setValue(signCondiDesc, model.getValue(signCondiDesc));
        } else {
            // The raw JSON is stored as-is; it is parsed only to read the translated expression
            // for display.
            CRCondition filterObj = SerializationUtils.fromJsonString(condition, CRCondition.class);
            model.setValue(signCondiSave, condition);
            // 取前端表达式作为条件描述，最多展示100个字符
            String desp = "";
            // A whitespace-only expression leaves the description empty.
            if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                desp = filterObj.getExprTran();
            }
            // Example: a 150-character expression is cut to its first 100 characters.
            if(desp.length() > 100){
                desp = desp.substring(0, 100);
            }
            model.setValue(signCondiDesc, desp);
        }
    }

    /**
     * 初始化附件分类页面 附件操作节点选择项
     */
    private void initAttachOperateNodeMulCombo() {
        // With no bill entity the combo keeps whatever items it already had.
        DynamicObject sourceEntityType = (DynamicObject) this.getModel().getValue("billentity");
        if(EmptyUtil.isEmpty(sourceEntityType)){
            return ;
        }
        List<ComboItem> comboItems = new ArrayList<>(10);
        MulComboEdit comboEdit = this.getControl("atoperatenode");
        // 根据单据实体获取单据操作数据集合
        List<Map<String,Object>> opList = EntityMetadataCache.getDataEntityOperate(sourceEntityType.getString("number"));
        opList.forEach(op -> {
            ComboItem comboItem = new ComboItem();
            // {zh_CN=提交, en=Submit}
            Map<String, String> name = (Map<String, String>) op.get("name");
            // The caption is the name in the current language joined to the key, for example
            // "Submit - submit"; only the key is saved as the value.
            comboItem.setCaption(new LocaleString(name.get(Lang.get().toString()) + " - " + op.get("key")));
            comboItem.setValue((String) op.get("key"));
            comboItems.add(comboItem);
        });
        comboEdit.setComboItems(comboItems);
    }

    private void showNotifyIfExistBillEntity() {
        DynamicObject sourceEntityType = (DynamicObject) this.getModel().getValue("billentity");
        boolean exist = false;
        if(EmptyUtil.isNoEmpty(sourceEntityType)){
            // Any enabled attachment type on the same entity counts, including this record itself
            // once saved.
            exist = TmcDataServiceHelper.exists("fbd_attachmenttype", new QFilter[] {
                    new QFilter("billentity","=", sourceEntityType.getPkValue()),
                    new QFilter("enable", "=", "1")
            });
        }
        // The result sets visibility both ways, so a false result also hides a panel that was
        // shown earlier.
        this.getView().setVisible(exist, "notifyflexpanel");
    }

    /**
     * 校验是否存在相同编码
     * @return
     */
    private boolean validatedNumber(){
        String number = (String) this.getModel().getValue("number");
        // The record's own id is excluded, so saving an edited record never matches itself.
        return TmcDataServiceHelper.exists("fbd_attachmenttype", new QFilter[]{
                new QFilter("number","=", number),
                // 编辑态 排除自己
                new QFilter("id", "!=", this.getModel().getDataEntity().getPkValue())
        });
    }

    /**
     * 打开单据条件编辑器
     * @param clickKey
     * @param fieldSign
     * @param callbackId
     */
    public void openExpressionForm(String clickKey, String fieldSign, String callbackId){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String sourceBillId = Optional.ofNullable(dataEntity.getDynamicObject("billentity"))
                .map(o -> o.getString("number"))
                .orElse(null);
        // An error is shown and the editor is not opened until a bill entity is chosen.
        if(EmptyUtil.isEmpty(sourceBillId)){
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请选择单据名称。", "AttachmentTypeEdit_0", FORM_PLUGIN_MODULE, new Object[0])
            );
            return;
        }
        String conditionJson;
        // The entry condition is read from the currently selected entry row; the header condition
        // is read from the header.
        if (StringUtils.equals(clickKey, "atcondition")) {
            int index = getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject rowEntity = getModel().getEntryRowEntity("entryentity", index);
            conditionJson = rowEntity.getString(fieldSign);
        } else if (StringUtils.equals(clickKey, "condition")) {
            conditionJson = dataEntity.getString(fieldSign);
        } else {
            return;
        }
        // Builds the field tree of the source bill that the editor offers when composing the
        // condition.
        String fieldNode = ExpressionFromHelper.getSourceBillFieldNode(sourceBillId, fieldSign, ExpressionType.Condition, false, null, this);
        // The existing JSON is passed in so editing resumes from it; the callback id brings the
        // result back to closedCallBack.
        ExpressionFromHelper.openExpressionForm("fbd_apply_condition", sourceBillId, conditionJson, fieldNode, callbackId, this);
    }
}
