/*
 * Exercises the fbd_predictbizdata form. A new or copied record takes its data source from the app
 * it is opened in. Start date, term and end date keep each other in line, while cash-flow dates
 * outside the range are cleared. Bad input is undone with a tip, and field rules follow the
 * business, rate and repayment types. Grids are redrawn after operations, and the interest card
 * and counterparty picker receive the expected parameters.
 */
package kd.tmc.fbd.formplugin.predictbizdata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.tmc.Host;
import kd.tmc.fbp.common.util.DateUtils;

class PredictBizDataEditTest {

    @BeforeEach
    void data() {
        // Record 5 is a finance record with data source old. It starts 2024-01-01 with term 6m but
        // a stored end of 2024-03-01, and has two interest cash-flow rows, seq 1 and 2.
        Host.data("{\"bos_org\": [{\"id\": 1, \"name\": \"Org A\"}], \"fbd_predictbizdata\": [{\"id\": 5, \"biztype\": \"finance\","
                + " \"datasource\": \"old\", \"startdate\": \"2024-01-01\", \"term\": \"6m\", \"enddate\": \"2024-03-01\","
                + " \"incashflowtentry\": [{\"seq\": 1}, {\"seq\": 2}]}]}");
    }

    /**
     * Opens the bill directly so the app id and the copy flag can be set; a null pk opens a new
     * record.
     */
    private static FormView open(Object pk, String appId, boolean copy) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("fbd_predictbizdata");
        p.setPkId(pk);
        p.setAppId(appId);
        if (copy) {
            p.setCustomParam("iscopy", true);
        }
        return FormView.open(p);
    }

    private static Date d(String s) {
        return DateUtils.stringToDate(s, "yyyy-MM-dd");
    }

    private static boolean must(FormView v, String key) {
        return v.<FieldEdit>getControl(key).isMustInput();
    }

    /**
     * One field from each row of an entry, in row order, nulls included.
     */
    private static List<Object> dates(IDataModel m, String entry, String field) {
        return m.getEntryEntity(entry).stream().map(r -> r.get(field)).toList();
    }

    /**
     * Adds a row per date and sets the field on the row index that createNewEntryRow returns.
     */
    private static void addRows(IDataModel m, String entry, String field, String... days) {
        for (String s : days) {
            m.setValue(field, d(s), m.createNewEntryRow(entry));
        }
    }

    @Test
    void newAndCopiedRecordsTakeDataSourceFromApp() {
        assertEquals("cfm", open(null, "cfm", false).getModel().getValue("datasource"));
        // Copying record 5 in app fbd replaces data source old with fbd. The end date is
        // recomputed from start plus 6m as 2024-07-01, the interest rows are dropped, and business
        // type and org are disabled.
        FormView copy = open(5L, "fbd", true);
        IDataModel m = copy.getModel();
        assertEquals("fbd", m.getValue("datasource"));
        assertEquals(d("2024-07-01"), m.getValue("enddate"));
        assertEquals(0, m.getEntryRowCount("incashflowtentry"));
        assertEquals(false, copy.enabled.get("biztype"));
        assertEquals(false, copy.enabled.get("org"));
        // The same record opened as ADDNEW without the copy flag leaves the business type
        // untouched.
        assertNull(Host.form("fbd_predictbizdata", 5L, OperationStatus.ADDNEW).enabled.get("biztype"));
    }

    @Test
    void datesKeptInLineAndCashDatesOutsideCleared() {
        FormView v = Host.form("fbd_predictbizdata");
        IDataModel m = v.getModel();
        v.typeValue("biztype", "operate");
        addRows(m, "capcashflowentry", "capdate", "2024-01-01", "2024-03-01", "2024-05-01", "2024-12-31");
        v.typeValue("startdate", "2024-01-01");
        v.typeValue("term", "6m");
        // Start plus 6m gives 2024-07-01, so only 2024-12-31 lies outside and is cleared.
        assertEquals(d("2024-07-01"), m.getValue("enddate"));
        assertEquals(Arrays.asList(d("2024-01-01"), d("2024-03-01"), d("2024-05-01"), null), dates(m, "capcashflowentry", "capdate"));
        // A typed end date back-computes the term as 2m and clears dates after it.
        v.typeValue("enddate", "2024-03-01");
        assertEquals("2m", m.getValue("term"));
        assertEquals(Arrays.asList(d("2024-01-01"), d("2024-03-01"), null, null), dates(m, "capcashflowentry", "capdate"));
        // Moving the start keeps the 2m term and shifts the end to 2024-04-01; 2024-01-01 now
        // precedes the start and is cleared.
        v.typeValue("startdate", "2024-02-01");
        assertEquals(d("2024-04-01"), m.getValue("enddate"));
        assertNull(m.getValue("capdate", 0));

        // other business types prune the other cash-flow entry
        v.typeValue("biztype", "finance");
        addRows(m, "etccashflowentry", "etcdate", "2024-01-01", "2024-02-01");
        // The other-cash-flow date 2024-01-01 precedes the new start and is cleared, while capital
        // date 2024-03-01 stays.
        v.typeValue("startdate", "2024-01-15");
        assertEquals(Arrays.asList(null, d("2024-02-01")), dates(m, "etccashflowentry", "etcdate"));
        assertEquals(d("2024-03-01"), m.getValue("capdate", 1));
    }

    @Test
    void badPostBacksAreCancelledWithTip() {
        FormView v = Host.form("fbd_predictbizdata");
        IDataModel m = v.getModel();
        v.typeValue("term", "6x");
        assertNull(m.getValue("term"));
        v.typeValue("startdate", "2024-01-01");
        // An end equal to the start is refused, since the end must be later.
        v.typeValue("enddate", "2024-01-01");
        assertNull(m.getValue("enddate"));
        v.typeValue("biztype", "operate");
        v.typeValue("term", "1m");
        m.createNewEntryRow("capcashflowentry");
        // After term 1m the range is 2024-01-01 to 2024-02-01. 2024-02-02 is past the end and
        // refused, while the boundary date 2024-02-01 is accepted.
        v.typeValue("capdate", 0, "2024-02-02");
        assertNull(m.getValue("capdate", 0));
        assertEquals(List.of("tip: 期限格式不正确，请按年(y)、月(m)、日(d)录入，如1y6m、30d。", "tip: 到期日应晚于开始日。",
                "tip: 现金流日期应晚于或等于开始日且早于或等于到期日。"), v.notifications);
        // Each refused cell is redrawn; entry cells are named key[index].
        assertTrue(v.updatedViews.containsAll(List.of("term", "enddate", "capdate[0]")));
        v.typeValue("capdate", 0, "2024-02-01");
        assertEquals(d("2024-02-01"), m.getValue("capdate", 0));
    }

    @Test
    void fieldRulesFollowBizRateAndRepaymentTypes() {
        FormView v = Host.form("fbd_predictbizdata");
        // The expire date's minimum is tomorrow.
        assertEquals(DateUtils.getNextDay(DateUtils.getCurrentDate(), 1), v.<DateEdit>getControl("expiredate").getMinDate());
        // New-form defaults make interest method and repayment way mandatory and show the rate
        // adjust date, while plan revenue and profit scheme are optional.
        assertTrue(must(v, "intcalmethod") && must(v, "repaymentway") && v.visible.get("rateadjustdate"));
        assertFalse(must(v, "planrevenue") || must(v, "profitscheme"));
        // Float rate requires a reference rate and adjust cycle and frees the fixed rate.
        v.typeValue("ratetype", "float");
        assertTrue(must(v, "referencerate") && must(v, "rateadjustcycle"));
        assertFalse(must(v, "fixrate"));
        // dqhbdqhx requires both the stage plan and the interest plan; debx requires only the
        // stage plan.
        v.typeValue("repaymentway", "dqhbdqhx");
        assertTrue(must(v, "stageplan") && must(v, "interestsettledplan"));
        v.typeValue("repaymentway", "debx");
        assertTrue(must(v, "stageplan"));
        assertFalse(must(v, "interestsettledplan"));
        v.typeValue("biztype", "corlend");
        assertTrue(must(v, "referencerate"));

        // invest forces a fixed rate type and lifts the loan fields' requirement. It requires plan
        // revenue and profit scheme and hides the rate adjust date.
        v.typeValue("biztype", "invest");
        assertEquals("fixed", v.getModel().getValue("ratetype"));
        assertFalse(must(v, "referencerate") || must(v, "stageplan") || must(v, "intcalmethod") || must(v, "repaymentway"));
        assertTrue(must(v, "planrevenue") && must(v, "profitscheme"));
        assertFalse(v.visible.get("rateadjustdate"));
    }

    @Test
    void successfulOperationsRedrawGrids() {
        FormView v = Host.form("fbd_predictbizdata");
        List<String> grids = List.of("capcashflowentry", "incashflowtentry", "rateadjustentry");
        // The first save redraws no grid; after interest method and repayment way are filled, save
        // redraws all three.
        v.invokeOperation("save");
        assertFalse(v.updatedViews.contains("capcashflowentry"));
        v.invokeOperation("calccashflow");
        assertTrue(v.updatedViews.containsAll(grids));
        // Cleared so the final check sees only the second save's redraws.
        v.updatedViews.clear();
        v.typeValue("intcalmethod", "a");
        v.typeValue("repaymentway", "other");
        v.invokeOperation("save");
        assertTrue(v.updatedViews.containsAll(grids));
    }

    @Test
    void interestDetailAndCounterparty() {
        FormView v = Host.form("fbd_predictbizdata", 5L, OperationStatus.EDIT);
        // Row 1 holds seq 2, so the card gets seq 2 with bill id 5.
        v.getModel().setEntryCurrentRowIndex("incashflowtentry", 1);
        v.invokeOperation("showinstdetail");
        FormShowParameter card = v.shownForms.get(0);
        assertEquals("mrm_intcaldetailcard", card.getFormId());
        assertEquals(ShowType.Modal, card.getOpenStyle().getShowType());
        assertEquals(5L, card.getCustomParam("loanBillId"));
        assertEquals(2, card.getCustomParam("seq"));
        // with no interest row there is no card
        FormView empty = Host.form("fbd_predictbizdata");
        empty.invokeOperation("showinstdetail");
        assertTrue(empty.shownForms.isEmpty());

        // Picking org 1 copies its name into the counterparty text.
        v.typeValue("counterparty", "1");
        assertEquals("Org A", v.getModel().getValue("counterpartytext"));
        assertNull(v.openF7("counterparty", 0).getCustomParam("orgViewSchemeNumber"));
        // The is_bankroll org view scheme is passed only once the counterparty type is bos_org.
        v.typeValue("counterpartytype", "bos_org");
        assertEquals("is_bankroll", v.openF7("counterparty", 0).getCustomParam("orgViewSchemeNumber"));
    }
}
