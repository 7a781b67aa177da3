package net.ralsania.datatable.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * Pre-indexed view of validation findings on a single {@link ValidationReportMember}.
 * Built once via {@link #MemberFindingReport(ValidationReportMember)} and then queried
 * cheaply by renderers and table decorators.
 *
 * <ul>
 *   <li><b>{@code recordRowsByVar[VAR]}</b> / <b>{@code recordFindingIdxByVar[VAR]}</b> - two
 *       parallel int[] sorted ascending by row (rows + finding indexes), shared VAR-uppercase
 *       keys. Sort permutes both arrays together so the row[i], findingIdx[i] pairing is
 *       preserved.</li>
 *   <li><b>{@code recordFindingsArr}</b> - the RECORD findings in insertion order.</li>
 *   <li><b>{@code findingsByVar[VAR]}</b> - Unmodifiable List per VAR with identity
 *       dedupe at the append site.</li>
 *   <li><b>{@code rowsWithFindings}</b> - one sorted-ascending int[]; used for binary search
 *       and as the source of {@link #getRowsWithFindings()}.</li>
 *   <li><b>{@link FindingScope}</b> partitions findings: {@link FindingScope#RECORD} feeds
 *       the row-indexed structures above; {@link FindingScope#VARIABLE} only feeds
 *       {@code findingsByVar}.</li>
 * </ul>
 */
public class MemberFindingReport {
    
    /**
     * With a null member, every index stays empty and every count is zero.
     */
    private final @Nullable ValidationReportMember member;
    
    // FINDING PARTITIONS (counts + row index)
    
    /** Sorted unique row indexes (rows that have at least one RECORD finding). */
    private final int[] rowsWithFindings;
    
    /** Number of (finding, row) hits over all RECORD findings. */
    private final int rowFindingCount;
    
    /** Total VARIABLE findings. */
    private final int varFindingCount;
    
    // VAR -> RECORD rows (sorted asc, parallel to recordFindingIdxByVar). Lookup in O(log n) from row index.
    
    /** VAR to sorted (asc) row indexes. */
    private final Map<String, int[]> recordRowsByVar;
    
    /** VAR to indexes into {@link #recordFindingsArr}, parallel to {@link #recordRowsByVar}. */
    private final Map<String, int[]> recordFindingIdxByVar;
    
    private final ValidationFinding[] recordFindingsArr;
    
    // VAR -> ALL findings (for filter/icon); unmodifiable. Shallow list; identity dedupe on append.
    
    /** VAR to ALL findings that mention VAR (RECORD and VARIABLE); iteration order = insertion order. */
    private final Map<String, List<ValidationFinding>> findingsByVar;
    
    private final Set<String> varsWithRecordFindings;
    
    /**
     * Creates the indexed report for the given member.
     *
     * @param aMember the member; may be {@code null}
     */
    public MemberFindingReport(@Nullable ValidationReportMember aMember) {
        this(aMember, false);
    }
    
    /**
     * With aSkipIndexing set, all indexes stay empty, but getMember, getAllFindings,
     * containsFindings and getFindingCount still read the member. Those methods can then disagree
     * with the row and variable queries.
     */
    protected MemberFindingReport(@Nullable ValidationReportMember aMember, boolean aSkipIndexing) {
        this.member = aMember;
        if (!aSkipIndexing && aMember != null && aMember.containsFindings()) {
            List<ValidationFinding> findings = aMember.getFindings();
            List<ValidationFinding> recordList = new ArrayList<>();
            int varFindings = 0;
            Map<String, IntPairBuilder> recordIndexBuilder = new HashMap<>();
            Set<Integer> rowSet = new HashSet<>();
            int rowFindings = 0;
            // VAR -> ALL findings
            Map<String, List<ValidationFinding>> varToFindings = new HashMap<>();
            for (ValidationFinding vf : findings) {
                FindingScope scope = vf.getEffectiveScope();
                List<String> locCols = vf.getLocation().getVariableNames();
                RowFindingSlab slab = vf.getRows();
                switch (scope) {
                    case RECORD:
                        // findingIdx is this finding's position in recordList and later in
                        // recordFindingsArr. The per-variable int arrays store that position, so
                        // recordList must only ever be appended to.
                        int findingIdx = recordList.size();
                        recordList.add(vf);
                        // The finding joins the variable buckets even if none of its rows resolve.
                        // containsFindingsForVariable can then be true while
                        // containsRowFindingsForVariable is false.
                        for (String n : locCols) {
                            final String varName = n.toUpperCase(Locale.ROOT);
                            addToVarMap(varToFindings, varName, vf);
                        }
                        // RECORD scope: resolve rows from slab directly
                        int rc = slab.rowCount();
                        for (int p = 0; p < rc; p++) {
                            int rowIdx = slab.rowIndexAt(p);
                            // Negative row indexes are skipped. They are neither counted nor
                            // indexed.
                            if (rowIdx >= 0) {
                                // Each (finding, row) hit is counted, while rowSet removes
                                // duplicate rows. Two findings on row 5 give rowFindingCount 2 and
                                // rowsWithFindings [5].
                                rowFindings++;
                                rowSet.add(rowIdx);
                                for (String n : locCols) {
                                    final String varName = n.toUpperCase(Locale.ROOT);
                                    // A variable receives one pair per hit, so the same row can
                                    // appear several times in its arrays, each time paired with a
                                    // different finding index.
                                    recordIndexBuilder.computeIfAbsent(varName, s -> new IntPairBuilder()) //
                                            .add(rowIdx, findingIdx);
                                }
                            }
                        }
                        break;
                    case VARIABLE:
                        varFindings++;
                        // VARIABLE scope: add to VAR buckets (no row index)
                        for (String n : locCols) {
                            final String varName = n.toUpperCase(Locale.ROOT);
                            addToVarMap(varToFindings, varName, vf);
                        }
                        break;
                    // Findings of other scopes reach none of the indexes and neither count. They
                    // are still returned by getAllFindings and getNoneRowFindings.
                    default:
                        // other scopes: skip
                        break;
                }
            }
            this.rowFindingCount = rowFindings;
            this.varFindingCount = varFindings;
            this.recordFindingsArr = recordList.toArray(new ValidationFinding[0]);
            // HashSet order is arbitrary, so the array is sorted for binary search.
            this.rowsWithFindings = toSortedIntArray(rowSet);
            // Rows + finding-index parallel arrays per VAR (same sorted-row layout)
            this.recordRowsByVar = HashMap.newHashMap(recordIndexBuilder.size());
            this.recordFindingIdxByVar = HashMap.newHashMap(recordIndexBuilder.size());
            for (Map.Entry<String, IntPairBuilder> e : recordIndexBuilder.entrySet()) {
                IntPairBuilder b = e.getValue();
                // Both arrays must be sorted by row before extraction, because findFindingForCell
                // binary-searches the rows and reads the finding index at the same position.
                b.sortByFirst();
                this.recordRowsByVar.put(e.getKey(), b.first());
                this.recordFindingIdxByVar.put(e.getKey(), b.second());
            }
            // The set comes from the row-index keys. A variable whose RECORD findings have no
            // valid row is not in it.
            this.varsWithRecordFindings = Collections.unmodifiableSet(new HashSet<>(this.recordRowsByVar.keySet()));
            // Freeze varToFindings to unmodifiable lists for read access
            Map<String, List<ValidationFinding>> frozen = HashMap.newHashMap(varToFindings.size());
            for (Map.Entry<String, List<ValidationFinding>> e : varToFindings.entrySet()) {
                frozen.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
            }
            this.findingsByVar = frozen;
        } else {
            this.rowsWithFindings = new int[0];
            // Empty members share immutable empty collections instead of allocating new ones.
            this.recordRowsByVar = Collections.emptyMap();
            this.recordFindingIdxByVar = Collections.emptyMap();
            this.recordFindingsArr = new ValidationFinding[0];
            this.findingsByVar = Collections.emptyMap();
            this.varsWithRecordFindings = Collections.emptySet();
            this.rowFindingCount = 0;
            this.varFindingCount = 0;
        }
    }
    
    /**
     * Appends a finding to the per-variable bucket, deduplicating at the insertion site.
     * The check skips the common case of the finding having just been appended and falls back
     * to {@link List#contains} for non-adjacent duplicates.
     *
     * @param aMap the per-variable bucket map to append into; mutated in place
     * @param aVarName the canonicalized (uppercase) variable name
     * @param aFinding the finding to append; no-op if already present in the bucket
     */
    private static void addToVarMap(Map<String, List<ValidationFinding>> aMap, String aVarName, //
            ValidationFinding aFinding) {
        List<ValidationFinding> list = aMap.computeIfAbsent(aVarName, s -> new ArrayList<>());
        // A finding that names the same variable twice lands in the bucket once. The last-element
        // check catches the adjacent repeat without scanning the list.
        if (list.isEmpty() || list.get(list.size() - 1) != aFinding) {
            // This scan is linear in the bucket size.
            if (!list.contains(aFinding)) {
                list.add(aFinding);
            }
        }
    }
    
    /**
     * Materializes a set of row indexes into a sorted ascending primitive {@code int[]}.
     *
     * @param aSet set of row indexes accumulated while scanning RECORD findings
     * @return the sorted primitive array; size matches the set size
     */
    private static int[] toSortedIntArray(Set<Integer> aSet) {
        // The size matches the set exactly, so every slot is filled before sorting.
        int[] arr = new int[aSet.size()];
        int i = 0;
        for (Integer v : aSet) {
            arr[i++] = v;
        }
        Arrays.sort(arr);
        return arr;
    }
    
    // ALL FINDINGS
    
    /**
     * Returns the underlying finding list in source order (RECORD and VARIABLE both).
     *
     * @return the member's findings (or an empty list when member is null)
     */
    public List<ValidationFinding> getAllFindings() {
        return member != null ? member.getFindings() : Collections.emptyList();
    }
    
    /**
     * Streams only the non-RECORD-scope findings. Convenience for renderers
     * that need to surface column-level/dataset-level findings separately from the
     * record-bound ones.
     *
     * @return stream over non-RECORD-scope findings (never {@code null})
     */
    public Stream<ValidationFinding> getNoneRowFindings() {
        return getAllFindings().stream().filter(vf -> vf.getEffectiveScope() != FindingScope.RECORD);
    }
    
    /**
     * Returns {@code true} when the underlying member carries any findings.
     *
     * @return whether findings exist
     */
    public boolean containsFindings() {
        return member != null && member.containsFindings();
    }
    
    /**
     * Returns the total finding count on the member.
     *
     * @return finding count or {@code 0} when member is null
     */
    public int getFindingCount() {
        return member != null ? member.getFindingsCount() : 0;
    }
    
    // ROWS (RECORD SCOPE)
    
    /**
     * Returns the sorted list of row indexes that have at least one RECORD finding.
     * Generated from {@link #rowsWithFindings}.
     *
     * @return array of row indexes (ascending); empty when no record findings exist
     */
    public long[] getRowsWithFindings() {
        // Each call returns a new, widened copy, so callers can change it without touching the
        // index.
        long[] out = new long[rowsWithFindings.length];
        for (int i = 0; i < rowsWithFindings.length; i++) {
            out[i] = rowsWithFindings[i];
        }
        return out;
    }
    
    /**
     * Reports whether the given row index has at least one RECORD finding.
     * O(log k) lookup over the sorted {@link #rowsWithFindings} array.
     *
     * @param aRowIndex 0-based row index; out-of-int-range returns {@code false}.
     * @return whether the row has any RECORD finding
     */
    public boolean containsFindingsForRow(long aRowIndex) {
        // Rows are indexed as int, so any value outside 0..Integer.MAX_VALUE cannot match and the
        // cast below cannot truncate.
        if (aRowIndex < 0 || aRowIndex > Integer.MAX_VALUE) {
            return false;
        }
        return Arrays.binarySearch(rowsWithFindings, (int) aRowIndex) >= 0;
    }
    
    /**
     * Streams every RECORD finding referencing the given row (membership-resolved via
     * {@link ValidationFinding#containsRow(int)}).
     *
     * @param aRowIndex 0-based row index; out-of-int-range returns empty
     * @return stream of findings (never {@code null}; empty when none)
     */
    public Stream<ValidationFinding> getFindingsForRow(long aRowIndex) {
        if (aRowIndex < 0 || aRowIndex > Integer.MAX_VALUE) {
            return Stream.empty();
        }
        int target = (int) aRowIndex;
        // This scans every RECORD finding through containsRow rather than the row index, so the
        // cost grows with the finding count on every call.
        return Stream.of(this.recordFindingsArr).filter(vf -> vf.containsRow(target));
    }
    
    // FINDINGS (VARIABLE FILTER)
    
    /**
     * Reports whether any finding (RECORD or VARIABLE) targets the given variable.
     *
     * @param aVariable variable name (case-insensitive); {@code null} returns {@code false}
     * @return whether at least one finding references the variable
     */
    public boolean containsFindingsForVariable(@Nullable String aVariable) {
        if (aVariable == null) {
            return false;
        }
        // Keys are stored uppercased with Locale.ROOT, so the query is normalized the same way.
        return this.findingsByVar.containsKey(aVariable.toUpperCase(Locale.ROOT));
    }
    
    /**
     * Returns all findings whose locations include the given variable (RECORD or VARIABLE).
     *
     * @param aVariable variable name (case-insensitive); {@code null} returns empty
     * @return unmodifiable list of findings (empty when none)
     */
    public List<ValidationFinding> getFindingsForVariable(@Nullable String aVariable) {
        if (aVariable == null) {
            return Collections.emptyList();
        }
        List<ValidationFinding> list = this.findingsByVar.get(aVariable.toUpperCase(Locale.ROOT));
        return list != null ? list : Collections.emptyList();
    }
    
    /**
     * Returns {@code true} when at least one RECORD-scope finding references the given
     * variable.
     *
     * @param aVariable variable name (case-insensitive); {@code null} returns {@code false}
     * @return whether any RECORD-scope finding references the variable
     */
    public boolean containsRowFindingsForVariable(@Nullable String aVariable) {
        if (aVariable == null) {
            return false;
        }
        return this.varsWithRecordFindings.contains(aVariable.toUpperCase(Locale.ROOT));
    }
    
    /**
     * Finds a RECORD finding whose location references {@code aVariable} and which was
     * indexed for the given absolute row index. Returns the {@code ValidationFinding} from
     * the per-member {@link #recordFindingsArr} cache.
     *
     * @param aVariable variable name (case-insensitive); {@code null} returns {@code null}.
     * @param aRowIndex 0-based absolute row index. Negative returns {@code null}.
     * @return the matching finding, or {@code null} when none
     */
    public @Nullable ValidationFinding findFindingForCell(@Nullable String aVariable, int aRowIndex) {
        if (aVariable == null || aRowIndex < 0) {
            return null;
        }
        // Both maps are filled from the same builder keys in one loop, so a hit here implies the
        // finding-index array exists.
        int[] rows = this.recordRowsByVar.get(aVariable.toUpperCase(Locale.ROOT));
        if (rows == null) {
            return null;
        }
        // If a row occurs several times for this variable, binarySearch may land on any of those
        // entries. The finding returned is then one of the matches, not necessarily the first.
        int pos = Arrays.binarySearch(rows, aRowIndex);
        if (pos < 0) {
            return null;
        }
        int[] findingIdx = Objects.requireNonNull(recordFindingIdxByVar.get(aVariable.toUpperCase(Locale.ROOT)), "parallel record finding index missing for variable");
        // For rows [2, 5, 5, 9] and finding indexes [0, 1, 3, 0], row 9 gives pos 3 and returns
        // recordFindingsArr[0].
        return this.recordFindingsArr[findingIdx[pos]];
    }
    
    /**
     * Returns the unmodifiable key set of variables targeted by at least one finding.
     *
     * @return set of variable names (uppercased; case-insensitive semantics)
     */
    public Collection<String> getVariablesWithFindings() {
        // The keys are uppercased and cover variables named by both RECORD and VARIABLE findings.
        return Collections.unmodifiableSet(this.findingsByVar.keySet());
    }
    
    // ACCESSORS
    
    public @Nullable ValidationReportMember getMember() {
        return this.member;
    }
    
    /**
     * This counts (finding, row) hits, not distinct findings or distinct rows.
     */
    public int getRowFindingCount() {
        return this.rowFindingCount;
    }
    
    public int getVarFindingCount() {
        return this.varFindingCount;
    }
    
    /**
     * Growable pair of parallel int arrays that can be sorted by the first array while keeping
     * the pairing with the second array.
     */
    private static final class IntPairBuilder {
        /**
         * Capacity starts at 8 and doubles when full: 8, 16, 32 and so on.
         */
        private int[] firstArr = new int[8];
        private int[] secondArr = new int[8];
        private int size = 0;
        
        void add(int aFirst, int aSecond) {
            ensureCapacity();
            this.firstArr[this.size] = aFirst;
            this.secondArr[this.size] = aSecond;
            this.size++;
        }
        
        private void ensureCapacity() {
            if (this.size < this.firstArr.length) {
                return;
            }
            int newLength = this.firstArr.length * 2;
            this.firstArr = Arrays.copyOf(this.firstArr, newLength);
            this.secondArr = Arrays.copyOf(this.secondArr, newLength);
        }
        
        void sortByFirst() {
            // Arrays.sort on objects is stable, so entries with equal rows keep their insertion
            // order, which is ascending finding index.
            Integer[] indices = new Integer[this.size];
            for (int i = 0; i < this.size; i++) {
                indices[i] = i;
            }
            Arrays.sort(indices, (left, right) -> Integer.compare(this.firstArr[left], this.firstArr[right]));
            int[] newFirst = new int[this.size];
            int[] newSecond = new int[this.size];
            for (int i = 0; i < this.size; i++) {
                int idx = indices[i];
                newFirst[i] = this.firstArr[idx];
                newSecond[i] = this.secondArr[idx];
            }
            this.firstArr = newFirst;
            this.secondArr = newSecond;
        }
        
        int[] first() {
            // After sortByFirst the arrays are exactly size long, so they are returned without a
            // copy and the caller shares them.
            return this.size == this.firstArr.length ? this.firstArr : Arrays.copyOf(this.firstArr, this.size);
        }
        
        int[] second() {
            return this.size == this.secondArr.length ? this.secondArr : Arrays.copyOf(this.secondArr, this.size);
        }
    }
}
