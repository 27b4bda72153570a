/*
 * Tests the market list's OK button. When the list is opened with the FBD_FEESCHEME_CURR_VALIDATE
 * custom parameter, a selection of markets with different currencies is refused with a tip and
 * nothing is returned. Without the parameter, any selection passes.
 */
package kd.tmc.fbd.formplugin.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tmc.Host;

class MarketF7SelectCheckPluginTest {

    /**
     * Seeds markets 1 and 3 with currency 7 and market 2 with currency 8. Opens their list with or
     * without the check flag and selects the given rows.
     */
    private static ListView open(boolean validate, Object... pks) {
        Host.data("""
                {"tbd_marketinfo":[{"id":1,"currency":{"id":7}},{"id":2,"currency":{"id":8}},{"id":3,"currency":{"id":7}}]}""");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tbd_marketinfo");
        if (validate) {
            parameter.setCustomParam("FBD_FEESCHEME_CURR_VALIDATE", "1");
        }
        ListView view = (ListView) FormView.open(parameter);
        view.selectRows(pks);
        return view;
    }

    @Test
    void okWithMarketsOfTwoCurrenciesIsRefused() {
        ListView view = open(true, 1L, 2L);
        assertFalse(view.click("btnok"));
        assertEquals(List.of("tip: 所选市场的币种必须一致，请重新选择。"), view.notifications);
        assertNull(view.returnData);

        // Markets 1 and 3 share currency 7, so both rows are returned; without the flag, mixed
        // currencies pass.
        view = open(true, 1L, 3L);
        assertTrue(view.click("btnok"));
        assertEquals(2, view.returnData.size());
        assertTrue(open(false, 1L, 2L).click("btnok"));
    }
}
