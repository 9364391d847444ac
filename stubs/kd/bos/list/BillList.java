/* Stand-in for the platform class kd.bos.list.BillList: a list control, naming its main query entity. */
package kd.bos.list;

public class BillList {
    private String entityId;

    public String getEntityId() {
        return entityId;
    }
}
