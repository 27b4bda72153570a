// Stand-in for the host platform: adds filters to a list page.
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent event);
}
