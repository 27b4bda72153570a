package kd.tmc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/**
 * Opens forms and lists through the host stand-in, on data given as JSON.
 */
public final class Host {

    private Host() {
    }

    public static void data(String json) {
        try {
            DataStore.load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new record, or with a key the stored one in that status (ADDNEW: a copy of it). */
    public static FormView form(String formId, Object pk, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(status);
        return FormView.open(parameter);
    }

    public static FormView form(String formId) {
        return form(formId, null, OperationStatus.ADDNEW);
    }

    public static ListView list(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        return (ListView) FormView.open(parameter);
    }
}
