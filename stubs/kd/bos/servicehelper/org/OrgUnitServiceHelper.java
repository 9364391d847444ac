/* Stand-in for the platform class kd.bos.servicehelper.org.OrgUnitServiceHelper: org tree from bos_org records. */
package kd.bos.servicehelper.org;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    // the descendants of orgIds through the "parent" of bos_org records (and orgIds themselves when includeSelf)
    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf) {
        Set<Long> result = new LinkedHashSet<>();
        DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org", "id,parent", new QFilter[0]);
        Deque<Long> todo = new ArrayDeque<>(orgIds);
        while (!todo.isEmpty()) {
            long parentId = todo.poll();
            for (DynamicObject org : orgs) {
                long id = org.getLong("id");
                if (org.getLong("parent") == parentId && id != parentId && result.add(id)) {
                    todo.add(id);
                }
            }
        }
        if (includeSelf) {
            result.addAll(orgIds);
        }
        return new ArrayList<>(result);
    }
}
