/*
 * Builds a JsonMap with keys x and value, where value holds the Double as text or null.
 */
package app.json;

public final class XValueJsonMap extends JsonMap{
    public XValueJsonMap(String x, Double val) {
        super();
        this.values.put("x", x);
        this.values.put("value", val != null ? val.toString() : null);
    }
}
