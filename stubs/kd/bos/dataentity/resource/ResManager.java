/* Stand-in for the platform class kd.bos.dataentity.resource.ResManager: gives the text itself, formatted with the args when there are any. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
