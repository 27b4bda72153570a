// Stand-in for the host platform: the current language.
package kd.bos.lang;

public enum Lang {
    zh_CN, en;

    public static Lang get() {
        return zh_CN;
    }
}
