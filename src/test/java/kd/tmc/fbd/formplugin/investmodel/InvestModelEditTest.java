/*
 * Tests the field rules of the fbd_investmodel form. The profit type switches the interest fields
 * on or off. The rate type and the currency rule decide which fields are mandatory or enabled. The
 * interest method and the investment variety rebuild combo choices, and a template used by an
 * investment bill opens read-only.
 */
package kd.tmc.fbd.formplugin.investmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.tmc.Host;

class InvestModelEditTest {

    @BeforeEach
    void data() {
        // Variety 2 has type structure and variety 3 has none. Model 7 is referenced by bill 9 and
        // stores an interest method and a basis; model 8 stores neither.
        Host.data("{\"bd_currency\": [{\"id\": 1}], \"fbd_investvarieties\": [{\"id\": 2, \"investtype\": \"structure\"}, {\"id\": 3}],"
                + "\"fbd_investmodel\": [{\"id\": 7, \"intcalmethod\": \"totalcallint\", \"basis\": \"bus_252\"}, {\"id\": 8}],"
                + "\"fbd_investbill\": [{\"id\": 9, \"model\": {\"id\": 7, \"$entity\": \"fbd_investmodel\"}}]}");
    }

    /**
     * Reports each key as mandatory/visible/value, joined with spaces, so one string compares
     * several fields. Visible reads null when the form never set it.
     */
    private static String state(FormView view, String... keys) {
        return Arrays.stream(keys).map(k -> view.<FieldEdit>getControl(k).isMustInput() + "/" + view.visible.get(k)
                + "/" + view.getModel().getValue(k)).collect(Collectors.joining(" "));
    }

    /**
     * Values of a combo's current items, in order.
     */
    private static List<String> items(FormView view, String key) {
        return view.<ComboEdit>getControl(key).getComboItems().stream().map(i -> i.getValue()).collect(Collectors.toList());
    }

    @Test
    void profitTypeShareTurnsEffectFieldsOff() {
        FormView view = Host.form("fbd_investmodel");
        String[] effect = {"intheadtailrule", "intcalmethod", "introundrule", "ratetype", "rateadjustmethod", "effectrule"};
        view.typeValue("profittype", "share");
        // Share hides all six fields, makes them optional and clears them, and the basis combo
        // then offers 14 items.
        assertEquals("false/false/null ".repeat(6).trim(), state(view, effect));
        assertEquals(14, items(view, "basis").size());
        view.typeValue("profittype", "interest");
        // Back to interest, all six are mandatory and visible again; five get defaults and the
        // rate adjust method stays empty.
        assertEquals("true/true/headnotail true/true/totalcallint true/true/rounded true/true/fixed true/true/null true/true/iousintdate",
                state(view, effect));
    }

    @Test
    void rateTypeAndCurrencyRuleSetMandatoryFields() {
        FormView view = Host.form("fbd_investmodel");
        view.typeValue("ratetype", "float");
        assertEquals(true, view.enabled.get("rateresetdays"));
        view.typeValue("rateadjustmethod", "m");
        view.typeValue("rateresetdays", "5");
        assertEquals("true/true/m", state(view, "rateadjustmethod"));
        // Fixed rate makes the adjust method optional and clears it, and disables and clears the
        // reset days.
        view.typeValue("ratetype", "fixed");
        assertEquals("false/true/null", state(view, "rateadjustmethod"));
        assertEquals(false, view.enabled.get("rateresetdays"));
        assertNull(view.getModel().getValue("rateresetdays"));

        // Assigned currency makes the currency mandatory, and its visibility is never set; another
        // rule lifts the requirement and clears the chosen currency.
        view.typeValue("currencyrule", "assigncurrency");
        assertEquals("true/null/null", state(view, "currency"));
        view.typeValue("currency", "1");
        view.typeValue("currencyrule", "other");
        assertEquals("false/null/null", state(view, "currency"));
    }

    @Test
    void interestMethodAndVarietyRebuildChoices() {
        FormView view = Host.form("fbd_investmodel");
        // A new form offers three actual-day bases and hides the interest method.
        assertEquals(List.of("actual_360", "actual_365", "actual_actual"), items(view, "basis"));
        assertEquals(false, view.visible.get("intcalmethod"));
        // Periodic interest narrows the basis to two items and selects the first.
        view.typeValue("intcalmethod", "periodcallint");
        assertEquals(List.of("sia_30_360", "actual_360"), items(view, "basis"));
        assertEquals("sia_30_360", view.getModel().getValue("basis"));

        // A structured variety adds the range rate type and shows an empty interest method. A
        // variety without a type offers only fixed and float, and clearing the variety hides the
        // method again.
        view.typeValue("investvarieties", "2");
        assertEquals(List.of("fixed", "float", "range"), items(view, "ratetype"));
        assertEquals(true, view.visible.get("intcalmethod"));
        assertNull(view.getModel().getValue("intcalmethod"));
        view.typeValue("investvarieties", "3");
        assertEquals(List.of("fixed", "float"), items(view, "ratetype"));
        view.typeValue("investvarieties", "");
        assertEquals(false, view.visible.get("intcalmethod"));
    }

    @Test
    void referencedTemplateOpensInViewStatus() {
        // Template 7 is used by a bill, so it opens in VIEW with delete and save hidden. It keeps
        // its stored basis bus_252, which is not among the three bases a new form offers.
        FormView view = Host.form("fbd_investmodel", 7L, OperationStatus.EDIT);
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("false false", view.visible.get("bar_delete") + " " + view.visible.get("bar_save"));
        assertEquals("bus_252", view.getModel().getValue("basis"));

        // Model 8 is unused, so the save button's visibility is never touched.
        assertNull(Host.form("fbd_investmodel", 8L, OperationStatus.EDIT).visible.get("bar_save"));
    }
}
