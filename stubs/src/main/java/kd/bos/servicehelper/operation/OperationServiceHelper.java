// Stand-in for the host platform: operations run on stored records by key.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {

    /** delete removes the records; other operations only succeed. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        if ("delete".equals(operationKey)) {
            DataStore.delete(entityNumber, ids);
        }
        return new OperationResult(true);
    }
}
