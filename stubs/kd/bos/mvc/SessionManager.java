/* Stand-in for the platform class kd.bos.mvc.SessionManager: the show parameters of open pages a caller recorded. */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, FormShowParameter> pages = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void putFormShowParameter(String pageId, FormShowParameter parameter) {
        pages.put(pageId, parameter);
    }

    // null for a page never recorded
    public FormShowParameter getFormShowParameter(String pageId) {
        return pages.get(pageId);
    }

    public void clear() {
        pages.clear();
    }
}
