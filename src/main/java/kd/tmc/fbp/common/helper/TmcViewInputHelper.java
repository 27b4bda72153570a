/*
 * Form-field helpers for tips, silent value changes, mandatory marks, visibility and locking. The
 * silent setters wrap each setValue in beginInit and endInit on the model so that property-changed
 * handlers do not run; setValWithoutPropChgEvt then redraws the field itself with updateView.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

public class TmcViewInputHelper {

    public static void showErrTip(IFormView view, String fieldKey, String message) {
        view.showFieldTip(fieldKey, message);
    }

    public static void hideErrTip(IFormView view, String fieldKey) {
        // A null message clears the tip that showErrTip placed on that field.
        view.showFieldTip(fieldKey, null);
    }

    /** Sets a value without a property-changed event, and redraws the field. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        setValWithoutDataChanged(model, key, value);
        view.updateView(key);
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        model.beginInit();
        model.setValue(key, value);
        model.endInit();
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int row) {
        model.beginInit();
        model.setValue(key, value, row);
        model.endInit();
    }

    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, String... keys) {
        for (String key : keys) {
            // Each key is cleared on its own, with a redraw for each.
            setValWithoutPropChgEvt(view, model, key, null);
        }
    }

    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            view.<FieldEdit>getControl(key).setMustInput(mustInput);
        }
    }

    public static void registerVisibleStatus(IFormView view, String[] keys, boolean visible) {
        // Keys come before the flag here, unlike the varargs register methods, which take them
        // last.
        view.setVisible(visible, keys);
    }

    public static void registerDisableStatus(IFormView view, String... keys) {
        view.setEnable(false, keys);
    }
}
