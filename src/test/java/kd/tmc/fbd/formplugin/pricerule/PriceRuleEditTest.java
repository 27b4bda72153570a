/*
 * Tests the md_pricerule form. Ticking defaultrule while a stored rule is already default asks an
 * OK/Cancel question. Cancel puts the box back and OK keeps it. Unticking, or having no stored
 * default, asks nothing. The forexquote field's detail link opens the quote read-only in a new
 * main tab.
 */
package kd.tmc.fbd.formplugin.pricerule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.tmc.Host;

class PriceRuleEditTest {

    /**
     * Each test starts from rule 1 stored as the default and quote 5, which the detail test picks.
     */
    @BeforeEach
    void data() {
        Host.data("""
                {"md_pricerule":[{"id":1,"defaultrule":true}],"md_forexquote":[{"id":5}]}""");
    }

    @Test
    void turningDefaultOnWhileAnotherIsDefaultAsks() {
        FormView view = Host.form("md_pricerule");
        view.typeValue("defaultrule", "true");
        assertEquals("已经设置过默认定价规则，是否更改当前定价规则为默认定价规则？", view.confirmMessage);
        assertEquals(MessageBoxOptions.OKCancel, view.confirmOptions);
        view.answerConfirm(MessageBoxResult.Cancel);
        // Cancel reverts the checkbox to false and clears the pending message, so the next tick
        // can raise it afresh.
        assertEquals(false, view.getModel().getValue("defaultrule"));
        assertNull(view.confirmMessage);

        view.typeValue("defaultrule", "true");
        view.answerConfirm(MessageBoxResult.OK);
        assertEquals(true, view.getModel().getValue("defaultrule"));
        view.typeValue("defaultrule", "false");
        assertNull(view.confirmMessage);
    }

    @Test
    void withoutStoredDefaultTurningOnDoesNotAsk() {
        // With rule 1 removed there is no stored default, so the same tick gets no question.
        DataStore.delete("md_pricerule", new Object[]{1L});
        FormView view = Host.form("md_pricerule");
        view.typeValue("defaultrule", "true");
        assertNull(view.confirmMessage);
    }

    @Test
    void forexquoteDetailOpensQuoteInViewStatusInNewTab() {
        FormView view = Host.form("md_pricerule");
        view.typeValue("forexquote", "5");
        view.openDetail("forexquote");
        BillShowParameter shown = (BillShowParameter) view.shownForms.get(0);
        // The last item, the count of shown forms, checks that exactly one form was opened.
        assertEquals(List.of("md_forexquote", 5L, OperationStatus.VIEW, ShowType.MainNewTabPage, 1),
                List.of(shown.getFormId(), shown.getPkId(), shown.getStatus(), shown.getOpenStyle().getShowType(), view.shownForms.size()));
    }
}
