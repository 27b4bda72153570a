/*
 * Converts term strings like 1y6m into dates and back. getDateByBaseDate4ymd parses a term with
 * the shared TermUtils pattern and adds its years, months and days to a base date;
 * callTermLargeEqualZore measures the span between two dates in the same units; isRightFormat
 * hands validation to TermUtils.
 */
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.TermUtils;

/**
 * 期限计算，期限如 1y、6m、30d、1y6m
 */
public class TermHelper {

    /** The date a term after the base date. */
    public static Date getDateByBaseDate4ymd(String term, Date baseDate) {
        Matcher matcher = Pattern.compile(TermUtils.TERM_PATTERN).matcher(term.toLowerCase());
        // The whole string must fit, but every part of the pattern is optional, so an empty term
        // matches and yields the base date unchanged.
        if (!matcher.matches()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(baseDate);
        calendar.add(Calendar.YEAR, part(matcher.group(1)));
        calendar.add(Calendar.MONTH, part(matcher.group(2)));
        calendar.add(Calendar.DAY_OF_MONTH, part(matcher.group(3)));
        return calendar.getTime();
    }

    private static int part(String group) {
        // Drops the unit letter, so 6m becomes 6; a missing group counts as zero.
        return group == null ? 0 : Integer.parseInt(group.substring(0, group.length() - 1));
    }

    /** The term from the start to the end date, as whole years and months and the days left; 0d when the end is not after the start. */
    public static String callTermLargeEqualZore(Date startDate, Date endDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        Calendar step = (Calendar) start.clone();
        step.add(Calendar.MONTH, months);
        // Jan 31 to Mar 1 first counts 2 months, but Jan 31 plus 2 months is Mar 31, after the
        // end, so 1 month is used, landing on Feb 28 or 29.
        if (step.after(end)) {
            months--;
            step = (Calendar) start.clone();
            step.add(Calendar.MONTH, months);
        }
        if (months < 0) {
            return "0d";
        }
        // Rounding absorbs an hour gained or lost across a daylight-saving change, so whole days
        // stay whole.
        long days = Math.round((end.getTimeInMillis() - step.getTimeInMillis()) / 86400000d);
        // Zero parts are left out: 14 months and 3 days gives 1y2m3d.
        String term = (months / 12 > 0 ? months / 12 + "y" : "") + (months % 12 > 0 ? months % 12 + "m" : "") + (days > 0 ? days + "d" : "");
        return term.isEmpty() ? "0d" : term;
    }

    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        return TermUtils.isRightFormat(model, view, term);
    }
}
