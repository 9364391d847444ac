/* Stand-in for the platform class kd.bos.permission.cache.helper.PermItemHelper: reads perm_permitem records from the store. */
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermItemHelper {
    // the name of the perm_permitem record with that id, null when none
    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = QueryServiceHelper.queryOne("perm_permitem", "name",
                new QFilter("id", "=", permItemId).toArray());
        return item == null ? null : item.getString("name");
    }
}
