/*
 * Checks which rows the fee bill list shows from eight stored fee bills: which bills each list
 * form keeps, which entries appear, and which operations reload the rows. Data is reloaded before
 * each test, and rows are compared as id:source bill number pairs.
 */
package kd.tmc.cfm.formplugin.feedetailbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tmc.Host;

class FeeDetailBillListTest {

    @BeforeEach
    void data() {
        // Single quotes become double quotes before loading, giving valid JSON; the bills mix fee
        // sources, statuses, apps and product type keys.
        Host.data(("{'cfm_feebill': ["
                + "{'id': 1, 'feesource': 'hand', 'billstatus': 'A', 'appsource': 'cfm', 'entry': ["
                + "{'id': 11, 'srcstatus': 'noaudit', 'srcbillno': 'S11'}, {'id': 12, 'seq': 2, 'srcstatus': 'audit', 'srcbillno': 'S12'}]},"
                + "{'id': 2, 'feesource': 'linkgen', 'billstatus': 'A', 'appsource': 'cfm'},"
                + "{'id': 3, 'feesource': 'linkgen', 'billstatus': 'C', 'appsource': 'cfm', 'entry': ["
                + "{'id': 31, 'seq': 1, 'srcstatus': 'noaudit', 'srcbillno': 'S31', 'producttype': {'id': 1}, 'feedetailamt': 1.5,"
                + " 'remark': 'r'}, {'id': 32, 'srcstatus': 'noaudit', 'srcbillno': 'S32'}]},"
                + "{'id': 4, 'feesource': 'bizpatch', 'appsource': 'gm', 'entry': [{'id': 41, 'producttype': {'id': 1}},"
                + " {'id': 42, 'producttype': {'id': 3}}]},"
                + "{'id': 5, 'feesource': 'batchinput', 'appsource': 'gm', 'entry': [{'id': 51, 'producttype': {'id': 3}}]},"
                + "{'id': 6, 'feesource': 'hand', 'appsource': 'gm'},"
                + "{'id': 7, 'feesource': 'hand', 'appsource': 'gm', 'entry': [{'id': 71, 'producttype': {'id': 4}}]},"
                + "{'id': 8, 'feesource': 'hand', 'appsource': 'gm', 'entry': [{'id': 81, 'producttype': {'id': 2}}]}]}")
                .replace('\'', '"'));
    }

    private static List<String> rows(ListView view) {
        // A missing entry value prints as null, so 3:null is a row of bill 3 with no source bill
        // number.
        return view.rows.stream().map(r -> r.get("id") + ":" + r.get("entry.srcbillno")).collect(Collectors.toList());
    }

    @Test
    void listShowsOwnAppsManualAndAuditedLinkedFees() {
        // Manual bill 1 and audited linked bill 3 stay, while unaudited linked bill 2 and the gm
        // bills are dropped; bill 1's unaudited entry 11 is hidden.
        assertEquals(List.of("1:S12", "3:null"), rows(Host.list("cfm_feebill")));
    }

    @Test
    void lookupTrackerSeesAllAppsAndGuaranteeFormsFilterByProductType() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("cfm_feebill");
        // Opened from the lookup tracker, the list spans every app; bill 4 gives one row per
        // entry.
        parameter.setParentFormId("botp_lookuptracker");
        assertEquals(List.of("1:S12", "3:null", "4:null", "4:null", "5:null", "6:null", "7:null", "8:null"),
                rows((ListView) FormView.open(parameter)));
        // gm_feebill keeps entries of product keys 1 and 2, so bill 4 shows once and bill 8
        // appears; bill 6, with no entry, shows in every guarantee list.
        assertEquals(List.of("4:null", "6:null", "8:null"), rows(Host.list("gm_feebill")));
        // The pledge list keeps key 3 (bills 4 and 5), and the contract list key 4 (bill 7).
        assertEquals(List.of("4:null", "5:null", "6:null"), rows(Host.list("gm_pledgefeebill")));
        assertEquals(List.of("6:null", "7:null"), rows(Host.list("gm_contractfeebill")));
    }

    @Test
    void unauditedEntriesAreHiddenAndAllUnauditedBillKeepsBlankRow() {
        ListView view = Host.list("cfm_feebill");
        // Bill 3's entries are all unaudited, so it keeps one row with entry id 31 and every other
        // entry field blank.
        assertEquals(List.of(12L, 31L), view.rows.stream().map(r -> r.get("entry.id")).collect(Collectors.toList()));
        // Entry 12 keeps seq 2, while the blank row's seq is null although entry 31 stores 1.
        assertEquals(Arrays.asList(2L, null), view.rows.stream().map(r -> r.get("entry.seq")).collect(Collectors.toList()));
        DynamicObject blank = view.rows.get(1);
        assertNull(blank.get("entry.srcbillno"));
        assertNull(blank.get("entry.feedetailamt"));
        assertNull(blank.get("entry.remark"));
        assertNull(blank.get("entry.producttype"));
        // a list without the source bill number column keeps the same rows
        assertEquals(List.of(12L, 31L), Host.list("cfm_shortfeebill").rows.stream().map(r -> r.get("entry.id")).collect(Collectors.toList()));
    }

    @Test
    void settleAndUnsettleRefreshTheList() {
        ListView view = Host.list("cfm_feebill");
        // Bill 1 is deleted from storage without the view knowing, so only an operation that
        // reloads will drop it.
        view.selectRows(1L);
        DataStore.delete("cfm_feebill", new Object[]{1L});
        // Save leaves the rows as they were, with the deleted bill 1 still shown.
        view.invokeOperation("save");
        assertEquals(List.of("1:S12", "3:null"), rows(view));
        // Settle reloads, so bill 1 disappears; unsettle below reloads too, leaving nothing once
        // bill 3 is gone.
        view.invokeOperation("settle");
        assertEquals(List.of("3:null"), rows(view));
        DataStore.delete("cfm_feebill", new Object[]{3L});
        view.invokeOperation("unsettle");
        assertEquals(List.of(), rows(view));
    }
}
