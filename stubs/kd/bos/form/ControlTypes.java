/* Stand-in for the platform class kd.bos.form.ControlTypes: reads a list control from its JSON. */
package kd.bos.form;

import com.google.gson.Gson;

import kd.bos.list.BillList;

public class ControlTypes {
    // the JSON of a BillList, e.g. {"entityId":"xx_query"}
    public static Object fromJsonString(String json) {
        return new Gson().fromJson(json, BillList.class);
    }
}
