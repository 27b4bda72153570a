/*
 * Exercises the description fields of the fbd_ebankexporttemplate form. Clicking a description
 * opens an expression editor fed with the matching stored tag, and the editor's return is written
 * into both the description and the tag. Changing a row's field type or value type clears or
 * presets its dependent fields. Without a source bill type, clicks only raise an error.
 */
package kd.tmc.fbd.formplugin.ebank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.tmc.Host;

class EBankExportTemplateFormPluginTest {

    /**
     * Clickable descriptions, in the same order as the tag fields they pair with: data filter,
     * body value, header value and footer value.
     */
    private static final String[] DESCS = {"conditiondesc", "getvaluedesc", "header_getvaluedesc", "footer_getvaluedesc"};

    /**
     * Seeds record 5 with bill type cfm_feebill and a data filter tag. The body has two rows, a
     * fixed value and then an expression, and the header and footer have one expression row each.
     * The record is opened for editing.
     */
    private static FormView stored() {
        Host.data("{\"fbd_ebankexporttemplate\": [{\"id\": 5, \"bizobject\": {\"id\": 1, \"number\": \"cfm_feebill\"},"
                + " \"datafilter_tag\": \"d\", \"messagefieldentry\": [{\"getvaluetype\": \"fixed_value\"},"
                + " {\"getvaluetype\": \"expression\", \"getvalue_tag\": \"b\"}],"
                + " \"header_messagefieldentry\": [{\"header_getvaluetype\": \"expression\", \"header_getvalue_tag\": \"h\"}],"
                + " \"footer_messagefieldentry\": [{\"footer_getvaluetype\": \"expression\", \"footer_getvalue_tag\": \"f\"}]}]}");
        return Host.form("fbd_ebankexporttemplate", 5L, OperationStatus.EDIT);
    }

    @Test
    void descriptionClickOpensEditorOfRowValueType() {
        FormView view = stored();
        // Only an expression row has an editor, so body row 1 is made current; header and footer
        // keep their single row.
        view.getModel().setEntryCurrentRowIndex("messagefieldentry", 1);
        for (String key : DESCS) {
            view.click(key);
        }
        // Each editor receives its field's stored tag as conditionjson, in click order.
        assertEquals(List.of("d", "b", "h", "f"),
                view.shownForms.stream().map(f -> f.getCustomParam("conditionjson")).collect(Collectors.toList()));
        // The body value editor is the condition form, given the bill's entity number for its
        // expressions.
        assertEquals("fbd_apply_condition cfm_feebill", view.shownForms.get(1).getFormId() + " "
                + view.shownForms.get(1).getCustomParam("entitynumber"));
        // row 0 holds a fixed value, which has no editor
        view.getModel().setEntryCurrentRowIndex("messagefieldentry", 0);
        view.click("getvaluedesc");
        assertEquals(4, view.shownForms.size());
        assertEquals(List.of(), view.notifications);
    }

    @Test
    void clicksWithoutSourceBillTypeShowErrorOnly() {
        FormView view = Host.form("fbd_ebankexporttemplate");
        for (String key : DESCS) {
            view.click(key);
        }
        // A new form has no bill type, so each of the four clicks gives the same error and none
        // opens a form.
        assertEquals(Collections.nCopies(4, "error: 请选择源单类型。"), view.notifications);
        assertEquals(List.of(), view.shownForms);
    }

    @Test
    void editorReturnLandsInDescriptionAndTag() {
        FormView view = stored();
        IDataModel model = view.getModel();
        model.setEntryCurrentRowIndex("messagefieldentry", 1);
        String[] tags = {"datafilter_tag", "getvalue_tag", "header_getvalue_tag", "footer_getvalue_tag"};
        for (int i = 0; i < 4; i++) {
            view.click(DESCS[i]);
            // Closing editor i with JSON whose exprTran is "e" plus i must put that text in the
            // description and the whole JSON in the tag.
            view.closeShownForm(view.shownForms.get(i), "{\"exprTran\": \"e" + i + "\"}");
            assertEquals("e" + i + " {\"exprTran\": \"e" + i + "\"}", model.getValue(DESCS[i]) + " " + model.getValue(tags[i]));
        }
        // Only current row 1 was written, so row 0's description stays empty.
        assertNull(model.getValue("getvaluedesc", 0));
    }

    @Test
    void typeChangesClearStaleDataAndPresetPlaceholders() {
        FormView view = stored();
        IDataModel model = view.getModel();
        model.setValue("getvaluedesc", "x", 1);
        model.setValue("length", 8, 1);
        // Switching to the serial number field type drops the stored length 8.
        view.typeValue("fieldtype", 1, "tp_serialnum");
        assertNull(model.getValue("length", 1));
        // A fixed value clears the expression tag and presets the placeholder for the serial
        // number type; switching back to expression removes it again.
        view.typeValue("getvaluetype", 1, "fixed_value");
        assertNull(model.getValue("getvalue_tag", 1));
        assertEquals("{serialnum}", model.getValue("getvaluedesc", 1));
        view.typeValue("getvaluetype", 1, "expression");
        assertNull(model.getValue("getvaluedesc", 1));

        // The single header row follows the same rules under prefixed keys, with the count type
        // presetting {count}.
        view.typeValue("header_getvaluetype", 0, "fixed_value");
        assertNull(model.getValue("header_getvalue_tag"));
        assertNull(model.getValue("header_getvaluedesc"));
        model.setValue("header_length", 3, 0);
        view.typeValue("header_fieldtype", 0, "tp_count");
        assertEquals("{count}", model.getValue("header_getvaluedesc"));
        assertNull(model.getValue("header_length"));

        model.createNewEntryRow("footer_messagefieldentry");
        model.setValue("footer_length", 3, 0);
        model.setValue("footer_length", 4, 1);
        // Only footer row 1 is edited; row 0 keeps its length 3, so clearing applies to the edited
        // row alone.
        view.typeValue("footer_fieldtype", 1, "tp_count");
        view.typeValue("footer_getvaluetype", 1, "fixed_value");
        assertEquals("{count}", model.getValue("footer_getvaluedesc", 1));
        assertEquals(3, model.getValue("footer_length", 0));
        assertNull(model.getValue("footer_length", 1));
    }
}
