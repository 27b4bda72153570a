/*
 * Checks the fbd_investvarieties form. The parent picker needs an investment source first and
 * lists only varieties with the same source and type. A changed source clears the parent, and a
 * variety used by an investment model has its type locked.
 */
package kd.tmc.fbd.formplugin.investvarieties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.Host;

class InvestVarietiesEditTest {

    @BeforeEach
    void data() {
        // Only variety 1 matches source a and type t: 2 differs in type and 3 in source. Model 9
        // uses variety 1.
        Host.data("{\"fbd_investvarieties\": [{\"id\": 1, \"investsource\": \"a\", \"investtype\": \"t\"},"
                + " {\"id\": 2, \"investsource\": \"a\", \"investtype\": \"u\"}, {\"id\": 3, \"investsource\": \"b\", \"investtype\": \"t\"}],"
                + "\"fbd_investmodel\": [{\"id\": 9, \"investvarieties\": {\"id\": 1, \"$entity\": \"fbd_investvarieties\"}}]}");
    }

    @Test
    void parentPickerKeepsToSameSourceAndType() {
        FormView view = Host.form("fbd_investvarieties");
        // With no source the picker shows a tip and opens no list.
        view.openF7("parent", 0);
        assertEquals(List.of("tip: 请先选择“投资来源”。"), view.notifications);
        assertEquals(List.of(), view.shownForms);

        view.typeValue("investsource", "a");
        view.typeValue("investtype", "t");
        List<QFilter> filters = view.openF7("parent", 0).getListFilterParameter().getQFilters();
        assertEquals(List.of(1L), DataStore.find("fbd_investvarieties", filters.toArray(new QFilter[0])).stream()
                .map(r -> r.getPkValue()).collect(Collectors.toList()));
        assertEquals(1, view.shownForms.size());

        view.typeValue("parent", "1");
        // The new source no longer matches parent 1, so the parent is cleared.
        view.typeValue("investsource", "b");
        assertNull(view.getModel().getValue("parent"));
    }

    @Test
    void referencedVarietyLocksInvestType() {
        // Variety 2 is unused, so its type's enabled state is never set and reads null.
        assertEquals(false, Host.form("fbd_investvarieties", 1L, OperationStatus.EDIT).enabled.get("investtype"));
        assertNull(Host.form("fbd_investvarieties", 2L, OperationStatus.EDIT).enabled.get("investtype"));
    }
}
