package net.ralsania.datatable.formats;

import java.util.Locale;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * Classification of a column's display format into date/time kinds.
 * <p>
 * SAS formats are interpreted through {@link FormatSpec}; R {@code Rdate} /
 * {@code Rtimestamp} formats indicate a Unix epoch. Anything else is {@link #OTHER}.
 */
public enum DisplayFormatCategory {

    /**
     * Numeric column displayed in a SAS date format, e.g. <code>DATE10</code>.
     * Value = <code>days since 1960-01-01</code>.
     */
    DATE_SAS,

    /**
     * Numeric column displayed in a SAS datetime format, e.g. <code>DATETIME16.</code>.
     * Value = <code>seconds since 1960-01-01T00:00:00</code>.
     */
    DATETIME_SAS,

    /**
     * Numeric column displayed in a SAS time format, e.g. <code>TIME8.</code>.
     * Value = <code>seconds since 00:00:00</code>.
     */
    TIME_SAS,

    /**
     * Numeric column displayed as an R {@code Rdate} type.
     * Value = <code>days since 1970-01-01</code>.
     */
    DATE_UNIX,

    /**
     * Numeric column displayed as an R {@code Rtimestamp} type.
     */
    DATETIME_UNIX,

    /**
     * Any other format string - including string formats, unknown formats and no format at all.
     */
    OTHER;

    /**
     * Names of SAS date formats (after stripping width and decimal digits).
     */
    private static final Set<String> SAS_DATE_NAMES = Set.of(
            "DATE",
            "DDMMYY",
            "MMDDYY",
            "YYMMDD",
            "YYMMDDD",
            "B8601DA",
            "IS8601DA",
            "E8601DA",
            "MONNAME",
            "MONTH",
            "WEEKDATE",
            "WORDDATE",
            "JULIAN");

    /**
     * Names of SAS datetime formats.
     */
    private static final Set<String> SAS_DATETIME_NAMES = Set.of(
            "DATETIME",
            "DATEAMPM",
            "B8601DT",
            "IS8601DT",
            "E8601DT");

    /**
     * Names of SAS time formats.
     */
    private static final Set<String> SAS_TIME_NAMES = Set.of(
            "TIME",
            "TIMEAMPM",
            "HHMM",
            "HOUR",
            "IS8601TM",
            "E8601TM",
            "B8601TM",
            "E8601TZ",
            "IS8601TZ");

    /**
     * Classify the given display format string.
     *
     * @param aDisplayFormat the raw format name from column metadata, e.g.
     *                       {@code "DATETIME16."}, {@code "Rdate"}, {@code "$CHAR20."}, or {@code null}
     * @return the classification (never {@code null})
     */
    public static DisplayFormatCategory classify(@Nullable String aDisplayFormat) {
        // Null, empty and whitespace-only formats are all OTHER and never reach any parsing.
        if (aDisplayFormat == null || aDisplayFormat.isBlank()) {
            return OTHER;
        }

        var trimmed = aDisplayFormat.trim();

        // R names must be checked before SAS parsing. FormatSpec would otherwise parse 'Rdate' as
        // a SAS name that is in no set, giving OTHER instead of DATE_UNIX.
        var rClass = classifyR(trimmed);
        if (rClass != OTHER) {
            return rClass;
        }

        return classifySas(trimmed);
    }

    private static DisplayFormatCategory classifyR(String aFormat) {
        // 'Rdate' matches case-insensitively, with or without a trailing dot.
        if (aFormat.equalsIgnoreCase("Rdate") || aFormat.equalsIgnoreCase("Rdate.")) {
            return DATE_UNIX;
        }
        var lower = aFormat.toLowerCase(Locale.ROOT);
        if (lower.equals("rtimestamp") || lower.equals("rtimestamp.")) {
            return DATETIME_UNIX;
        }
        // A bracketed suffix such as 'Rtimestamp[x]' is accepted without checking its contents.
        // The prefix test ignores case, and the closing bracket is tested on the original string.
        if ((lower.startsWith("rtimestamp[") && aFormat.endsWith("]"))
                || (lower.startsWith("rtimestamp.[") && aFormat.endsWith("]"))) {
            return DATETIME_UNIX;
        }
        return OTHER;
    }

    private static DisplayFormatCategory classifySas(String aFormat) {
        // Parsing strips width and decimals, so 'DATETIME16.' is looked up as 'DATETIME'. A string
        // that does not parse is OTHER.
        var spec = FormatSpec.getFormatSpec(aFormat);
        if (spec == null) {
            return OTHER;
        }
        var base = spec.getName();
        // A bare width such as '12.' parses to an empty name and is also OTHER.
        if (base == null || base.isEmpty() || base.charAt(0) == '$') {
            // '$'-prefixed names are SAS character formats
            return OTHER;
        }
        var upper = base.toUpperCase(Locale.ROOT);
        if (SAS_DATE_NAMES.contains(upper)) {
            return DATE_SAS;
        }
        if (SAS_DATETIME_NAMES.contains(upper)) {
            return DATETIME_SAS;
        }
        if (SAS_TIME_NAMES.contains(upper)) {
            return TIME_SAS;
        }
        return OTHER;
    }

    /** @return whether the category is a date/time kind */
    public boolean isDateTimeKind() {
        // Every category except OTHER counts as date/time. A new non-date category added to the
        // enum would need to be excluded here.
        return this != OTHER;
    }

    /** @return whether the category is rooted at SAS's 1960-01-01 epoch */
    public boolean isSasEpoch() {
        return this == DATE_SAS || this == DATETIME_SAS || this == TIME_SAS;
    }

    /** @return whether the category is rooted at the Unix 1970-01-01 epoch */
    public boolean isUnixEpoch() {
        return this == DATE_UNIX || this == DATETIME_UNIX;
    }
}
