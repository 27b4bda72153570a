package kd.tmc.fbp.common.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class TmcBusinessBaseHelper {

    /** The application code of a bill form id, the part before the first "_": gm for gm_feebill. */
    public static String getDefaultBizType(String billFormId) {
        return billFormId == null ? null : billFormId.split("_")[0];
    }

    /** Enabled trade types of the form's application. */
    public static QFilter getTradeTypeFilter(IFormView view) {
        return new QFilter("enable", "=", "1")
                .and(new QFilter("bizapp", "=", getDefaultBizType(view.getFormShowParameter().getFormId())));
    }
}
