package text;

/**
 * Formats a product's unit name for display after its size ("500 Gm"): trimmed, first letter
 * upper case; a missing or "null" unit gives "".
 */
public final class TextFormatter {

    public static String formatUnit(Object unit) {
        if (unit == null) {
            return "";
        }
        String text = unit.toString().trim();
        if (text.isEmpty() || text.equals("null")) {
            return "";
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private TextFormatter() {
    }
}
