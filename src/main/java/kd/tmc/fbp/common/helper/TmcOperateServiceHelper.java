/*
 * Runs a named operation on the given record keys of an entity through the platform operation
 * service and returns its result unchanged.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String operateKey, String entityName, Object[] pkIds, OperateOption option) {
        return OperationServiceHelper.executeOperate(operateKey, entityName, pkIds, option);
    }
}
