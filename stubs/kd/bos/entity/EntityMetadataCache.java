/* Stand-in for the platform class kd.bos.entity.EntityMetadataCache: entity types a caller recorded. */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static void putDataEntityType(String entityNumber, MainEntityType type) {
        TYPES.put(entityNumber, type);
    }

    // throws, as the platform does, for an entity never recorded
    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        if (type == null) {
            throw new KDBizException("No entity metadata for " + entityNumber);
        }
        return type;
    }

    public static void clear() {
        TYPES.clear();
    }
}
