/*
 * Checks the fbd_defaultset form against seeded currencies, markets and trade types. A saved
 * record is loaded again when the form is reopened without a pk. The market and trade-type pickers
 * are filtered. Repeated values across entry rows are rejected: trade types are reverted and
 * currencies are cleared.
 */
package kd.tmc.fbd.formplugin.defaultset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.Host;

class DefaultSetEditTest {

    @BeforeEach
    void data() {
        // Trade type 22 has no name and a longnumber unlike the others; the picker test expects
        // only 20 and 21 to be listed.
        Host.data("{\"bd_currency\": [{\"id\": 1, \"number\": \"CNY\"}, {\"id\": 2, \"number\": \"USD\"}],"
                + "\"tbd_marketinfo\": [{\"id\": 10, \"currency\": {\"id\": 1, \"$entity\": \"bd_currency\"}},"
                + " {\"id\": 11, \"currency\": {\"id\": 2, \"$entity\": \"bd_currency\"}}],"
                + "\"bd_tradetype\": [{\"id\": 20, \"name\": \"Loan\", \"longnumber\": \"loan\"},"
                + " {\"id\": 21, \"name\": \"Bond\", \"longnumber\": \"bond\"}, {\"id\": 22, \"longnumber\": \"a.bIZOPEN.b\"}]}");
    }

    /**
     * Runs the filter a picker was opened with against the store and returns the matching primary
     * keys in store order, so assertions compare plain id lists.
     */
    private static List<Object> ids(String entity, QFilter filter) {
        return DataStore.find(entity, new QFilter[]{filter}).stream().map(DynamicObject::getPkValue).toList();
    }

    /**
     * Reads a base-data cell of an entry row as its primary key, or null when the cell is empty,
     * so results compare directly with seeded ids.
     */
    private static Object id(IDataModel model, String key, int row) {
        DynamicObject value = (DynamicObject) model.getValue(key, row);
        return value == null ? null : value.getPkValue();
    }

    @Test
    void newFormShowsStoredDefaults() {
        FormView view = Host.form("fbd_defaultset");
        // Before any save the form's entity has pk 0; after save, a form opened with no pk must
        // load that same record, with trade type 20 on row 0.
        assertEquals(0L, view.getModel().getDataEntity().getPkValue());
        view.getModel().createNewEntryRow("entrys");
        view.typeValue("tradetype", 0, "20");
        view.invokeOperation("save");
        IDataModel model = Host.form("fbd_defaultset").getModel();
        assertEquals(view.getModel().getDataEntity().getPkValue(), model.getDataEntity().getPkValue());
        assertEquals(20L, id(model, "tradetype", 0));
    }

    @Test
    void pickersAreFiltered() {
        FormView view = Host.form("fbd_defaultset");
        view.getModel().createNewEntryRow("subentrys");
        // With no currency both markets are listed; once row 0 has currency 2, only market 11,
        // whose currency is 2, remains.
        assertEquals(List.of(10L, 11L), ids("tbd_marketinfo", view.openF7("market", 0).getListFilterParameter().getFilter()));
        view.typeValue("currency", 0, "2");
        assertEquals(List.of(11L), ids("tbd_marketinfo", view.openF7("market", 0).getListFilterParameter().getFilter()));
        assertEquals(List.of(20L, 21L), ids("bd_tradetype", view.openF7("tradetype", 0).getListFilterParameter().getFilter()));
    }

    @Test
    void repeatedTradeTypeIsUndoneAndRepeatedCurrencyCleared() {
        FormView view = Host.form("fbd_defaultset");
        IDataModel model = view.getModel();
        model.createNewEntryRow("entrys");
        model.createNewEntryRow("entrys");
        view.typeValue("tradetype", 0, "20");
        view.typeValue("tradetype", 1, "21");
        // Picking 20 on row 1 repeats row 0, so the change is undone and row 1 keeps 21.
        view.typeValue("tradetype", 1, "20");
        assertEquals(21L, id(model, "tradetype", 1));
        // Clearing the cell is reverted to 21 as well, and raises no tip: only two Loan tips
        // appear in the end.
        view.typeValue("tradetype", 1, "");
        assertEquals(21L, id(model, "tradetype", 1));
        model.createNewEntryRow("entrys");
        // A new row has no earlier value to go back to, so the repeated trade type leaves it null.
        view.typeValue("tradetype", 2, "20");
        assertNull(model.getValue("tradetype", 2));
        model.createNewEntryRow("subentrys");
        model.createNewEntryRow("subentrys");
        view.typeValue("currency", 0, "1");
        view.typeValue("currency", 1, "2");
        // A repeated currency is cleared rather than reverted, and the tip names the currency by
        // number.
        view.typeValue("currency", 1, "1");
        assertNull(model.getValue("currency", 1));
        assertEquals(List.of("tip: Loan设置重复。", "tip: Loan设置重复。", "tip: CNY设置重复。"), view.notifications);
    }
}
