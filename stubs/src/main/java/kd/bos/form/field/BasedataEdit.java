// Stand-in for the host platform: a base data field, with its picker and detail listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;

public class BasedataEdit extends FieldEdit {

    private final String entity;
    public final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    public final List<BeforeF7ViewDetailListener> viewDetailListeners = new ArrayList<>();

    public BasedataEdit(String entity) {
        this.entity = entity;
    }

    /** The entity of the base data. */
    public String getEntity() {
        return entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener listener) {
        viewDetailListeners.add(listener);
    }
}
