// Stand-in for the host platform: organisation view schemes.
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_BANKROLL;

    public String getViewType() {
        return name().toLowerCase();
    }
}
