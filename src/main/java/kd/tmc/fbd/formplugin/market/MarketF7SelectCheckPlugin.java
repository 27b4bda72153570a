/*
 * When the list is opened with the FBD_FEESCHEME_CURR_VALIDATE custom parameter, pressing OK is
 * checked before it runs. registerListener hooks the OK button, and beforeClick loads the selected
 * market records, gathers their currency ids and cancels the click if more than one currency
 * appears.
 */
package kd.tmc.fbd.formplugin.market;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 从费用计划中传递过来数据到市场信息界面时，所选的数据币种必须一致，否则不允许操作。
 */
public class MarketF7SelectCheckPlugin extends AbstractFormPlugin implements ListRowClickListener {

	@Override
	public void registerListener(EventObject e) {
		// Without this registration, beforeClick would not run for the OK button.
		addClickListeners("btnok");
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Button source = (Button) evt.getSource();
		String key = source.getKey();
		ListView listView = (ListView) source.getView();
		ListSelectedRowCollection selectedRows = listView.getSelectedRows();
		FormShowParameter formShowParameter = listView.getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();

		// Every condition must hold; with no rows selected or no parameter set, the click goes
		// through unchecked.
		if ("btnok".equals(key) && EmptyUtil.isNoEmpty(selectedRows) &&
				EmptyUtil.isNoEmpty(customParams) && EmptyUtil.isNoEmpty(customParams.get("FBD_FEESCHEME_CURR_VALIDATE"))) {

			Map<Object, DynamicObject> marketInfos = BusinessDataServiceHelper.loadFromCache(selectedRows.getPrimaryKeyValues(), MetadataServiceHelper.getDataEntityType("tbd_marketinfo"));
			// A set drops duplicates, so rows with currency ids 1, 1 and 2 give {1, 2}, size 2,
			// which fails the check.
			Set<Long> currs = marketInfos.values().stream().map(o -> o.getDynamicObject("currency").getLong("id")).collect(Collectors.toSet());

			if (EmptyUtil.isNoEmpty(currs) && currs.size() > 1) {
				this.getView().showTipNotification(ResManager.loadKDString("所选市场的币种必须一致，请重新选择。", "MarketF7SelectCheckPlugin_0", "tmc-fbd-formplugin", new Object[0]));
				// Cancelling the event stops the OK action, so the selection is not returned.
				evt.setCancel(true);

			}
		}
	}
}
