package net.ralsania.datatable.report;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.condition.ConcatOperator;
import net.ralsania.datatable.condition.ConditionBuilder;
import net.ralsania.datatable.condition.ConditionFalse;
import net.ralsania.datatable.condition.ConditionOperator;
import net.ralsania.datatable.condition.ConditionSimple;
import net.ralsania.datatable.condition.ConditionStacked;
import net.ralsania.datatable.condition.ICondition;
import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.values.DataValueSupport;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * Builds per-finding row-match filter conditions. For row-level findings the result is
 * an OR of AND equality conditions — one per distinct row-tuple of the finding's location
 * columns (capped at {@code MAX_DISTINCT_TUPLES} to bound filter cost). Findings that are not
 * record-scoped produce no condition.
 */
public class FindingConditionBuilder {
    /**
     * Parse failures are logged at TRACE and capped conditions at DEBUG, so neither shows up at
     * normal log levels.
     */
    private static final System.Logger LOGGER = System.getLogger(FindingConditionBuilder.class.getName());
    
    @NonNull
    private final DataTableMeta meta;
    
    /**
     * Upper bound on distinct row-tuples converted into OR'd AND-equality conditions. Beyond this
     * count the condition is truncated and a debug message is logged.
     */
    private static final int MAX_DISTINCT_TUPLES = 100;

    public FindingConditionBuilder(@NonNull DataTableMeta aMeta) {
        this.meta = aMeta;
    }

    /**
     * Builds the {@link FindingConditionBean} for a single finding, or {@code null} when
     * no usable source row values exist for the finding's location.
     *
     * @param aFinding the finding to convert
     * @return the bean (finding + condition) or {@code null} when no condition could be produced
     */
    public @Nullable FindingConditionBean buildToBean(ValidationFinding aFinding) {
        // non-record findings produce no row-bound filter
        if (aFinding.getEffectiveScope() != FindingScope.RECORD) {
            // Callers of build(ValidationFinding) turn this null into ConditionFalse.FALSE.
            return null;
        }
        // All record findings produce a row-match condition (single row: AND of equals; multi-row: OR of AND-equals)
        List<String> locCols = aFinding.getLocation().getVariableNames();
        if (CDT.isEmptyOrNull(locCols)) {
            return null;
        }

        RowFindingSlab slab = aFinding.getRows();
        int rc = slab.rowCount();
        if (rc == 0) {
            return null;
        }
        // Use first row to determine which location columns have source values
        Map<String, @Nullable String> firstRow = aFinding.getRowValues(0);
        List<String> usableCols = new ArrayList<>(locCols.size());
        for (String c : locCols) {
            // The check uses containsKey rather than a null test, so a column that is present with
            // a null value in row 0 stays usable.
            if (firstRow.containsKey(c)) {
                usableCols.add(c);
            }
        }
        if (usableCols.isEmpty()) {
            return null;
        }

        // dedupe and cap row-tuple count to bound memory & filter cost
        Set<List<@Nullable String>> seenTuples = new LinkedHashSet<>();
        List<ICondition> orParts = new ArrayList<>();
        boolean capped = false;
        for (int p = 0; p < rc; p++) {
            Map<String, @Nullable String> rowMap = aFinding.getRowValues(p);
            List<@Nullable String> tuple = new ArrayList<>(usableCols.size());
            for (String c : usableCols) {
                tuple.add(rowMap.get(c));
            }
            // Duplicates are skipped before the cap check, so only distinct tuples count toward
            // MAX_DISTINCT_TUPLES.
            if (!seenTuples.add(tuple)) {
                continue; // duplicate of a previously emitted tuple — skip
            }
            // The tuple that crosses the cap is added to the set but gets no condition. With 150
            // distinct tuples, 100 OR parts are built and the rest are dropped.
            if (seenTuples.size() > MAX_DISTINCT_TUPLES) {
                capped = true;
                break;
            }
            ICondition andCond = andOfEquals(usableCols, tuple);
            // A tuple whose columns all fail to resolve adds no part, yet it still counts toward
            // the cap.
            if (andCond != null) {
                orParts.add(andCond);
            }
        }
        if (capped) {
            // Visibility for findings that touch many distinct rows
            LOGGER.log(System.Logger.Level.DEBUG, //
                    "Finding {0} row-match condition capped at {1} distinct tuples", //
                    aFinding.getRuleId(), MAX_DISTINCT_TUPLES);
        }
        if (orParts.isEmpty()) {
            return null;
        }
        ICondition cond;
        // A single part is used as is, with no OR wrapper around it.
        if (orParts.size() == 1) {
            cond = orParts.get(0);
        } else {
            cond = Objects.requireNonNull(new ConditionBuilder()
                    .addConditions(ConcatOperator.OR, orParts.toArray(ICondition[]::new)).build());
        }
        return new FindingConditionBean(aFinding, cond);
    }
    
