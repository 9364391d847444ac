/* Stand-in for the platform class kd.bos.entity.AppInfo: an app's id, number and cloud number. */
package kd.bos.entity;

public class AppInfo {
    private String id;
    private String number;
    private String cloudNum;

    public AppInfo(String id, String number, String cloudNum) {
        this.id = id;
        this.number = number;
        this.cloudNum = cloudNum;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getCloudNum() {
        return cloudNum;
    }
}
