package chart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.DateFormats;

/** Date helper: parses text in one of the app's date formats. */
public final class ChartFactory {
    private ChartFactory() {
    }

    /** The date the text holds in the given format, or null when it does not parse. */
    public static Date getDate(String text, DateFormats format) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat(format.getFormat());
            parser.setLenient(false);
            return parser.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
