// Stand-in for the host platform: hears clicks on list rows.
package kd.bos.list.events;

public interface ListRowClickListener {
}
