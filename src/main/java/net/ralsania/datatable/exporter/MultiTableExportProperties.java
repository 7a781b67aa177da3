package net.ralsania.datatable.exporter;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.ralsania.datatable.io.Property;
import net.ralsania.datatable.io.PropertyType;

import org.jspecify.annotations.Nullable;

/**
 * Discovers the standardized properties that drive multi-table export &mdash;
 * writing several tables into <em>one</em> output file rather than one file per table.
 * <p>
 * An exporter opts in by declaring an {@code Append} ({@link PropertyType#BOOLEAN})
 * property; it may additionally declare a member-name property whose
 * {@link Property#maxLength() maxLength} caps the emitted name. These are found
 * by type/name, so any exporter that declares the properties participates.
 */
public final class MultiTableExportProperties {

    /** Canonical name of the append-mode boolean property. */
    public static final String APPEND_NAME = "Append";

    /** Names recognised as a per-format table-name property. */
    private static final Set<String> MEMBER_NAME_PROPS = Set.of("sheet name", "dataset name");

    /**
     * This class only holds static helpers.
     */
    private MultiTableExportProperties() {
    }

    /**
     * Returns the append property among {@code aProps}, or {@code null} when the
     * format offers no multi-table support.
     *
     * @param aProps the exporter's export properties
     */
    @Nullable
    public static Property findAppendProperty(@Nullable List<Property> aProps) {
        if (aProps == null) {
            return null;
        }
        for (Property p : aProps) {
            // Null entries are skipped. Both the name (case-insensitive) and the BOOLEAN type must
            // match, so an 'Append' property of another type does not enable multi-table export.
            if (p != null && APPEND_NAME.equalsIgnoreCase(p.name()) && p.type() == PropertyType.BOOLEAN) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the per-format table-name property among {@code aProps} (a known member
     * name, e.g. {@code sheet name} or {@code dataset name}), or {@code null}. Used to
     * read the format's name length limit via {@link Property#maxLength()}.
     *
     * @param aProps the exporter's export properties
     */
    @Nullable
    public static Property findMemberNameProperty(@Nullable List<Property> aProps) {
        if (aProps == null) {
            return null;
        }
        for (Property p : aProps) {
            // The name is lowercased before the lookup, so 'Sheet Name' also matches. When several
            // matching properties are declared, the first one wins.
            if (p != null && p.name() != null && MEMBER_NAME_PROPS.contains(p.name().toLowerCase(Locale.ROOT))) {
                return p;
            }
        }
        return null;
    }

    /** {@code true} when the format declares an append property and can host several tables in one file. */
    public static boolean supportsMultiTable(@Nullable List<Property> aProps) {
        return findAppendProperty(aProps) != null;
    }

    /**
     * The format's declared member-name length limit, or {@code 0} when its name
     * property declares none (no limit). Read from {@link Property#maxLength()}.
     *
     * @param aProps the exporter's export properties
     */
    public static int memberNameLimit(@Nullable List<Property> aProps) {
        Property nameProp = findMemberNameProperty(aProps);
        Integer limit = nameProp == null ? null : nameProp.maxLength();
        // Unboxing happens only after the null check. A missing property or limit maps to 0, which
        // MemberNameUniquifier treats as no limit.
        return limit == null ? 0 : limit;
    }

    /** {@code true} when the member-name property declares a {@code maxLength}. */
    public static boolean isMemberNameLimitDeclared(@Nullable List<Property> aProps) {
        Property nameProp = findMemberNameProperty(aProps);
        // This tells an explicitly declared limit of 0 apart from no limit, which memberNameLimit
        // cannot do because it returns 0 in both cases.
        return nameProp != null && nameProp.maxLength() != null;
    }
}
