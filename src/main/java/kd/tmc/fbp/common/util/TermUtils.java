/*
 * Checks term strings against one pattern of optional year, month and day parts, the same pattern
 * TermHelper parses with.
 */
package kd.tmc.fbp.common.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 期限，如 1y、6m、30d、1y6m
 */
public class TermUtils {

    /**
     * The order is fixed, so 6m1y fails, and each number needs its unit letter.
     */
    public static final String TERM_PATTERN = "(\\d+y)?(\\d+m)?(\\d+d)?";

    /** A malformed term gets a tip on the view. */
    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        // Blank is refused here although the pattern alone accepts an empty string; case is
        // ignored, so 1Y passes.
        boolean right = term != null && !term.isEmpty() && term.toLowerCase().matches(TERM_PATTERN);
        if (!right) {
            view.showTipNotification(ResManager.loadKDString("期限格式不正确，请按年(y)、月(m)、日(d)录入，如1y6m、30d。", "TermUtils_0", "tmc-fbp-common"));
        }
        return right;
    }
}