    /**
     * Builds the AND-conjunction of EQ conditions for the given columns/values, or {@code null}
     * when no usable condition can be formed. Columns whose condition cannot be built are skipped.
     *
     * @param aCols column names (parallel to {@code aValues})
     * @param aValues values for each column (may contain {@code null})
     * @return the AND condition, or {@code null}
     */
    private @Nullable ICondition andOfEquals(List<String> aCols, List<@Nullable String> aValues) {
        List<ICondition> conds = new ArrayList<>(aCols.size());
        for (int i = 0; i < aCols.size(); i++) {
            ICondition cond = build(aCols.get(i), aValues.get(i));
            // FALSE is dropped, because ANDing it would make the tuple never match. As a result,
            // the condition only constrains the columns that resolved.
            if (cond != null && !Objects.equals(ConditionFalse.FALSE, cond)) {
                conds.add(cond);
            }
        }
        if (conds.isEmpty()) {
            return null;
        }
        return Objects.requireNonNull(new ConditionBuilder()
                .addConditions(ConcatOperator.AND, conds.toArray(ICondition[]::new)).build());
    }
    
    /**
     * Builds a condition that matches the rows referenced by the given {@link MemberFindingReport}.
     *
     * @param aMemberReport the report of findings on a single member
     * @return the merged condition or {@link ConditionFalse#FALSE} when no findings exist
     */
    public ICondition build(MemberFindingReport aMemberReport) {
        ValidationReportMember vrm = aMemberReport.getMember();
        if (vrm == null) {
            return ConditionFalse.FALSE;
        }
        return build(vrm);
    }

    /** @see #build(Iterable) */
    public ICondition build(@Nullable ValidationReportMember aMember) {
        if (aMember == null) {
            return ConditionFalse.FALSE;
        }
        return build(aMember.getFindings());
    }

    /**
     * Builds a "row matches one of these findings" condition by OR'ing the per-finding row-match
     * conditions. Findings without a usable row-match are skipped.
     *
     * @param aFindings findings to combine; {@code null} returns {@link ConditionFalse#FALSE}
     * @return the combined condition or {@link ConditionFalse#FALSE} when no usable conditions
     */
    public ICondition build(@Nullable Iterable<ValidationFinding> aFindings) {
        if (aFindings == null) {
            return ConditionFalse.FALSE;
        }
        List<ICondition> conds = new ArrayList<>();
        for (ValidationFinding f : aFindings) {
            ICondition c = build(f);
            // Findings that produced FALSE are dropped, because they add nothing to an OR.
            if (c != null && !Objects.equals(ConditionFalse.FALSE, c)) {
                conds.add(c);
            }
        }
        if (conds.isEmpty()) {
            return ConditionFalse.FALSE;
        }
        if (conds.size() == 1) {
            return conds.get(0);
        }
        return ConditionStacked.builder().setConditions(conds).operator(ConcatOperator.OR).build();
    }

    /**
     * Shorthand: forwards to {@link #buildToBean(ValidationFinding)} and
     * returns either the built condition or {@link ConditionFalse#FALSE}.
     *
     * @param aFinding the finding to convert
     * @return the filter condition, or {@link ConditionFalse#FALSE}
     */
    public ICondition build(ValidationFinding aFinding) {
        FindingConditionBean res = buildToBean(aFinding);
        return res != null ? res.getCondition() : ConditionFalse.FALSE;
    }

    /**
     * Builds an equality condition for the given column/value, parsing the value via the
     * column's declared {@link DataValueType}.
     *
     * @param aColumnName column name
     * @param aValue raw string value
     * @return the EQ condition, or {@link ConditionFalse#FALSE} when the column is unknown or the
     *         value cannot be parsed (logged at trace)
     */
    public ICondition build(@Nullable String aColumnName, @Nullable String aValue) {
        if (aColumnName == null) {
            return ConditionFalse.FALSE;
        }
        // A negative index means the table has no such column.
        int colIdx = this.meta.getColumnIndex(aColumnName);
        if (colIdx < 0) {
            return ConditionFalse.FALSE;
        }
        DataTableColumnMeta cm = this.meta.getColumn(colIdx);
        try {
            DataValueType targetType = cm.getType();
            // The raw string is parsed into the column's declared type, so EQ compares typed
            // values rather than text.
            IDataValue dv = DataValueSupport.getAsDataValue(aValue, targetType);
            // A STRING result for a non-STRING column means the value could not be parsed
            if (dv.getType() == DataValueType.STRING && targetType != DataValueType.STRING) {
                return ConditionFalse.FALSE;
            }
            return ConditionSimple.builder() //
                    .column(cm.getName()) //
                    .operator(ConditionOperator.EQ) //
                    .value(dv) //
                    .build();
        } catch (Exception ex) {
            // Any parse or build failure only drops this column from the AND; the whole finding is
            // not discarded.
            LOGGER.log(System.Logger.Level.TRACE, ex.getMessage(), ex);
            return ConditionFalse.FALSE;
        }
    }
}
