/*
 * Tests the md_datarate tree list. Its tree groups reference rates under root by market, currency
 * and term, and the list shows the md_datarate rows under the picked node. Rows 1, 2 and 4 refer
 * to enabled rates 55, 56 and 59, and row 3 to disabled rate 57. A level's children appear in the
 * tree only after its node is clicked. The toolbar test walks through new, edit and delete, with
 * their refusals and the Yes/No question.
 */
package kd.tmc.fbd.formplugin.referdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.TreeListView;
import kd.tmc.Host;

class ReferDataTreeListTest {

    /**
     * Node ids are paths of name#id segments: root, then market, currency and term. The term
     * segment carries the rate id.
     */
    private static final String M101 = "root/market#101", C7 = M101 + "/currency#7";

    /**
     * Builds one tbd_referrate record as JSON. %<d reuses the previous argument, so rate(55, 101,
     * 7, ...) gives number R55, market number M101 and currency number C7.
     */
    private static String rate(int id, int market, int currency, String term, String desc, boolean enable) {
        return """
                {"id":%d,"number":"R%<d","market":{"id":%d,"number":"M%<d","name":"N"},"currency":{"id":%d,"number":"C%<d"},
                "term":"%s","description":"%s","enable":%b}""".formatted(id, market, currency, term, desc, enable);
    }

    /**
     * One md_datarate row whose referrate points at the given tbd_referrate id.
     */
    private static String ref(int id, int rate) {
        return "{\"id\":%d,\"referrate\":{\"id\":%d,\"$entity\":\"tbd_referrate\"}}".formatted(id, rate);
    }

    @BeforeEach
    void data() {
        String r55 = rate(55, 101, 7, "1y", "Libor", true), r56 = rate(56, 101, 8, "", "", true);
        String r57 = rate(57, 102, 7, "", "", false), r59 = rate(59, 101, 7, "3m", "", true);
        Host.data("{\"tbd_referrate\":[" + String.join(",", r55, r56, r57, rate(58, 103, 7, "", "", true), r59)
                + "],\"md_datarate\":[" + ref(1, 55) + "," + ref(2, 56) + "," + ref(3, 57) + "," + ref(4, 59) + "]}");
    }

    private static String tree(TreeListView view) {
        return show(view.getTreeModel().getRoot());
    }

    /**
     * Renders a node as its text, followed by its children in brackets. The children are sorted so
     * the string does not depend on their order. Null children give the bare text, while an empty
     * list would give [].
     */
    private static String show(TreeNode node) {
        List<TreeNode> children = node.getChildren();
        return node.getText() + (children == null ? ""
                : children.stream().map(ReferDataTreeListTest::show).sorted().collect(Collectors.joining(",", "[", "]")));
    }

    /**
     * Clicks a node and returns the ids of the rows the list then shows.
     */
    private static List<Object> click(TreeListView view, String nodeId) {
        view.clickNode(nodeId);
        return view.rows.stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void treeShowsEnabledRatesAndPickedNodeFiltersList() {
        TreeListView view = (TreeListView) Host.list("md_datarate");
        // Market 102 is absent because its only rate, 57, is disabled. The markets have not been
        // clicked yet, so no brackets follow them.
        assertEquals("全部[M101-N,M103-N]", tree(view));
        assertEquals(List.of(1L, 2L, 4L), click(view, M101));
        assertEquals(List.of(1L, 4L), click(view, C7));
        click(view, M101 + "/currency#8");
        // Term nodes join term, number and description, leaving out blank parts. Rate 55 shows 1y
        // as 1年, rate 59 drops its blank description, and rate 56, with no term, shows only R56.
        assertEquals("全部[M101-N[C7[1年-R55-Libor,3个月-R59],C8[R56]],M103-N]", tree(view));
        assertEquals(List.of(1L), click(view, C7 + "/term#55"));
        // Clicking root lifts the filter, so row 3 appears too, although its rate is disabled.
        assertEquals(List.of(1L, 2L, 3L, 4L), click(view, "root"));
    }

    @Test
    void toolbarAddsEditsAndDeletesRates() {
        TreeListView view = (TreeListView) Host.list("md_datarate");
        // Editing with root picked, and then with a market picked, are both refused with a tip.
        view.clickToolbar("btnedit");
        click(view, M101);
        view.clickToolbar("btnedit");
        assertEquals(List.of("tip: 不允许编辑根节点。", "tip: 不允许编辑非叶子节点。"), view.notifications);

        click(view, C7);
        view.clickToolbar("btnnew");
        FormShowParameter batch = view.shownForms.get(0);
        // The batch form gets the picked market and currency ids as strings.
        assertEquals(List.of("tbd_referrate_batch", ShowType.Modal, Map.of("market", "101", "currency", "7")),
                List.of(batch.getFormId(), batch.getOpenStyle().getShowType(), batch.getCustomParams()));
        // Closing the batch form with no return value rebuilds the tree down to the markets only.
        view.closeShownForm(batch, null);
        assertEquals("全部[M101-N,M103-N]", tree(view));

        click(view, M101);
        click(view, C7);
        click(view, C7 + "/term#55");
        view.clickToolbar("btnedit");
        BillShowParameter edit = (BillShowParameter) view.shownForms.get(1);
        // A term node opens its rate, 55, for editing, with the id passed as the string "55".
        assertEquals(List.of("tbd_referrate", OperationStatus.EDIT, "55", ShowType.Modal),
                List.of(edit.getFormId(), edit.getStatus(), edit.getPkId(), edit.getOpenStyle().getShowType()));
        view.clickToolbar("btndel");
        assertEquals(MessageBoxOptions.YesNo, view.confirmOptions);
        view.answerConfirm(MessageBoxResult.Yes);
        // Rate 55 is still referred to by row 1, so deleting it is refused.
        assertEquals("tip: 定义编码中存在数据，不允许删除。", view.notifications.get(2));

        click(view, "root/market#103");
        click(view, "root/market#103/currency#7");
        click(view, "root/market#103/currency#7/term#58");
        view.clickToolbar("btndel");
        // Answering No deletes nothing. Rate 58 has no md_datarate rows, so the later Yes removes
        // it and market 103 leaves the tree.
        view.answerConfirm(MessageBoxResult.No);
        view.closeShownForm(edit, null);
        assertEquals("全部[M101-N,M103-N]", tree(view));
        click(view, "root/market#103/currency#7/term#58");
        view.clickToolbar("btndel");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("success: 删除成功。", view.notifications.get(3));
        assertEquals("全部[M101-N]", tree(view));
    }
}
