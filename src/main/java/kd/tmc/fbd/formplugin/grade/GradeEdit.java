/*
 * Form plugin that fills a grade record's rating scale fields from one entry of a tbd_ratingscale
 * record. Clicking the ratingscale field opens a tbd_ratingscale list. The close callback passes
 * the first selected entry's key to setRatingScaleInfoByEntryId, which copies that entry's grade,
 * id and description into ratingscale, ratingscaleid and ratingscaledesc. After binding, the
 * stored ratingscaleid is resolved the same way to refresh the display. Changing ratingagency
 * clears all three fields, so a scale chosen under another agency does not remain.
 */
package kd.tmc.fbd.formplugin.grade;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class GradeEdit extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"ratingscale"});
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Object source = e.getSource();

        if(source instanceof FieldEdit){
            FieldEdit eEdit = (FieldEdit) source;
            if(eEdit.getKey().equals("ratingscale")){
                ListShowParameter showParameter = (ListShowParameter) ShowFormHelper.createShowListForm("tbd_ratingscale",Boolean.FALSE);
                showParameter.setCustomParam("ismergerows", Boolean.FALSE);
                // This action id must match the one checked in closedCallBack, or the returned
                // selection is ignored.
                showParameter.setCloseCallBack(new CloseCallBack(this,"setRatingScale"));
                // The list always shows only scales with enable = 1; when a rating agency is set,
                // it is also limited to that agency's scales by primary key.
                DynamicObject ratingagency =(DynamicObject) this.getModel().getValue("ratingagency");
                if(EmptyUtil.isNoEmpty(ratingagency)){
                    QFilter qFilter=new QFilter("ratingagency.id","=",ratingagency.getPkValue());
                    QFilter qFilter_enable = new QFilter("enable", "=", "1");
                    showParameter.getListFilterParameter().setFilter(qFilter.and(qFilter_enable));
                }else{
                    QFilter qFilter_enable = new QFilter("enable", "=", "1");
                    showParameter.getListFilterParameter().setFilter(qFilter_enable);
                }
                this.getView().showForm(showParameter);
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object ratingscaleid = this.getModel().getValue("ratingscaleid");
        setRatingScaleInfoByEntryId(ratingscaleid);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String action= event.getActionId();
        if (StringUtils.equals(action, "setRatingScale")){
            // An empty return, such as a closed list with nothing picked, is skipped. Only the
            // first selected row is used, and its entry key identifies the scale line rather than
            // the header key.
            ListSelectedRowCollection selectedRowCol = (ListSelectedRowCollection) event.getReturnData();
            if (EmptyUtil.isNoEmpty(selectedRowCol)) {
                ListSelectedRow selectedRow = selectedRowCol.get(0);
                Object entryId = selectedRow.getEntryPrimaryKeyValue();
                setRatingScaleInfoByEntryId(entryId);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key=e.getProperty().getName();
        switch (key){
            case "ratingagency"://评级机构
                // Any agency change drops the chosen scale, because the picker filter depends on
                // the agency.
                this.getModel().setValue("ratingscale",null);
                this.getModel().setValue("ratingscaleid",null);
                this.getModel().setValue("ratingscaledesc",null);
        }

    }

    protected void setRatingScaleInfoByEntryId(Object entryId){
        // A null or empty id, such as a record with no scale chosen yet, leaves the fields
        // untouched.
        if(EmptyUtil.isEmpty(entryId)){
            return;
        }
        // The id is turned into a Long through its string form, so a non-numeric value throws. The
        // filter finds the header that owns the entry. The loop then matches the entry by
        // comparing keys as strings, so a Long key equals the same number held in another type. If
        // no scale holds the entry or no entry matches, no field is changed.
        QFilter qFilter=new QFilter("entrys.id","=",Long.valueOf(entryId.toString()));
        DynamicObject data= BusinessDataServiceHelper.loadSingleFromCache("tbd_ratingscale","entrys.grade,entrys.desc",qFilter.toArray());
        if(data == null){
            return;
        }
        DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
        for(int i = 0; i <entrys.size(); i++){
            DynamicObject entry = entrys.get(i);
            if(entry.getPkValue().toString().equals(entryId.toString())){
                this.getModel().setValue("ratingscale",entry.get("grade"));
                this.getModel().setValue("ratingscaleid",entry.getPkValue());
                this.getModel().setValue("ratingscaledesc",entry.get("desc"));
                break;
            }
        }
    }
}
