/* Stand-in for the platform class kd.bos.entity.ISVInfo: the ISV (vendor) identity. */
package kd.bos.entity;

public class ISVInfo {
    private String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
