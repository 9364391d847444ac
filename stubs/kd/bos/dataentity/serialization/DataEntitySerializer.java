/* Stand-in for the platform class kd.bos.dataentity.serialization.DataEntitySerializer: JSON to object with Gson. */
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;

import kd.bos.dataentity.utils.OrmUtils;

public class DataEntitySerializer {
    public static Object deSerializerFromString(String text, OrmUtils.DataEntityType type) {
        return new Gson().fromJson(text, type.getJavaType());
    }
}
