/* Stand-in for the platform class kd.bos.servicehelper.BusinessDataServiceHelper: makes records and loads the stored ones. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        // Returns the stored objects themselves, not fresh database loads as on the platform.
        return QueryServiceHelper.match(entityName, selectProperties, filters).stream().map(pair -> pair[0])
                .distinct().toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entityName, selectProperties, filters);
        return records.length == 0 ? null : records[0];
    }
}
