/*
 * Stand-in for the platform class kd.bos.servicehelper.operation.SaveServiceHelper: keeps saved records in an
 * in-memory store per entity, which every load and query of the stand-in reads.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long nextId = 900_000_000L;

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject record : dataEntities) {
            Object pk = record.getPkValue();
            if (pk == null || "0".equals(pk.toString())) {
                record.set("id", ++nextId);
            }
            List<DynamicObject> records = records(record.getEntityName());
            // 同一主键再次保存即为更新
            records.removeIf(r -> Objects.equals(String.valueOf(r.getPkValue()), String.valueOf(record.getPkValue())));
            records.add(record);
        }
        return dataEntities;
    }

    /** Stand-in: the stored records of an entity, in the order saved. */
    public static List<DynamicObject> records(String entity) {
        return STORE.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** Stand-in: empties the store. */
    public static void clear() {
        STORE.clear();
    }
}
