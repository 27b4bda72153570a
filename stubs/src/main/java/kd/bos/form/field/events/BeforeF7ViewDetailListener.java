// Stand-in for the host platform: hears a base data detail about to open.
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {

    void beforeF7ViewDetail(BeforeF7ViewDetailEvent event);
}
