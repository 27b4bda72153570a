/*
 * Thin wrappers over the platform's cached loading service: load flattens the cached map into an
 * array, exists loads only ids and asks whether any came back, and loadSingleFromCache fetches one
 * record carrying just its id field.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters).values().toArray(new DynamicObject[0]);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !BusinessDataServiceHelper.loadFromCache(entityName, "id", filters).isEmpty();
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, "id", filters);
    }
}
