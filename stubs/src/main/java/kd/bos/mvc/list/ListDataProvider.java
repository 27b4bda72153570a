// Stand-in for the host platform: gives the rows of a list page.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {

    private String entityId;
    private String selectFields;
    private QFilter[] filters;

    /** Host side: what the list queries. */
    public void setQuery(String entityId, String selectFields, List<QFilter> filters) {
        this.entityId = entityId;
        this.selectFields = selectFields;
        this.filters = filters.toArray(new QFilter[0]);
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = QueryServiceHelper.query(entityId, selectFields, filters);
        DynamicObjectCollection page = new DynamicObjectCollection(new DynamicObjectType(entityId), null);
        page.addAll(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
        return page;
    }
}
