/* Stand-in for the platform class kd.bos.entity.MainEntityType: an entity's table, route key, key type and name. */
package kd.bos.entity;

/**
 * getLocaleValue gives the one stored display name whatever the language, unlike the platform,
 * which picks the text of the current locale.
 */
public class MainEntityType {
    private String alias;
    private String dbRouteKey;
    private int pkDbType;
    private String displayName;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public PrimaryKey getPrimaryKey() {
        return new PrimaryKey(pkDbType);
    }

    // a java.sql.Types code
    public void setPkDbType(int pkDbType) {
        this.pkDbType = pkDbType;
    }

    public DisplayName getDisplayName() {
        return new DisplayName(displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public static class PrimaryKey {
        private final int dbType;

        PrimaryKey(int dbType) {
            this.dbType = dbType;
        }

        public int getDbType() {
            return dbType;
        }
    }

    public static class DisplayName {
        private final String value;

        DisplayName(String value) {
            this.value = value;
        }

        public String getLocaleValue() {
            return value;
        }
    }
}
