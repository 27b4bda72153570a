// Stand-in for the host platform: the start. It does the host's part only: loads a small data file,
// opens the attachment type form, passes a user's actions in and prints what the form shows.
package kd.bos.start;

import java.io.FileInputStream;
import java.io.InputStream;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class Start {

    public static void main(String[] args) throws Exception {
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/start-data.json")) {
            DataStore.load(in);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fbd_attachmenttype");
        FormView view = FormView.open(parameter);
        view.typeValue("billentity", "1");
        view.typeValue("number", "ATT-001");
        System.out.println("Operation choices:");
        view.<ComboEdit>getControl("atoperatenode").getComboItems()
                .forEach(item -> System.out.println("  " + item.getValue() + ": " + item.getCaption()));
        System.out.println("Notice panel visible: " + view.visible.get("notifyflexpanel"));
        System.out.println("Notifications:");
        view.notifications.forEach(n -> System.out.println("  " + n));
    }
}
