package common;

/** The app's SimpleDateFormat patterns. */
public enum DateFormats {
    /** Date and time as the engineering screen shows and edits them. */
    format2("yyyy-MM-dd HH:mm:ss"),
    /** The live screens' "now" label. */
    format5("yyyy-MM-dd HH:mm"),
    /** A recording's start time. */
    format7("HH:mm:ss"),
    /** A recording's start date. */
    format10("yyyy-MM-dd"),
    /** The device clock as the decimal digits of PacketCodec.bytesToTimestamp. */
    format11("yyMMddHHmmss");

    private final String format;

    DateFormats(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
