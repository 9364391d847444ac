/* Stand-in for the platform class kd.bos.metadata.entity.EntityMetadata: holds the root entity. */
package kd.bos.metadata.entity;

public class EntityMetadata {
    private Object rootEntity;

    public EntityMetadata(Object rootEntity) {
        this.rootEntity = rootEntity;
    }

    public Object getRootEntity() {
        return rootEntity;
    }
}
