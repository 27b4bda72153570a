// Stand-in for the host platform: resource texts, formatted with their arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String module, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
