/*
 * Keeps one default-settings record per entity type and guards two entry grids against repeats. A
 * new form loads an existing record of the same type if one exists. F7 pickers for "market" and
 * "tradetype" get list filters before they open. Property changes undo a trade type already used
 * on another "entrys" row, or clear a currency already used on another "subentrys" row.
 */
package kd.tmc.fbd.formplugin.defaultset;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class DefaultSetEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Both pickers route to this class's beforeF7Select, which tells them apart by field name.
		BasedataEdit market = this.getView().getControl("market");
		market.addBeforeF7SelectListener(this);
		BasedataEdit tradetype = this.getView().getControl("tradetype");
		tradetype.addBeforeF7SelectListener(this);
	}
	
	@Override
	public void afterCreateNewData(EventObject e){
		super.afterCreateNewData(e);
		
		// The empty filter array matches any record, so whichever record comes back is taken as
		// the stored defaults.
		DynamicObject defaults = BusinessDataServiceHelper.loadSingleFromCache(this.getModel().getDataEntityType().getName(),
				"id", new QFilter[0]);
		if(EmptyUtil.isNoEmpty(defaults)) {
			IBillModel model = (IBillModel) this.getModel();
	        // Replaces the blank new data with the stored record, so saving updates it instead of
	        // adding another.
	        model.load(defaults.getPkValue());
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt){
		String fieldKey = evt.getProperty().getName();
		if (StringUtils.equals(fieldKey, "market")) {
			// Reads the currency on the same row as the market being picked; with no currency set,
			// no filter is applied and all markets are listed.
			DynamicObject currency = (DynamicObject) this.getModel().getValue("currency",evt.getRow());
			if(EmptyUtil.isNoEmpty(currency)){
				QFilter qFilter = new QFilter("currency.id", "=", currency.getLong("id"));
				ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
				showParameter.getListFilterParameter().setFilter(qFilter);
			}
		}else if (StringUtils.equals(fieldKey, "tradetype")) {
			// Hides trade types whose long number contains the given text.
			QFilter qFilter = new QFilter("longnumber", "not like", "%bIZOPEN%");
			ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
			showParameter.getListFilterParameter().setFilter(qFilter);
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e){
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		switch (key) {
		case "tradetype": {
			// Only the first change is read; its row index identifies which entrys row to skip
			// when comparing against the others.
			int index = e.getChangeSet()[0].getRowIndex();
			DynamicObject newTradeType = (DynamicObject)e.getChangeSet()[0].getNewValue();
			
			if(newTradeType!=null) {
				DynamicObjectCollection coll = this.getModel().getEntryEntity("entrys");
				for (int i = 0; i < coll.size(); i++) {
					// Rows are compared by id, skipping the row being edited. Example: with rows
					// holding trade types of id 1 and 2, choosing id 1 on row 1 matches row 0, so
					// the tip shows and row 1 goes back to id 2.
					if (i != index && coll.get(i).getDynamicObject("tradetype")!=null
							&& coll.get(i).getDynamicObject("tradetype").getLong("id") == newTradeType.getLong("id")) {
						this.getView().showTipNotification(
								ResManager.loadKDString("%s设置重复。", "DefaultSetEdit_0", "tmc-fbd-formplugin", newTradeType.getString("name")));
						TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "tradetype", e.getChangeSet()[0].getOldValue(), index);
						this.getView().updateView("tradetype", index);
					}
				}
			}else {
				// Clearing the field also restores the previous value, so a set trade type cannot
				// be emptied through this field.
				this.getModel().setValue("tradetype", e.getChangeSet()[0].getOldValue(), index);
			}
			
			break;
		}
		case "currency": {
			int index = e.getChangeSet()[0].getRowIndex();
			DynamicObject newCurrency = (DynamicObject)e.getChangeSet()[0].getNewValue();
			
			if(newCurrency!=null) {
				DynamicObjectCollection coll = (DynamicObjectCollection) this.getModel().getValue("subentrys");
				for (int i = 0; i < coll.size(); i++) {
					if (i != index && coll.get(i).getDynamicObject("currency")!=null
							&& coll.get(i).getDynamicObject("currency").getLong("id") == newCurrency.getLong("id")) {
						this.getView().showTipNotification(
								ResManager.loadKDString("%s设置重复。", "DefaultSetEdit_0", "tmc-fbd-formplugin", newCurrency.getString("number")));
						// Unlike a trade type, a repeated currency is cleared rather than restored
						// to its old value.
						this.getModel().setValue("currency", null, index);
					}
				}
			}
			break;
		}
		default:break;
		}
	}
}
