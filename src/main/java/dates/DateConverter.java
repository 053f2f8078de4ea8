package dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a date of the service form's date picker (dd/MM/yyyy) into the format that the
 * parameter asks the backend for (its bill_fetch / bill_pay pattern, e.g. yyyy-MM-dd).
 */
public final class DateConverter {

    private DateConverter() {
    }

    /** A blank pattern, or a value that is no dd/MM/yyyy date, gives the value unchanged. */
    public static String convert(String format, String date) {
        if (format == null || format.trim().isEmpty() || date == null) {
            return date;
        }
        try {
            Date parsed = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(format.trim(), Locale.ENGLISH).format(parsed);
        } catch (ParseException | IllegalArgumentException e) {
            return date;
        }
    }
}
