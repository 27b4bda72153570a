// Stand-in for the host platform: a condition built in the expression editor.
package kd.bos.entity.botp;

public class CRCondition {

    /** The readable text of the expression. */
    private String exprTran;

    public String getExprTran() {
        return exprTran;
    }
}
