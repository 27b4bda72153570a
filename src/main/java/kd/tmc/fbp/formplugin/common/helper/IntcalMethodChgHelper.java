/*
 * Builds the day-count basis dropdown for an interest method: the method name is looked up with
 * valueOf, and its allowed bases become combo items in the enum's list order.
 */
package kd.tmc.fbp.formplugin.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;

/**
 * 计息方式变化时的计息基准下拉项
 */
public class IntcalMethodChgHelper {

    public static List<ComboItem> getComboItems(List<BasisEnum> basisList) {
        List<ComboItem> comboItems = new ArrayList<>(basisList.size());
        for (BasisEnum basis : basisList) {
            ComboItem item = new ComboItem();
            item.setValue(basis.getValue());
            // The caption is the raw constant name, such as Actual_360, while the value is its
            // lower-case form, actual_360.
            item.setCaption(new LocaleString(basis.name()));
            comboItems.add(item);
        }
        return comboItems;
    }

    /** The basis choices of an interest method. */
    public static List<ComboItem> getBasisComboItem(String intcalMethod, String billStatus) {
        // The name must be an exact constant such as totalcallint; an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        return getComboItems(IntCalMethodEnum.valueOf(intcalMethod).getBasisList());
    }
}
