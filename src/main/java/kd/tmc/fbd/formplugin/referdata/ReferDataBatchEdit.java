/*
 * Batch maintenance form for reference-data entry rows. When opened with a referrateid custom
 * parameter, afterCreateNewData replaces the entry grid with one pre-filled row for that reference
 * rate. Whenever a row's referrate changes later, propertyChanged copies the rate's description
 * into that same row.
 */
package kd.tmc.fbd.formplugin.referdata;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 参考数据维护-批量操作界面插件
 */
public class ReferDataBatchEdit extends AbstractFormPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        if (StringUtils.equals(e.getProperty().getName(), "referrate")) {
            // Only the first change-set element is read, and its row index decides which row's
            // description is written.
            DynamicObject referrate = (DynamicObject) e.getChangeSet()[0].getNewValue();
            // Clearing the rate writes a null description rather than keeping the old text.
            String description = EmptyUtil.isEmpty(referrate)? null:referrate.getString("description");
            model.setValue("description", description, e.getChangeSet()[0].getRowIndex());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String,Object> paraMap = showParameter.getCustomParams();
        Object referrateid = paraMap.get("referrateid");
        if (EmptyUtil.isNoEmpty(referrateid)) {
            // The parameter must be a String holding a decimal id. Another type fails the cast,
            // and non-numeric text fails parseLong.
            DynamicObject referrate = TmcDataServiceHelper.loadSingleFromCache("tbd_referrate",new QFilter[]{new QFilter("id","=",Long.parseLong((String)referrateid))});
            if (EmptyUtil.isEmpty(referrate))
                return;
            // Existing rows are cleared first so that the form starts with exactly one row.
            this.getModel().deleteEntryData("entryentity");
            DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
            DynamicObject row = entry.addNew();
            row.set("referrate",referrate);
            // The description is copied here together with the rate, matching what propertyChanged
            // does for later edits.
            row.set("description",referrate.getString("description"));
            // bizdate gets the truncated current date, while modifytime keeps the full current
            // timestamp.
            row.set("bizdate", DateUtils.truncateDate(new Date()));
            row.set("datasource","hand");
            row.set("modifytime",new Date());
        }
    }
}
