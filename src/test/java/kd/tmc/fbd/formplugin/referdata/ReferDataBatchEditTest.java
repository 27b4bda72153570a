/*
 * Tests the tbd_referrate_batch form. Opened plainly, its entry is empty. A referrateid custom
 * parameter seeds one row for that rate, with its description, today's date, datasource hand and a
 * fresh modify time. Changing the row's rate copies the new rate's description, and clearing the
 * rate clears it.
 */
package kd.tmc.fbd.formplugin.referdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.tmc.Host;

class ReferDataBatchEditTest {

    @Test
    void referrateIdStartsOneRowAndRateChangesCopyDescription() {
        Host.data("""
                {"tbd_referrate":[{"id":55,"description":"Libor"},{"id":56,"description":"Shibor"}]}""");
        assertEquals(0, Host.form("tbd_referrate_batch").getModel().getEntryRowCount("entryentity"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tbd_referrate_batch");
        parameter.setCustomParam("referrateid", "55");
        // The id goes in as the string "55", yet the row's referrate must end up with the long key
        // 55.
        FormView view = FormView.open(parameter);
        IDataModel model = view.getModel();
        assertEquals(1, model.getEntryRowCount("entryentity"));
        DynamicObject row = model.getEntryRowEntity("entryentity", 0);
        assertEquals(55L, row.getDynamicObject("referrate").getPkValue());
        assertEquals("Libor", row.get("description"));
        // bizdate must read as today at 00:00:00, so the row holds a date with no time of day.
        assertEquals(LocalDate.now() + " 00:00:00", String.format("%tF %<tT", row.get("bizdate")));
        assertEquals("hand", row.get("datasource"));
        // modifytime must fall within the last 60 seconds, which leaves room for a slow run.
        assertTrue(System.currentTimeMillis() - ((Date) row.get("modifytime")).getTime() < 60000);

        view.typeValue("referrate", 0, "56");
        assertEquals("Shibor", model.getValue("description", 0));
        view.typeValue("referrate", 0, "");
        assertNull(model.getValue("description", 0));
    }
}
