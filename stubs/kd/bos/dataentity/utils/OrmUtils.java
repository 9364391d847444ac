/* Stand-in for the platform class kd.bos.dataentity.utils.OrmUtils: gives the type the serializer builds. */
package kd.bos.dataentity.utils;

public class OrmUtils {
    public static DataEntityType getDataEntityType(Class<?> type) {
        return new DataEntityType(type);
    }

    public static class DataEntityType {
        private final Class<?> javaType;

        public DataEntityType(Class<?> javaType) {
            this.javaType = javaType;
        }

        public Class<?> getJavaType() {
            return javaType;
        }
    }
}
