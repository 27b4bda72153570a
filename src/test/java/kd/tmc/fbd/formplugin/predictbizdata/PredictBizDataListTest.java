/*
 * Checks the fbd_predictbizdata list: its first filter column, org.id, starts with no default, and
 * the OK button's visibility follows the okBtnVisible custom parameter.
 */
package kd.tmc.fbd.formplugin.predictbizdata;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tmc.Host;

class PredictBizDataListTest {

    @Test
    void orgFilterHasNoDefaultAndOkButtonFollowsParameter() {
        Host.data("{}");
        ListView list = Host.list("fbd_predictbizdata");
        assertEquals("org.id", list.filterColumns.get(0).getFieldName());
        assertNull(list.filterColumns.get(0).getDefaultValue());
        // With no okBtnVisible parameter, no visibility is set for btnok at all, so the map holds
        // null rather than true.
        assertNull(list.visible.get("btnok"));

        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId("fbd_predictbizdata");
        p.setCustomParam("okBtnVisible", false);
        assertFalse(FormView.open(p).visible.get("btnok"));
    }
}
