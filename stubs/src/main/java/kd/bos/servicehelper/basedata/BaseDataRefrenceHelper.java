// Stand-in for the host platform: whether base data is referenced by another entity's record.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.DataStore;

public class BaseDataRefrenceHelper {

    public static boolean isRefrenced(String entityNumber, Object pkValue) {
        return DataStore.isReferenced(entityNumber, pkValue);
    }
}
