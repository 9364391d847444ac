/* Stand-in for the platform class kd.bos.form.FormMetadataCache: form configs and list metadata a caller recorded. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {
    private static final Map<String, FormConfig> CONFIGS = new HashMap<>();
    private static final Map<String, Map<String, Object>> LIST_METAS = new HashMap<>();

    public static void putFormConfig(String formId, FormConfig config) {
        CONFIGS.put(formId, config);
    }

    // list metadata: control name (e.g. "BillList") to its JSON text
    public static void putListMeta(String formId, Map<String, Object> meta) {
        LIST_METAS.put(formId, meta);
    }

    public static FormConfig getFormConfig(String formId) {
        return CONFIGS.get(formId);
    }

    public static Map<String, Object> getListMeta(String formId) {
        return LIST_METAS.get(formId);
    }

    public static void clear() {
        CONFIGS.clear();
        LIST_METAS.clear();
    }
}
