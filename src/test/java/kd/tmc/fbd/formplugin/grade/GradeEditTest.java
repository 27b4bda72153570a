/*
 * Checks the fbd_grade form's rating scale field. Clicking it opens a rating scale list filtered
 * by enable state and by the chosen agency. The picked scale entry fills the grade, entry id and
 * description, and a change of agency clears all three. A stored record keeps only the entry id,
 * and the text fields are filled from it when the form is bound.
 */
package kd.tmc.fbd.formplugin.grade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.tmc.Host;

class GradeEditTest {

    @BeforeEach
    void data() {
        // Agency 1 reference, reused by scales 100 and 101 and by both grade records.
        String agency1 = "\"ratingagency\": {\"id\": 1, \"$entity\": \"tbd_ratingagency\"}";
        // Scale 101 is disabled and 102 belongs to agency 2. Record 50 points at entry 1002, and
        // record 51 at entry 1009, which no scale holds.
        Host.data("{\"tbd_ratingagency\": [{\"id\": 1}, {\"id\": 2}],"
                + "\"tbd_ratingscale\": [{\"id\": 100, \"enable\": \"1\", " + agency1 + ","
                + " \"entrys\": [{\"id\": 1001, \"grade\": \"AAA\", \"desc\": \"best\"}, {\"id\": 1002, \"grade\": \"AA\", \"desc\": \"good\"}]},"
                + " {\"id\": 101, \"enable\": \"0\", " + agency1 + "},"
                + " {\"id\": 102, \"enable\": \"1\", \"ratingagency\": {\"id\": 2, \"$entity\": \"tbd_ratingagency\"}}],"
                + "\"fbd_grade\": [{\"id\": 50, " + agency1 + ", \"ratingscaleid\": 1002},"
                + " {\"id\": 51, " + agency1 + ", \"ratingscaleid\": 1009}]}");
    }

    /**
     * Takes the most recently shown form, checks that it is the rating scale list, and returns the
     * ids its filter matches.
     */
    private static List<Object> listed(FormView view) {
        ListShowParameter list = (ListShowParameter) view.shownForms.get(view.shownForms.size() - 1);
        assertEquals("tbd_ratingscale", list.getBillFormId());
        return DataStore.find("tbd_ratingscale", list.getListFilterParameter().getFilter().toArray())
                .stream().map(DynamicObject::getPkValue).toList();
    }

    @Test
    void pickedScaleEntryFillsGradeAndAgencyChangeClearsIt() {
        FormView view = Host.form("fbd_grade");
        IDataModel model = view.getModel();
        view.click("ratingscale");
        // With no agency only the enabled scales 100 and 102 appear; after agency 1 is chosen,
        // only 100 is listed.
        assertEquals(List.of(100L, 102L), listed(view));
        view.typeValue("ratingagency", "1");
        view.click("ratingscale");
        assertEquals(List.of(100L), listed(view));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // The selected row names scale 100 and entry 1002, whose grade is AA and description good.
        rows.add(new ListSelectedRow(100L, 1002L));
        view.closeShownForm(view.shownForms.get(1), rows);
        assertEquals(List.of("AA", 1002L, "good"),
                List.of(model.getValue("ratingscale"), model.getValue("ratingscaleid"), model.getValue("ratingscaledesc")));
        // Closing the list with nothing selected leaves the earlier pick unchanged.
        view.closeShownForm(view.shownForms.get(1), new ListSelectedRowCollection());
        assertEquals("AA", model.getValue("ratingscale"));
        view.typeValue("ratingagency", "2");
        assertNull(model.getValue("ratingscale"));
        assertNull(model.getValue("ratingscaleid"));
        assertNull(model.getValue("ratingscaledesc"));
    }

    @Test
    void storedScaleIdIsShownAfterBinding() {
        // Record 50 stores only entry id 1002; grade and description are looked up from it.
        IDataModel model = Host.form("fbd_grade", 50L, OperationStatus.EDIT).getModel();
        assertEquals("AA", model.getValue("ratingscale"));
        assertEquals("good", model.getValue("ratingscaledesc"));
        // a scale entry no longer stored leaves the fields blank
        assertNull(Host.form("fbd_grade", 51L, OperationStatus.EDIT).getModel().getValue("ratingscale"));
    }
}
