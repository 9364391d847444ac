/* Stand-in for the platform class kd.bos.metadata.dao.MetadataDao: metadata ids and metadata a caller recorded. */
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * Here readMeta and readRuntimeMeta give the same stored object; the platform reads design and
 * runtime metadata apart.
 */
public class MetadataDao {
    private static final Map<String, String> IDS = new HashMap<>();
    private static final Map<String, Object> METAS = new HashMap<>();

    public static void putId(String number, MetaCategory category, String id) {
        IDS.put(category + ":" + number, id);
    }

    // meta: a FormMetadata (Form) or an EntityMetadata (Entity)
    public static void putMeta(String id, MetaCategory category, Object meta) {
        METAS.put(category + ":" + id, meta);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return IDS.get(category + ":" + number);
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return METAS.get(category + ":" + id);
    }

    public static Object readMeta(String id, MetaCategory category) {
        return METAS.get(category + ":" + id);
    }

    public static void clear() {
        IDS.clear();
        METAS.clear();
    }
}
