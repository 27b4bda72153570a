/*
 * Tests the two surety interest lists. fbd_surety_settleint shows only settleint records and
 * fbd_surety_preint only preint ones, and neither has an org filter default. The second test
 * checks which operations reload the list: rows deleted from storage vanish from view only after a
 * reload.
 */
package kd.tmc.fbd.formplugin.suretystlint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tmc.Host;

class SuretyIntBaseListTest {

    @BeforeEach
    void data() {
        Host.data(("{'fbd_surety_settleint': [{'id': 1, 'datasource': 'settleint'}, {'id': 2, 'datasource': 'preint'},"
                + " {'id': 3, 'datasource': 'settleint'}],"
                + "'fbd_surety_preint': [{'id': 11, 'datasource': 'preint', 'billstatus': 'B'},"
                + " {'id': 12, 'datasource': 'preint', 'billstatus': 'B'}, {'id': 13, 'datasource': 'preint', 'billstatus': 'A'},"
                + " {'id': 14, 'datasource': 'settleint'}, {'id': 15, 'datasource': 'preint', 'billstatus': 'B'}],"
                + "'fbd_surety_preint_batch': [{'billstatus': 'A', 'entry': [{'intbillid': 11}, {'intbillid': 13}]},"
                + " {'billstatus': 'B', 'entry': [{'intbillid': 15}]}, {'billstatus': 'C', 'entry': [{'intbillid': 12}]}]}")
                .replace('\'', '"'));
    }

    private static List<Object> ids(ListView view) {
        return view.rows.stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void eachListShowsItsSourceWithoutBatchHeldAccrualsAndNoOrgDefault() {
        ListView settled = Host.list("fbd_surety_settleint");
        assertEquals(List.of(1L, 3L), ids(settled));
        assertNull(settled.filterColumns.get(0).getDefaultValue());
        // Of the preint records, 11 and 15 are hidden: both have bill status B and sit in batches
        // of status A and B. 12 stays, since its batch has status C, and 13 stays, since its own
        // status is A.
        assertEquals(List.of(12L, 13L), ids(Host.list("fbd_surety_preint")));
    }

    @Test
    void onlySuccessfulRedWriteOffsReloadTheList() {
        ListView view = Host.list("fbd_surety_settleint");
        // Deleting row 1 from storage leaves the loaded rows as they are, so the later asserts
        // show whether the list reloaded.
        DataStore.delete("fbd_surety_settleint", new Object[]{1L});
        view.invokeOperation("redwriteoffnew");
        // With no row selected, the operation only warns.
        assertEquals(List.of("tip: 请选择要执行的数据。"), view.notifications);
        view.selectRows(3L);
        view.invokeOperation("audit");
        // Audit does not reload, so the deleted row 1 is still listed.
        assertEquals(List.of(1L, 3L), ids(view));
        view.invokeOperation("redwriteoffnew");
        // Red write-off on the selected row 3 reloads the list, so row 1 drops out.
        assertEquals(List.of(3L), ids(view));
        DataStore.delete("fbd_surety_settleint", new Object[]{3L});
        view.invokeOperation("unredwriteoffnew");
        // The list is now empty, so the undo also reloaded after row 3 was deleted.
        assertEquals(List.of(), ids(view));
    }
}
