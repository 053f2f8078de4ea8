package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/** One operator (biller, provider) of the stand-in's catalogue, under the app's service_type. */
public final class Operator {

    public final String id;
    public final String serviceType;
    public final String name;
    /** What the area's replies carry besides operator_id, operator_name and icon. */
    public final JSONObject extra = new JSONObject();

    public Operator(String id, String serviceType, String name) {
        this.id = id;
        this.serviceType = serviceType;
        this.name = name;
    }

    /** As the operator lists send it: operator_id, operator_name, icon, the extra keys. */
    public JSONObject json() throws JSONException {
        JSONObject json = new JSONObject(extra.toString())
                .put("operator_id", id)
                .put("operator_name", name)
                .put("icon", icon());
        return json;
    }

    /** Its icon's name under files/, where the stand-in keeps a plain one-colour image for each operator it seeds. */
    public String icon() {
        return "icon_" + id + ".png";
    }
}
