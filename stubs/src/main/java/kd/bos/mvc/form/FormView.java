// Stand-in for the host platform: an open form. It raises the plugin events in the host's order,
// takes the user's actions, and keeps what the form shows for anyone to read.
package kd.bos.mvc.form;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.Layout;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {

    protected final FormShowParameter showParameter;
    protected final Layout layout;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected BillModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private ConfirmCallBackListener confirmListener;

    /** What the form shows: notifications as "kind: text", kind being tip, error or success. */
    public final List<String> notifications = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final Map<String, String> fieldTips = new HashMap<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    /** Keys redrawn by updateView, an entry row as "key[row]". */
    public final List<String> updatedViews = new ArrayList<>();
    public String confirmMessage;
    public MessageBoxOptions confirmOptions;

    protected FormView(FormShowParameter showParameter, Layout layout, List<String> pluginClasses) {
        this.showParameter = showParameter;
        this.layout = layout;
        for (String name : pluginClasses) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens a root form: a list for a ListShowParameter, else an edit form of the form id's layout. */
    public static FormView open(FormShowParameter showParameter) {
        if (showParameter instanceof ListShowParameter) {
            return ListView.open((ListShowParameter) showParameter);
        }
        Layout layout = Layout.get(showParameter.getFormId());
        FormView view = new FormView(showParameter, layout, layout.plugins);
        view.model = new BillModel(layout, view.plugins);
        EventObject e = new EventObject(view);
        view.initPlugins(e);
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        if (pk == null) {
            view.plugins.forEach(p -> p.afterCreateNewData(e));
        } else if (showParameter.getStatus() == OperationStatus.ADDNEW) {
            view.model.loadCopy(pk);
            view.plugins.forEach(p -> p.afterCopyData(e));
        } else {
            view.model.load(pk);
            view.plugins.forEach(p -> p.afterLoadData(e));
        }
        view.plugins.forEach(p -> p.beforeBindData(e));
        view.plugins.forEach(p -> p.afterBindData(e));
        return view;
    }

    protected void initPlugins(EventObject e) {
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = createControl(k, layout == null ? null : layout.typeOf(k));
            control.bind(k, this);
            return control;
        });
    }

    private Control createControl(String key, String type) {
        if (type == null) {
            return "billlistap".equals(key) ? new BillList(layout.entity) : key.startsWith("treeview") ? new TreeView() : new Button();
        }
        if (type.startsWith("basedata:")) {
            return new BasedataEdit(type.substring("basedata:".length()));
        }
        switch (type) {
            case "combo":
                return new ComboEdit();
            case "mulcombo":
                return new MulComboEdit();
            case "date":
                return new DateEdit();
            default:
                return new FieldEdit();
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    /** Host side: the plugins that hear clicks on these keys. */
    public void addClickListener(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    @Override
    public void invokeOperation(String operateKey) {
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(operateKey, doOperation(operateKey));
        new ArrayList<>(plugins).forEach(p -> p.afterDoOperation(args));
    }

    /** The host's part of an operation: save stores the record unless a mandatory field is empty. */
    protected OperationResult doOperation(String operateKey) {
        if ("save".equals(operateKey)) {
            for (Control c : controls.values()) {
                if (c instanceof FieldEdit && ((FieldEdit) c).isMustInput()) {
                    Object value = model.getValue(c.getKey());
                    if (value == null || "".equals(value)) {
                        showErrorNotification(c.getKey() + " is required.");
                        return new OperationResult(false);
                    }
                }
            }
            DataStore.save(layout.entity, model.getDataEntity());
            model.getDataEntity().getDataEntityState().setFromDatabase(true);
        } else if ("delete".equals(operateKey)) {
            DataStore.delete(layout.entity, new Object[]{model.getDataEntity().getPkValue()});
        }
        return new OperationResult(true);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmMessage = message;
        confirmOptions = options;
        confirmListener = listener;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void updateView(String key, int row) {
        updatedViews.add(key + "[" + row + "]");
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int delayMs) {
        // The delay argument is ignored here, so the tip is recorded exactly as the one-argument
        // overload records it, whereas the host platform uses the delay to set how long the tip
        // stays on screen.
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showFieldTip(String fieldKey, String message) {
        if (message == null) {
            fieldTips.remove(fieldKey);
        } else {
            fieldTips.put(fieldKey, message);
        }
    }

    /** The user types into a header field, or into an entry field on the entry's current row. */
    public void typeValue(String key, Object text) {
        String entry = layout.entryOf(key);
        typeValue(key, entry == null ? 0 : model.getEntryCurrentRowIndex(entry), text);
    }

    /** The user types into an entry field on a row, which becomes the current row. */
    public void typeValue(String key, int row, Object text) {
        String entry = layout.entryOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(getControl(key), text, row);
        new ArrayList<>(plugins).forEach(p -> p.beforeFieldPostBack(e));
        if (!e.isCancel()) {
            model.setValue(key, convert(layout.typeOf(key), text), row);
        }
    }

    private static Object convert(String type, Object text) {
        if (text == null || "".equals(text)) {
            return "checkbox".equals(type) ? Boolean.FALSE : null;
        }
        if (type == null) {
            return text;
        }
        String s = text.toString();
        if (type.startsWith("basedata:")) {
            return DataStore.find(type.substring("basedata:".length()), new QFilter[]{new QFilter("id", "=", s)})
                    .stream().findFirst().orElse(null);
        }
        switch (type) {
            case "checkbox":
                return "true".equals(s) || "1".equals(s);
            case "integer":
                return Integer.valueOf(s);
            case "decimal":
                return new java.math.BigDecimal(s);
            case "date":
                try {
                    return new SimpleDateFormat("yyyy-MM-dd").parse(s);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            default:
                return s;
        }
    }

    /** The user clicks a control; returns false when a plugin cancelled the click. */
    public boolean click(String key) {
        Control control = getControl(key);
        List<AbstractFormPlugin> listeners = clickListeners.getOrDefault(key, new ArrayList<>());
        BeforeClickEvent before = new BeforeClickEvent(control);
        listeners.forEach(p -> p.beforeClick(before));
        if (before.isCancel()) {
            return false;
        }
        EventObject e = new EventObject(control);
        listeners.forEach(p -> p.click(e));
        return true;
    }

    /** The user opens a base data field's picker; returns its parameter, shown unless cancelled. */
    public ListShowParameter openF7(String key, int row) {
        BasedataEdit control = getControl(key);
        ListShowParameter parameter = ShowFormHelper.createShowListForm(control.getEntity(), false);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(control, () -> key, parameter, row);
        control.beforeF7SelectListeners.forEach(l -> l.beforeF7Select(e));
        if (!e.isCancel()) {
            showForm(parameter);
        }
        return parameter;
    }

    /** The user opens the detail of a base data field's value; the default detail unless cancelled. */
    public void openDetail(String key) {
        BasedataEdit control = getControl(key);
        kd.bos.dataentity.entity.DynamicObject value = (kd.bos.dataentity.entity.DynamicObject) model.getValue(key);
        BeforeF7ViewDetailEvent e = new BeforeF7ViewDetailEvent(control, value == null ? null : value.getPkValue());
        control.viewDetailListeners.forEach(l -> l.beforeF7ViewDetail(e));
        if (!e.isCancel()) {
            BillShowParameter detail = new BillShowParameter();
            detail.setFormId(control.getEntity());
            detail.setPkId(e.getPkId());
            detail.setStatus(OperationStatus.VIEW);
            showForm(detail);
        }
    }

    /** The user clicks a node of a tree control. */
    public void clickTreeNode(String key, String nodeId) {
        this.<TreeView>getControl(key).clickNode(nodeId);
    }

    /** A shown form closes with return data. */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        if (shown.getCloseCallBack() != null) {
            shown.getCloseCallBack().getPlugin().closedCallBack(
                    new ClosedCallBackEvent(this, shown.getCloseCallBack().getActionId(), returnData));
        }
    }

    /** The user answers the open confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        confirmMessage = null;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        if (listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(e);
        } else {
            new ArrayList<>(plugins).forEach(p -> p.confirmCallBack(e));
        }
    }
}
