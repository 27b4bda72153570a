// Stand-in for the host platform: how a base data form is opened.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;

public class BaseShowParameter extends BillShowParameter {

    public void setStatusValue(int value) {
        setStatus(OperationStatus.values()[value]);
    }
}
