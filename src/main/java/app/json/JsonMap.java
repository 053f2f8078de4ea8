/*
 * Serialises a map of named values into brace-wrapped text by hand. toJson walks values in HashMap
 * order, so the order of entries is unspecified. It picks a rendering for each value by type: null
 * as null, nested JsonMap and JsonMap[] by recursion, Number[] and other arrays as bracketed
 * lists, numbers and booleans bare, and anything else in single quotes. Each entry is written as
 * "key: value," and the final comma is cut before the closing brace.
 */
package app.json;

import com.fennotro.data.TextFormat;

import java.util.HashMap;
import java.util.Locale;

public class JsonMap {
    /**
     * Callers and subclasses fill this map directly, and toJson writes its keys unquoted.
     */
    public final HashMap<String, Object> values;

    public JsonMap() {
        values = new HashMap<>();
    }

    public final String toJson() {
        StringBuilder builder = TextFormat.startBuilder("{");
        for (String key : values.keySet()) {
            String val;
            Object v = values.get(key);
            if (v == null) {
                val = String.format(Locale.US, "%s: %s,", key, "null");
            } else if (v instanceof JsonMap) {
                val = String.format(Locale.US, "%s: %s,", key, ((JsonMap) v).toJson());
            } else if (v instanceof JsonMap[]) {
                StringBuilder list = TextFormat.startBuilder("[");
                JsonMap[] maps = (JsonMap[]) v;
                for(JsonMap map : maps) {
                    list.append(map.toJson()).append(",");
                }
                // Only a non-empty list has a trailing comma to cut, so an empty one goes straight
                // to the closing bracket.
                if (maps.length>0){
                    list.setLength(list.length() -1);
                }
                val = String.format(Locale.US, "%s: %s,", key, list.append("]").toString());
            } else if (v.getClass().isArray()) {
                if (v instanceof Number[]) {
                    StringBuilder numbers = TextFormat.startBuilder("[");
                    for (Number number : (Number[]) v) {
                        numbers.append(number).append(",");
                    }
                    if (((Number[]) v).length>0){
                        numbers.setLength(numbers.length() - 1);
                    }
                    val = String.format(Locale.US, "%s: %s,", key, numbers.append("]").toString());
                } else {
                    StringBuilder vals = TextFormat.startBuilder("[");
                    for (String s : ((String[]) v)){
                        vals.append("'").append(s).append("',");
                    }
                    if (((String[]) v).length>0){
                        vals.setLength(vals.length() - 1);
                    }
                    val = String.format(Locale.US, "%s: %s,", key, vals.append("]").toString());
                }
            } else if (v instanceof Number || v instanceof Boolean) {
                val = String.format(Locale.US, "%s: %s,", key, v);
            } else {
                val = String.format(Locale.US, "%s: '%s',", key, v);
            }
            builder.append(val);
        }
        // Example: for values {n=3} the builder holds the entry n: 3, and this step cuts that
        // comma before } is appended.
        if (values.size() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.append("}").toString();
    }
}
