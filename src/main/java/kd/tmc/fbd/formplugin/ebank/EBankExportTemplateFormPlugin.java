/*
 * Drives an e-bank export template form whose conditions and value rules are built as expressions
 * against a chosen source bill type. Clicking a description field opens an expression editor,
 * either for the data filter or for the current row of the body, header or footer field grids. The
 * callback id equals the hidden tag field's key, and closedCallBack routes by that id to write the
 * result back into the matching description and tag pair. Property changes on a row's value type
 * or field type clear stale expression data and preset a placeholder description for fixed-value
 * serial-number or count fields.
 */
package kd.tmc.fbd.formplugin.ebank;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbd.common.enums.GetValueTypeEnum;
import kd.tmc.fbd.common.enums.ValueTypeEnum;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.util.ExpressionType;

public class EBankExportTemplateFormPlugin extends AbstractFormPlugin {

	@Override
	public void initialize() {
		super.initialize();
		// These four keys must match the keys tested in click, and each has a closedCallBack
		// branch under its tag name.
		this.addClickListeners("conditiondesc", "header_getvaluedesc", "getvaluedesc","footer_getvaluedesc");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctlSource = (Control) evt.getSource();
		String key = ctlSource.getKey();

		// Every expression is built against the fields of this source bill type, so it must be
		// chosen before any editor opens.
		DynamicObject dy = (DynamicObject) this.getModel().getValue("bizobject");

		boolean isOpenExpressionForm = false;
		String formId = null;
		String sourceBillId = null;
		String conditionJson = null;
		String fieldNode = null;
		String callbackId = null;

		
		// For the four description keys, shows an error and opens nothing when no source bill type
		// is set.
		if (null == dy && ("conditiondesc".equalsIgnoreCase(key) || "getvaluedesc".equalsIgnoreCase(key)
				||"header_getvaluedesc".equalsIgnoreCase(key)||"footer_getvaluedesc".equalsIgnoreCase(key))) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("请选择源单类型。", "EBankExportTemplateFormPlugin_0", "tmc-fbp-formplugin", new Object[0]));
			return;
		}

		
		if (null != dy && "conditiondesc".equalsIgnoreCase(key)) {
			// The data filter lives on the header, so its current expression comes from the header
			// tag field rather than a grid row.
			formId = "fbd_apply_condition";
			sourceBillId = dy.getString("number");
			conditionJson = (String) this.getModel().getValue("datafilter_tag");
			fieldNode = ExpressionFromHelper.getSourceBillFieldNode(sourceBillId, "datafilter_tag", ExpressionType.Condition, false, null,this);
			callbackId = "datafilter_tag";
			isOpenExpressionForm = true;
		} else if (null != dy && "getvaluedesc".equalsIgnoreCase(key)) {
			// Uses the grid's current row, which is the row whose description was clicked.
			int index = this.getModel().getEntryCurrentRowIndex("messagefieldentry");
			DynamicObject indexRow = this.getModel().getEntryRowEntity("messagefieldentry", index);
			// The editor form id depends on the row's value type; a type with no mapped form gives
			// a blank id, and the click then does nothing.
			formId = GetValueTypeEnum.getResKeyByValue(indexRow.getString("getvaluetype"));
			if(StringUtils.isBlank(formId)){
				return;
			}
			sourceBillId = dy.getString("number");
			// The row's saved expression is passed in so the editor opens on the existing rule.
			conditionJson = indexRow.getString("getvalue_tag");
			fieldNode = ExpressionFromHelper.getSourceBillFieldNode(sourceBillId, "getvalue_tag", ExpressionType.Condition, false, null,this);
			// This id comes back as the action id in closedCallBack and selects where the result
			// is written.
			callbackId = "getvalue_tag";
			isOpenExpressionForm = true;
		}else if (null != dy && "header_getvaluedesc".equalsIgnoreCase(key)) {
			// Header and footer grids repeat the body-row flow with their own prefixed field keys
			// and callback ids.
			int index = this.getModel().getEntryCurrentRowIndex("header_messagefieldentry");
			DynamicObject indexRow = this.getModel().getEntryRowEntity("header_messagefieldentry", index);
			formId = GetValueTypeEnum.getResKeyByValue(indexRow.getString("header_getvaluetype"));
			if(StringUtils.isBlank(formId)){
				return;
			}
			sourceBillId = dy.getString("number");
			conditionJson = indexRow.getString("header_getvalue_tag");
			fieldNode = ExpressionFromHelper.getSourceBillFieldNode(sourceBillId, "header_getvalue_tag", ExpressionType.Condition, false, null,this);
			callbackId = "header_getvalue_tag";
			isOpenExpressionForm = true;
		}else if (null != dy && "footer_getvaluedesc".equalsIgnoreCase(key)) {
			int index = this.getModel().getEntryCurrentRowIndex("footer_messagefieldentry");
			DynamicObject indexRow = this.getModel().getEntryRowEntity("footer_messagefieldentry", index);
			formId = GetValueTypeEnum.getResKeyByValue(indexRow.getString("footer_getvaluetype"));
			if(StringUtils.isBlank(formId)){
				return;
			}
			sourceBillId = dy.getString("number");
			conditionJson = indexRow.getString("footer_getvalue_tag");
			fieldNode = ExpressionFromHelper.getSourceBillFieldNode(sourceBillId, "footer_getvalue_tag", ExpressionType.Condition, false, null,this);
			callbackId = "footer_getvalue_tag";
			isOpenExpressionForm = true;
		}
		// The flag is set only by a matched branch, so clicks on other controls fall through
		// without opening anything.
		if (isOpenExpressionForm) {
			ExpressionFromHelper.openExpressionForm(formId, sourceBillId, conditionJson, fieldNode, callbackId, this);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent ccbe) {
		super.closedCallBack(ccbe);
		// Each action id writes back to the description and tag fields named after it; an unknown
		// id is ignored.
		if ("datafilter_tag".equalsIgnoreCase(ccbe.getActionId())) {
			ExpressionFromHelper.dealCallbackOfCloseForm(ccbe, "conditiondesc", "datafilter_tag", this);
		}else if ("getvalue_tag".equalsIgnoreCase(ccbe.getActionId())) {
			ExpressionFromHelper.dealCallbackOfCloseForm(ccbe, "getvaluedesc", "getvalue_tag", this);
		}else if ("header_getvalue_tag".equalsIgnoreCase(ccbe.getActionId())) {
			ExpressionFromHelper.dealCallbackOfCloseForm(ccbe, "header_getvaluedesc", "header_getvalue_tag", this);
		}else if ("footer_getvalue_tag".equalsIgnoreCase(ccbe.getActionId())) {
			ExpressionFromHelper.dealCallbackOfCloseForm(ccbe, "footer_getvaluedesc", "footer_getvalue_tag", this);
		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName(); // 字段名
		ChangeData[] changeData = e.getChangeSet();
		// Only the first change entry is used, for both the new value and the row index applied by
		// every case below.
		Object newValue = changeData[0].getNewValue();
		int index = changeData[0].getRowIndex();

		switch (propName) {
		case "getvaluetype":
			// A new value type invalidates the stored expression and its description, so both are
			// cleared before any preset is written.
			this.getModel().setValue("getvalue_tag", null, index);
			this.getModel().setValue("getvaluedesc", null, index);
			
			//选择固定值类型 
			Object fieldType=this.getModel().getValue("fieldtype",index);
			// Example: picking the fixed-value type on a row whose field type is serial number
			// writes the literal "{serialnum}" as its description; any other field type leaves it
			// empty.
			if(GetValueTypeEnum.FIXED_VALUE.getValue().equals(newValue)&&ValueTypeEnum.TP_SERIALNUM.getValue().equals(fieldType)){
				this.getModel().setValue("getvaluedesc","{serialnum}", index);
			}
			break;
		case "header_getvaluetype":
			this.getModel().setValue("header_getvalue_tag", null, index);
			this.getModel().setValue("header_getvaluedesc", null, index);
			
			//选择固定值类型 
			Object headerfieldType=this.getModel().getValue("header_fieldtype",index);
			// Header and footer rows check for the count field type and use the "{count}"
			// placeholder instead.
			if(GetValueTypeEnum.FIXED_VALUE.getValue().equals(newValue)&&ValueTypeEnum.TP_COUNT.getValue().equals(headerfieldType)){
				this.getModel().setValue("header_getvaluedesc","{count}", index);
			}
			break;
		case "footer_getvaluetype":
			this.getModel().setValue("footer_getvalue_tag", null, index);
			this.getModel().setValue("footer_getvaluedesc", null, index);
			
			//选择固定值类型 
			Object footerfieldType=this.getModel().getValue("footer_fieldtype",index);
			if(GetValueTypeEnum.FIXED_VALUE.getValue().equals(newValue)&&ValueTypeEnum.TP_COUNT.getValue().equals(footerfieldType)){
				this.getModel().setValue("footer_getvaluedesc","{count}", index);
			}
			break;
		case "fieldtype":
			
			Object valueType=this.getModel().getValue("getvaluetype",index);
			
			// A new field type clears the row's length, then the same preset rule as the
			// value-type case applies from the other direction.
			this.getModel().setValue("length", null, index);
			//选择固定值类型 
			if(GetValueTypeEnum.FIXED_VALUE.getValue().equals(valueType)&&ValueTypeEnum.TP_SERIALNUM.getValue().equals(newValue)){
				this.getModel().setValue("getvaluedesc","{serialnum}", index);
			}
			break;
		case "footer_fieldtype":
			
			Object footerValueType=this.getModel().getValue("footer_getvaluetype",index);
			
			// Clears the footer length, then presets the count placeholder when the row already
			// has the fixed-value type.
			this.getModel().setValue("footer_length", null, index);
			//选择固定值类型 
			if(GetValueTypeEnum.FIXED_VALUE.getValue().equals(footerValueType)&&ValueTypeEnum.TP_COUNT.getValue().equals(newValue)){
				this.getModel().setValue("footer_getvaluedesc","{count}", index);
			}
			break;
		case "header_fieldtype":
			
			Object headerValueType=this.getModel().getValue("header_getvaluetype",index);
			
			// Mirrors the footer case for the header grid, with its own length field and count
			// placeholder.
			this.getModel().setValue("header_length", null, index);
			//选择固定值类型 
			if(GetValueTypeEnum.FIXED_VALUE.getValue().equals(headerValueType)&&ValueTypeEnum.TP_COUNT.getValue().equals(newValue)){
				this.getModel().setValue("header_getvaluedesc","{count}", index);
			}
			break;
		default:
			break;
		}

	}

}
