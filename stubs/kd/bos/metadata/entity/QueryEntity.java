/* Stand-in for the platform class kd.bos.metadata.entity.QueryEntity: a query's main entity name. */
package kd.bos.metadata.entity;

public class QueryEntity {
    private String entityName;

    public QueryEntity(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
