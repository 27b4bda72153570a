/*
 * Drives the fbd_dateaxis form through the test Host to check how typed terms are validated. Terms
 * built from year, month and day units, alone or combined, stay as typed. Malformed terms are
 * blanked and raise a tip. A point that another entry row already holds is refused.
 */
package kd.tmc.fbd.formplugin.dateaxis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import kd.tmc.Host;

class DateAxisEditTest {

    /**
     * The format tip as the host records it, with its level prefix; one is expected for the header
     * field and one for the row field.
     */
    private static final String BAD = "tip: 期限格式不正确，请按年(y)、月(m)、日(d)录入，如1y6m、30d。";

    @Test
    void malformedTermsAreBlankedAndWellFormedOnesStay() {
        Host.data("{}");
        FormView view = Host.form("fbd_dateaxis");
        view.getModel().createNewEntryRow("entrys");
        for (String term : List.of("1y", "6m", "30d", "1y6m")) {
            view.typeValue("period", term);
            view.typeValue("point", 0, term);
            assertEquals(term, view.getModel().getValue("period"));
            assertEquals(term, view.getModel().getValue("point", 0));
        }
        assertEquals(List.of(), view.notifications);
        view.typeValue("period", "6x");
        assertEquals("", view.getModel().getValue("period"));
        assertEquals(List.of("period"), view.updatedViews);
        view.typeValue("point", 0, "m6");
        assertEquals("", view.getModel().getValue("point", 0));
        assertEquals(List.of(BAD, BAD), view.notifications);
    }

    @Test
    void pointHeldByARowIsRefused() {
        Host.data("{}");
        FormView view = Host.form("fbd_dateaxis");
        view.getModel().createNewEntryRow("entrys");
        view.getModel().createNewEntryRow("entrys");
        view.typeValue("point", 0, "30d");
        view.typeValue("point", 1, "30d");
        // A repeated point is left null and the row cell is redrawn, while a malformed term
        // becomes the empty string.
        assertNull(view.getModel().getValue("point", 1));
        assertEquals(List.of("tip: 30d已存在。"), view.notifications);
        assertEquals(List.of("point[1]"), view.updatedViews);
    }
}
