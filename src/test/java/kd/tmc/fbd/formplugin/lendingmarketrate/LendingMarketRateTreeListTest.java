/*
 * Tests the fbd_loanmarketrate list and its tree. The tree groups stored rates by lending market
 * and then currency, and it is rebuilt after refresh and delete. Clicking a node filters the list.
 * The common filter offers only values the rates use, without two of the term categories.
 */
package kd.tmc.fbd.formplugin.lendingmarketrate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tmc.Host;

class LendingMarketRateTreeListTest {

    /**
     * One rate as JSON, linking a market, a currency and a term category by id.
     */
    private static String rate(int id, int market, int currency, int term) {
        return """
                {"id":%d,"lendingmarket":{"id":%d,"$entity":"fbd_lendingmarketcode"},
                "currency":{"id":%d,"$entity":"bd_currency"},
                "termcategory":{"id":%d,"$entity":"fbd_termcategorycode"}}""".formatted(id, market, currency, term);
    }

    @BeforeEach
    void data() {
        // Market 101 has rates in currencies 7 and 8, and market 102 one in currency 7. The rates
        // use terms 55, 56 and 57. Market 103, currency 9 and term 58 are unused.
        Host.data("{\"fbd_loanmarketrate\":[" + rate(1, 101, 7, 55) + "," + rate(2, 101, 8, 56) + "," + rate(3, 102, 7, 57) + "],"
                + """
                "fbd_termcategorycode":[{"id":55,"name":"1年"},{"id":56,"name":"即期"},{"id":57,"name":"活期"},{"id":58,"name":"3月"}],
                "fbd_lendingmarketcode":[{"id":101,"name":"A","number":"M101"},{"id":102,"name":"B","number":"M102"},{"id":103,"name":"C"}],
                "bd_currency":[{"id":7,"name":"CNY"},{"id":8,"name":"USD"},{"id":9,"name":"EUR"}]}""");
    }

    /**
     * Renders the tree from its root node 0.
     */
    private static String tree(ListView view) {
        return show(view.<TreeView>getControl("treeviewap").nodes.get("0"));
    }

    /**
     * Prints a node as id and text, with its children in brackets. Children are sorted so the
     * output does not depend on their order, and a node without a child list gets no brackets.
     */
    private static String show(TreeNode node) {
        List<TreeNode> children = node.getChildren();
        return node.getId() + " " + node.getText() + (children == null ? ""
                : children.stream().map(LendingMarketRateTreeListTest::show).sorted().collect(Collectors.joining(",", "[", "]")));
    }

    private static List<Object> ids(ListView view) {
        return view.rows.stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void treeShowsMarketsAndCurrenciesAndIsRebuiltOnRefreshAndDelete() {
        ListView view = Host.list("fbd_loanmarketrate");
        // Market nodes show the market id and number. Currency nodes join the market and currency
        // ids with & and show the currency name.
        assertEquals("0 全部[101 M101[101&7 CNY,101&8 USD],102 M102[102&7 CNY]]", tree(view));
        DataStore.delete("fbd_loanmarketrate", new Object[]{2L});
        view.invokeOperation("refresh");
        assertEquals("0 全部[101 M101[101&7 CNY],102 M102[102&7 CNY]]", tree(view));
        view.selectRows(3L);
        // Deleting rate 3, the only one in market 102, removes that market's branch.
        view.invokeOperation("delete");
        assertEquals("0 全部[101 M101[101&7 CNY]]", tree(view));
    }

    @Test
    void clickingNodeFiltersListByMarketOrMarketAndCurrency() {
        ListView view = Host.list("fbd_loanmarketrate");
        // A market node lists each rate of that market, a market&currency node narrows the list to
        // one, and the root shows all.
        view.clickTreeNode("treeviewap", "101");
        assertEquals(List.of(1L, 2L), ids(view));
        view.clickTreeNode("treeviewap", "101&7");
        assertEquals(List.of(1L), ids(view));
        view.clickTreeNode("treeviewap", "0");
        assertEquals(List.of(1L, 2L, 3L), ids(view));
    }

    @Test
    void filterChoicesHoldOnlyUsedValuesWithoutSpotAndDemand() {
        ListView view = Host.list("fbd_loanmarketrate");
        List<String> choices = view.filterColumns.stream().map(c -> ((CommonFilterColumn) c).getComboItems().stream()
                .map(i -> i.getCaption() + "=" + i.getValue()).collect(Collectors.joining(","))).collect(Collectors.toList());
        // Columns are term, market and currency. Unused 58, 103 and 9 are absent, and terms 56 and
        // 57 are dropped even though rates use them.
        assertEquals(List.of("1年=55", "A=101,B=102", "CNY=7,USD=8"), choices);
        List<Object> picked = DataStore.find("fbd_termcategorycode", view.openFilterF7("termcategory.id").getQfilters()
                .toArray(new kd.bos.orm.query.QFilter[0])).stream().map(r -> r.get("id")).collect(Collectors.toList());
        // The term picker lists unused 58 but not 56 or 57, so it is not limited to used terms.
        assertEquals(List.of(55L, 58L), picked);
    }
}
