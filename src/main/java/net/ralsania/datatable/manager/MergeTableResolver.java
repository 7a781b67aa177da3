package net.ralsania.datatable.manager;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.help.CDT;

import org.jspecify.annotations.Nullable;

/**
 * Resolves the <em>effective merge table</em> for the <em>by-columns</em> topic. The dataset
 * is merged with a subject table over {@code STUDYID} + {@code USUBJID}.
 *
 * <p>
 * For a dataset whose name starts with {@code AD} the merge table is {@code ADSL}, otherwise
 * {@code DM}. The merge table is looked up in the member's library first, then as a sibling
 * file of the table.
 *
 */
public class MergeTableResolver {

    /**
     * These are the subject keys the dataset is merged over; both must be present.
     */
    private static final String STUDYID = "STUDYID";
    private static final String USUBJID = "USUBJID";

    private final DataTableMeta tableMeta;

    private final @Nullable ILibraryMemberRef member;

    /**
     * With a null member, resolution falls back to the path rule and library lookups return null.
     */
    public MergeTableResolver(DataTableMeta aTableMeta, @Nullable ILibraryMemberRef aMember) {
        this.tableMeta = aTableMeta;
        this.member = aMember;
    }

    /**
     * Resolve the merge table name based on the dataset prefix: a name starting with {@code AD}
     * (and longer than 3 characters) is assumed to be an ADaM table whose subject identifier lives
     * in {@code ADSL}; otherwise the classic SDTM subject table {@code DM} is used.
     *
     * @return the resolved merge table name (default {@code DM} when the name cannot be determined)
     */
    public String determineMergeTableName() {
        String name = tableMeta.getName();
        // The prefix test ignores case, and the length test needs at least four characters. ADSL
        // and adae qualify, but AD and ADX fall to DM. A name shorter than two characters just
        // fails regionMatches without throwing.
        if (name != null && name.regionMatches(true, 0, "AD", 0, 2) && name.length() >= 4) {
            return "ADSL";
        }
        // This is also the result when the table name is null.
        return "DM";
    }

    /**
     * The by-columns defaults for the given dataset: the {@code STUDYID}/{@code USUBJID} key
     * columns of the dataset. An empty list unless both of them are present.
     *
     * @return the default by-columns (never {@code null})
     */
    public List<String> getDefaultByColumns() {
        // Both keys must exist, so a table with only USUBJID gets no defaults.
        if (!tableMeta.containsAllColumns(STUDYID, USUBJID)) {
            return Collections.emptyList();
        }
        // Names are taken from the column metadata rather than from the constants, so the table's
        // own spelling is kept.
        return tableMeta.getOptionalColumns(STUDYID, USUBJID)
                .map(DataTableColumnMeta::getName)
                .toList();
    }

    /**
     * Resolve the URI of the merge table identified by name. Prefers a table in the same
     * library as this member; in that case {@link #resolveLibraryMember} can give the full
     * library-member reference. Falls back to a path-based convention
     * (sibling file in the same folder, extension and case preserved).
     *
     * @param aMergeTableName the resolved merge table name (e.g. {@code "ADSL"} or {@code "DM"})
     *
     * @return the merge table URI or {@code null} if it cannot be resolved
     *
     * @throws IOException if the manager is not accessible
     */
    public @Nullable URI resolveUri(String aMergeTableName) throws IOException {
        // Library lookup needs a member. Without one, only the path rule applies.
        if (member != null) {
            URI libUri = resolveFromLibrary(aMergeTableName);
            // A library match wins even when a sibling file also exists. Null here means either no
            // matching member or an unparsable member URI.
            if (libUri != null) {
                return libUri;
            }
        }
        // fallback: path-based sibling of the same folder
        return resolveFromPath(aMergeTableName);
    }

    /**
     * Resolve the library member of the merge table (only if it is part of this member's
     * library).
     *
     * @param aMergeTableName the resolved merge table name
     *
     * @return the library member reference or {@code null} when not found within the library
     *
     * @throws IOException if the manager is not accessible
     */
    public @Nullable ILibraryMemberRef resolveLibraryMember(String aMergeTableName) throws IOException {
        if (member == null) {
            return null;
        }
        IDataTableLibraryRef lib = member.getManager().getLibraryRef(member);
        if (lib == null) {
            return null;
        }
        // The match ignores case. With several members of the same name, findAny leaves the pick
        // unspecified.
        return lib.getManager().getLibraryMembers(lib)
                .filter(m -> CDT.equalsIgnoreCase(aMergeTableName, m.getName()))
                .findAny()
                .orElse(null);
    }

    /**
     * The library reference of this member (or {@code null} when not part of a library).
     *
     * @throws IOException if the manager is not accessible
     */
    public @Nullable IDataTableLibraryRef getLibraryRef() throws IOException {
        if (member == null) {
            return null;
        }
        return member.getManager().getLibraryRef(member);
    }

    /**
     * {@code true} if the dataset has both {@code STUDYID} and {@code USUBJID}.
     */
    public boolean hasMergeColumns() {
        return tableMeta.containsAllColumns(STUDYID, USUBJID);
    }

    private @Nullable URI resolveFromLibrary(String aMergeTableName) throws IOException {
        // This is only reached from resolveUri after its null check, so requireNonNull just
        // narrows the nullable field.
        ILibraryMemberRef mem = Objects.requireNonNull(member);
        IDataTableLibraryRef lib = mem.getManager().getLibraryRef(mem);
        if (lib == null) {
            return null;
        }
        Optional<URI> uri = lib.getManager().getLibraryMembers(lib)
                .filter(m -> CDT.equalsIgnoreCase(aMergeTableName, m.getName()))
                .findAny()
                .map(m -> {
                    try {
                        // A member URI that is null or malformed throws here and is mapped to
                        // null. The Optional then turns empty and resolveUri falls through to the
                        // path rule.
                        return new URI(m.getUri());
                    } catch (Exception e) {
                        return null;
                    }
                });
        return uri.orElse(null);
    }

    private @Nullable URI resolveFromPath(String aMergeTableName) {
        URI tableUri = tableMeta.getTableURI();
        if (tableUri == null) {
            return null;
        }
        String path = tableUri.toString();
        // A URI without '/' has no folder to hold a sibling, so null is returned.
        // MergeTableNaming.sibling throws in comparable cases instead.
        int idx = path.lastIndexOf('/');
        if (idx < 0) {
            return null;
        }
        String fileName = path.substring(idx + 1);
        int dotIdx = fileName.lastIndexOf('.');
        // A file without an extension gets no merge table. This check also means fileName is never
        // empty at charAt(0).
        if (dotIdx < 0) {
            return null;
        }
        String newName;
        if (Character.isUpperCase(fileName.charAt(0))) {
            // The extension keeps its dot and its case. For .../AE.xpt with ADSL this gives
            // .../ADSL.xpt; for .../ae.xpt with DM it gives .../dm.xpt.
            newName = aMergeTableName.toUpperCase(Locale.ROOT) + fileName.substring(dotIdx);
        } else {
            newName = aMergeTableName.toLowerCase(Locale.ROOT) + fileName.substring(dotIdx);
        }
        // URI.create throws IllegalArgumentException if the merge name contains characters that
        // are not legal in a URI.
        return URI.create(path.substring(0, idx + 1) + newName);
    }

}
