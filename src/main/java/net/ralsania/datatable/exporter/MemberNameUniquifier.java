package net.ralsania.datatable.exporter;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Assigns unique member names for the tables of one multi-table export.
 * Names are truncated to the format's length limit and a numeric suffix
 * is appended on collision (case-insensitive), so two source tables that collide
 * after truncation still get distinct members.
 */
public final class MemberNameUniquifier {

    /** Exclusive upper bound of the numeric suffixes tried ({@code NAME_2 … NAME_999}). */
    private static final int MAX_SUFFIX = 1000;

    private final int maxLength; // 0 means no limit
    private final Set<String> taken = new HashSet<>();

    /**
     * @param aMaxLength the format's maximum member-name length, or {@code <= 0}
     *                   for no limit
     */
    public MemberNameUniquifier(int aMaxLength) {
        this.maxLength = Math.max(aMaxLength, 0);
    }

    /**
     * Returns a unique name derived from {@code aName}, truncated to fit the limit.
     * The first occurrence of a name is returned (trimmed and truncated); subsequent
     * collisions get {@code _2}, {@code _3}, … appended.
     */
    public String unique(String aName) {
        var base = truncate(aName, maxLength);
        // Collisions are checked on the lowercased name, so 'AE' and 'ae' count as one member. The
        // returned name keeps its original case.
        if (taken.add(base.toLowerCase(Locale.ROOT))) {
            return base;
        }
        for (int suffix = 2; suffix < MAX_SUFFIX; suffix++) {
            var suffixStr = "_" + suffix;
            // The suffix must fit inside the limit, so the base is cut further. With a limit of 8,
            // a second 'LONGNAME' becomes 'LONGNA_2'.
            var budget = maxLength <= 0 ? Integer.MAX_VALUE : maxLength - suffixStr.length();
            // If the limit leaves no room for at least one base character plus the suffix, the
            // search stops and the method throws.
            if (budget < 1) {
                break;
            }
            var candidate = truncate(base, budget) + suffixStr;
            if (taken.add(candidate.toLowerCase(Locale.ROOT))) {
                return candidate;
            }
        }
        throw new IllegalStateException("Could not find a unique member name for: " + aName);
    }

    private static String truncate(String aName, int aBudget) {
        var trimmed = aName.trim();
        var cut = aBudget <= 0 || trimmed.length() <= aBudget ? trimmed : trimmed.substring(0, aBudget);
        // Trimming again after the cut stops 'AB CD' truncated to 3 from ending as 'AB '.
        return cut.trim(); // never end on a space
    }
}
