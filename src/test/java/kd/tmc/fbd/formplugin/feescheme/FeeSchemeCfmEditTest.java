/*
 * Tests the fbd_feescheme_cfm form. Its trade-type picker gets exactly one filter. The amount or
 * rate is checked against a range that depends on the fee calculation type. A scheme referenced by
 * a loan bill opens read-only.
 */
package kd.tmc.fbd.formplugin.feescheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.tmc.Host;

class FeeSchemeCfmEditTest {

    @BeforeEach
    void data() {
        // Only trade type 1 is both enabled and in app fbd: 2 is disabled and 3 belongs to gm.
        // Scheme 5 is referenced by loan bill 9, while scheme 6 is referenced by nothing.
        Host.data("{\"bd_tradetype\": [{\"id\": 1, \"enable\": \"1\", \"bizapp\": \"fbd\"},"
                + " {\"id\": 2, \"enable\": \"0\", \"bizapp\": \"fbd\"}, {\"id\": 3, \"enable\": \"1\", \"bizapp\": \"gm\"}],"
                + "\"fbd_feescheme_cfm\": [{\"id\": 5}, {\"id\": 6}],"
                + "\"cfm_loanbill\": [{\"id\": 9, \"feescheme\": {\"id\": 5, \"$entity\": \"fbd_feescheme_cfm\"}}]}");
    }

    @Test
    void tradeTypePickerGetsTradeTypeFilter() {
        var filters = Host.form("fbd_feescheme_cfm").openF7("tradetype", 0).getListFilterParameter().getQFilters();
        assertEquals(1, filters.size());
        assertEquals(List.of(1L), DataStore.find("bd_tradetype", filters.get(0).toArray()).stream().map(DynamicObject::getPkValue).toList());
    }

    @Test
    void amountRateIsCheckedAgainstFeeCalType() {
        FormView view = Host.form("fbd_feescheme_cfm");
        String range = "超出数值范围[0,999]";
        // With no calculation type chosen, 1000 is accepted unchecked.
        view.typeValue("amountrate", "1000");
        assertEquals(new BigDecimal("1000"), view.getModel().getValue("amountrate"));
        // Choosing ratio re-checks the value already entered: 1000 is outside 0 to 999, so it is
        // cleared and a field tip is shown.
        view.typeValue("feecaltype", "ratio");
        assertNull(view.getModel().getValue("amountrate"));
        assertEquals(Map.of("amountrate", range), view.fieldTips);
        view.typeValue("amountrate", "999");
        // A valid value removes the field tip.
        assertEquals(Map.of(), view.fieldTips);
        view.typeValue("amountrate", "-1");
        assertEquals(Map.of("amountrate", range), view.fieldTips);
        assertNull(view.getModel().getValue("amountrate"));
        // Fixed amounts have no upper bound, so 1000 passes, but -1 fails the above-zero rule and
        // is cleared with its own tip.
        view.typeValue("feecaltype", "fixed");
        view.typeValue("amountrate", "1000");
        assertEquals(Map.of(), view.fieldTips);
        view.typeValue("amountrate", "-1");
        assertEquals(Map.of("amountrate", "输入数值要大于0"), view.fieldTips);
        assertNull(view.getModel().getValue("amountrate"));
    }

    @Test
    void referencedSchemeOpensInViewStatus() {
        // Scheme 5 is asked for in EDIT but shown in VIEW because a loan bill uses it; the unused
        // scheme 6 stays in EDIT.
        assertEquals(OperationStatus.VIEW, Host.form("fbd_feescheme_cfm", 5L, OperationStatus.EDIT).getFormShowParameter().getStatus());
        assertEquals(OperationStatus.EDIT, Host.form("fbd_feescheme_cfm", 6L, OperationStatus.EDIT).getFormShowParameter().getStatus());
    }
}
