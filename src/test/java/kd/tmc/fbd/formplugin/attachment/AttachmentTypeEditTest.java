/*
 * Exercises the attachment type edit form: choosing a bill entity resets the conditions and fills
 * the operation choices, a notice appears for new records whose entity already has an enabled
 * attachment type, numbers used by another record raise a tip, condition editors open with stored
 * JSON and write back, and overlong operation node lists are refused.
 */
package kd.tmc.fbd.formplugin.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.tmc.Host;

class AttachmentTypeEditTest {

    @BeforeEach
    void data() {
        // Entity 1 already has enabled attachment type 11 with both header and entry conditions
        // filled; entity 2 has none.
        Host.data("{\"bos_entityobject\": [{\"id\": 1, \"number\": \"cfm_feebill\"}, {\"id\": 2, \"number\": \"fbd_dateaxis\"}],"
                + "\"fbd_attachmenttype\": [{\"id\": 11, \"number\": \"ATT-001\", \"enable\": \"1\","
                + " \"billentity\": {\"id\": 1, \"$entity\": \"bos_entityobject\", \"number\": \"cfm_feebill\"},"
                + " \"condition\": \"c\", \"savecondition\": \"s\", \"savecondition_tag\": \"{}\","
                + " \"entryentity\": [{\"atcondition\": \"a\", \"atsavecondition_tag\": \"{\\\"exprTran\\\": \\\"x\\\"}\"}]}]}");
    }

    private static List<String> captions(FormView view) {
        // Each combo item is shown as caption=value, in combo order.
        return view.<ComboEdit>getControl("atoperatenode").getComboItems().stream()
                .map(i -> i.getCaption() + "=" + i.getValue()).collect(Collectors.toList());
    }

    @Test
    void choosingBillEntityResetsConditionsAndFillsOperations() {
        FormView view = Host.form("fbd_attachmenttype");
        IDataModel model = view.getModel();
        assertFalse(view.visible.get("notifyflexpanel"));
        model.setValue("condition", "old");
        model.createNewEntryRow("entryentity");
        // Choosing entity 1 clears the condition and the entry rows, lists its three operations,
        // and shows the notice because entity 1 already has an attachment type.
        view.typeValue("billentity", "1");
        assertNull(model.getValue("condition"));
        assertEquals(0, model.getEntryRowCount("entryentity"));
        assertEquals(List.of("保存 - save=save", "结算 - settle=settle", "反结算 - unsettle=unsettle"), captions(view));
        assertTrue(view.visible.get("notifyflexpanel"));
        // The hide control closes the notice by hand.
        view.click("hide");
        assertFalse(view.visible.get("notifyflexpanel"));
        // an entity with no enabled attachment type hides the notice again
        view.typeValue("billentity", "2");
        assertFalse(view.visible.get("notifyflexpanel"));
        // Entity 2 offers no operations.
        assertEquals(List.of(), captions(view));
    }

    @Test
    void storedRecordHidesNoticeAndCopyRecomputesIt() {
        // Editing the stored record keeps the notice hidden but still loads the three operations.
        FormView stored = Host.form("fbd_attachmenttype", 11L, OperationStatus.EDIT);
        assertFalse(stored.visible.get("notifyflexpanel"));
        assertEquals(3, captions(stored).size());

        // A copy shows the notice and drops the header save condition and its JSON, while the
        // descriptions and the entry condition carry over.
        FormView copy = Host.form("fbd_attachmenttype", 11L, OperationStatus.ADDNEW);
        assertTrue(copy.visible.get("notifyflexpanel"));
        assertEquals(3, captions(copy).size());
        assertNull(copy.getModel().getValue("savecondition"));
        assertNull(copy.getModel().getValue("savecondition_tag"));
        assertEquals("c", copy.getModel().getValue("condition"));
        assertEquals("a", copy.getModel().getValue("atcondition"));
    }

    @Test
    void numberUsedByAnotherRecordGivesTip() {
        FormView view = Host.form("fbd_attachmenttype");
        // A number held by another record gives the uniqueness tip.
        view.typeValue("number", "ATT-001");
        assertEquals(List.of("tip: “编码” 值 “ATT-001” 已存在，请输入其他值。"), view.notifications);

        // The record's own number gives no tip, even after changing it away and back.
        FormView own = Host.form("fbd_attachmenttype", 11L, OperationStatus.EDIT);
        own.typeValue("number", "ATT-002");
        own.typeValue("number", "ATT-001");
        assertEquals(List.of(), own.notifications);
    }

    @Test
    void conditionEditorOpensWithStoredJsonAndWritesBack() {
        FormView view = Host.form("fbd_attachmenttype");
        // With no bill entity chosen, the editor stays closed and an error asks for one.
        view.click("condition");
        assertEquals(List.of("error: 请选择单据名称。"), view.notifications);
        assertTrue(view.shownForms.isEmpty());

        view = Host.form("fbd_attachmenttype", 11L, OperationStatus.EDIT);
        // The entry condition opens the modal fbd_apply_condition editor with the row's stored
        // JSON and the entity's field tree, in which feesource is a combo.
        view.click("atcondition");
        FormShowParameter editor = view.shownForms.get(0);
        assertEquals("fbd_apply_condition", editor.getFormId());
        assertEquals(ShowType.Modal, editor.getOpenStyle().getShowType());
        assertEquals("{\"exprTran\": \"x\"}", editor.getCustomParam("conditionjson"));
        assertTrue(editor.getCustomParam("fieldnode").toString().contains("\"feesource\":\"combo\""));

        // The header editor is the second shown form; closing it with 150 characters of text
        // stores the full JSON and the first 100 characters as the description.
        view.click("condition");
        String longText = "a".repeat(150);
        String json = "{\"exprTran\": \"" + longText + "\"}";
        view.closeShownForm(view.shownForms.get(1), json);
        assertEquals(json, view.getModel().getValue("savecondition_tag"));
        assertEquals(longText.substring(0, 100), view.getModel().getValue("condition"));
        // a blank return changes nothing
        view.closeShownForm(view.shownForms.get(1), " ");
        assertEquals(json, view.getModel().getValue("savecondition_tag"));
        // clearing a description clears its JSON
        view.typeValue("condition", "");
        assertNull(view.getModel().getValue("savecondition_tag"));
        view.typeValue("atcondition", "");
        assertNull(view.getModel().getValue("atsavecondition_tag"));
    }

    @Test
    void tooLongOperationNodesAreRefusedWithRowNumber() {
        FormView view = Host.form("fbd_attachmenttype", 11L, OperationStatus.EDIT);
        // A second row is added so the tip has to name row 2.
        view.getModel().createNewEntryRow("entryentity");
        // The 505 characters of nodes are too long for the stored field, so the value is refused
        // and stays null.
        view.typeValue("atoperatenode", 1, "save,".repeat(101));
        assertEquals(List.of("tip: “附件分类信息”分录第2行：“必传校验节点”后台数据库字段超长，请减少节点。"), view.notifications);
        assertNull(view.getModel().getValue("atoperatenode", 1));
        // A short list is kept as typed.
        view.typeValue("atoperatenode", 1, "save,settle");
        assertEquals("save,settle", view.getModel().getValue("atoperatenode", 1));
    }
}
