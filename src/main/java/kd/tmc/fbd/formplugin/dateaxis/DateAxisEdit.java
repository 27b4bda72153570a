/*
 * Validates the term strings typed into a date-axis form and rejects repeated axis points. A
 * changed header "period", or a changed "point" on the current "entrys" row, is checked with
 * TermUtils.isRightFormat and blanked when it is rejected. beforeFieldPostBack stops a point value
 * that already appears in any row from reaching the model at all.
 */
package kd.tmc.fbd.formplugin.dateaxis;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TermUtils;

// 账期数轴维护
public class DateAxisEdit extends AbstractFormPlugin {

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		String key = e.getProperty().getName();
		switch (key) {
		case "period": {
			String period = (String) this.getModel().getValue("period");
			if(EmptyUtil.isNoEmpty(period)) {
				boolean result = TermUtils.isRightFormat(this.getModel(), this.getView(), period);
				if(!result) {
					// Clears the value without raising a new property-changed event, so this
					// handler does not run again for the blanked value.
					TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "period", "");
				}
			}
			break;
		}
		case "point": {
			int rowIndex = this.getModel().getEntryCurrentRowIndex("entrys");
			String point = (String) this.getModel().getValue("point", rowIndex);
			if(EmptyUtil.isNoEmpty(point)) {
				boolean result = TermUtils.isRightFormat(this.getModel(), this.getView(), point);
				if(!result) {
					// If plain setValue re-enters this handler, the empty value fails the check
					// above and the call ends there.
					this.getModel().setValue("point", "", rowIndex);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		Control source = (Control) e.getSource();
		String key = source.getKey();
		if ("point".equals(key)) {
			String v = (String) e.getValue();
			// Example: with rows holding "30" and "60", posting "60" matches a row, so the edit is
			// cancelled and the field is redrawn from the model's current row.
			if (EmptyUtil.isNoEmpty(v) && this.getModel().getEntryEntity("entrys").stream().filter(row -> v.equals(row.getString("point")))
					.count() > 0) {
				// 已存在
				e.setCancel(true);
				this.getView().showTipNotification(ResManager.loadKDString("%s已存在。", "DateAxisEdit_0", "tmc-fbd-formplugin", v));
				this.getView().updateView(key, this.getModel().getEntryCurrentRowIndex("entrys"));
			}
		}
	}

}
