package kd.tmc.fbp.common.helper;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.util.ExpressionType;

/**
 * 条件表达式编辑界面的打开与回写
 */
public class ExpressionFromHelper {

    /** The field tree of a bill, as JSON: each field with its type, an entry with its own fields. */
    public static String getSourceBillFieldNode(String sourceBillId, String fieldSign, ExpressionType type, boolean flag,
                                                Object arg5, AbstractFormPlugin plugin) {
        return SerializationUtils.toJsonString(MetadataServiceHelper.getDataEntityType(sourceBillId).getFields());
    }

    /** Opens the editor modally with the bill, the stored JSON and the field tree; the callback id comes back on close. */
    public static void openExpressionForm(String formId, String sourceBillId, String conditionJson, String fieldNode,
                                          String callbackId, AbstractFormPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam("entitynumber", sourceBillId);
        showParameter.setCustomParam("conditionjson", conditionJson);
        showParameter.setCustomParam("fieldnode", fieldNode);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callbackId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        plugin.getView().showForm(showParameter);
    }

    /** Stores the editor's JSON in the save field and its text, at most 100 characters, in the description field. */
    public static void dealCallbackOfCloseForm(ClosedCallBackEvent evt, String descField, String saveField, AbstractFormPlugin plugin) {
        IDataModel model = plugin.getView().getModel();
        String condition = Optional.ofNullable(evt.getReturnData()).map(Objects::toString).orElse(null);
        if (StringUtils.isBlank(condition)) {
            return;
        }
        CRCondition filterObj = SerializationUtils.fromJsonString(condition, CRCondition.class);
        model.setValue(saveField, condition);
        String desp = StringUtils.isBlank(filterObj.getExprTran()) ? "" : filterObj.getExprTran();
        model.setValue(descField, desp.length() > 100 ? desp.substring(0, 100) : desp);
    }
}
