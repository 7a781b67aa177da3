/*
 * Parses a SAS-style format name such as DATETIME16. or $CHAR20.2 into an upper-cased base name, a
 * width and a decimal count, using one case-insensitive regex. getFormatSpec returns null for null
 * input or text the regex rejects, and otherwise builds an instance through the Lombok builder.
 */
package net.ralsania.datatable.formats;

import java.util.Locale;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@Getter @ToString @Builder @AllArgsConstructor
public class FormatSpec {
    private static final System.Logger LOGGER = System.getLogger(FormatSpec.class.getName());
    /**
     * Group 1 is an optional '$' plus a name that must end in a letter or underscore, so trailing
     * digits fall to group 4 (width); group 5 holds the digits after the dot. For example, DATE9.
     * gives name DATE, width 9, decimals 0.
     */
    private static final Pattern formatNamePattern = Pattern.compile("(\\$?(([a-z_][a-z_0-9]*)?[a-z_])?)(\\d*)\\.(\\d*)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private final String name;
    private final int width;
    private final int decimals;

    public static @Nullable FormatSpec getFormatSpec(@Nullable String aFullName) {
        if(aFullName == null) {
            return null;
        }

        // accept trailing dot if none is given
        if(aFullName.indexOf('.') < 0) {
            // The regex needs a dot, so a bare name such as Rdate is tried as Rdate.
            aFullName += '.';
        }

        var m = formatNamePattern.matcher(aFullName);

        if(!m.matches()) {
            return null;
        }

        var widthStr = m.group(4);
        var decimalsStr = m.group(5);
        var baseName = m.group(1);
        if(baseName == null) {
            baseName = "";
        } else {
            baseName = baseName.toUpperCase(Locale.ROOT);
        }

        int width = 0;
        int decimals = 0;

        // An empty digit group makes parseInt throw, which leaves the width at 0; the failure is
        // only logged at TRACE level, and decimals below are handled the same way.
        try {
            width = Integer.parseInt(widthStr);
        } catch(Exception e) {
            LOGGER.log(System.Logger.Level.TRACE, "invalid format spec width: {0}", aFullName);
        }

        try {
            decimals = Integer.parseInt(decimalsStr);
        } catch(Exception e) {
            LOGGER.log(System.Logger.Level.TRACE, "invalid format spec decimals: {0}", aFullName);
        }

        return builder().name(baseName).width(width).decimals(decimals).build();
    }
}
