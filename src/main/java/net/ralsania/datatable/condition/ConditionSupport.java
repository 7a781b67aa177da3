package net.ralsania.datatable.condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.DataValueVariable;
import net.ralsania.datatable.values.IDataValue;
import net.ralsania.datatable.values.IDataValueNumber;
import net.ralsania.datatable.values.MissingValue;

import org.jspecify.annotations.Nullable;

/**
 * Utility support class for conditions
 *
 */
public class ConditionSupport {

  /**
   * When null, column names are matched ignoring case, and cells are read by column name instead
   * of by index.
   */
  private final @Nullable DataTableMeta meta;

  /**
   * Relative tolerance: two numbers are equal when they differ by at most epsilon times the larger
   * magnitude. For example, 1000 and 1000.0000000001 differ by 1e-10, within 1e-9, so they count
   * as equal.
   */
  @Setter
  @Getter
  private double epsilon = 1e-12;

  @Setter
  @Getter
  private boolean useEpsilonForEqual = true;

  /**
   * Holds one index per distinct name string, including each case variant. Entries are kept for
   * the life of this instance.
   */
  private Map<String, Integer> colNameMap = new ConcurrentHashMap<>();

  /**
   * Keyed by the raw regex text, so one compiled Pattern is reused for all rows.
   */
  private final Map<String, Pattern> patternCache = new ConcurrentHashMap<>();

  /**
   * False for null, TRUE, conditions without columns, and stacked conditions holding no entries,
   * so callers can skip filtering for these.
   */
  public static boolean isRealCondition(@Nullable ICondition aCondition) {
    if (aCondition == null) {
      return false;
    }
    // Any ConditionTrue instance equals TRUE because that class has no fields.
    if (Objects.equals(aCondition, ConditionTrue.TRUE)) {
      return false;
    }
    if (aCondition.getColumns().isEmpty()) {
      return false;
    }
    return !(aCondition instanceof ConditionStacked cs && cs.getConditionCount() == 0);
  }

  /**
   * Create support but does NOT consider column name cases.
   */
  public ConditionSupport() {
    meta = null;
  }

  /**
   * Create support and consider column names based on the data table meta setup.
   *
   * @param aMeta The meta data table meta.
   */
  public ConditionSupport(@Nullable DataTableMeta aMeta) {
    meta = aMeta;
  }

  /**
   * Determine if meta is set and if columns names are case-sensitive.
   *
   * @return True if there is meta and is set case-sensitive.
   */
  protected boolean isColumnNameCaseSensitive() {
    return (meta != null) && meta.isColumnNameCaseSensitive();
  }

  /**
   * Get the column index for a column name.
   * The result depends on the case-sensitivity set in the meta data.
   * The column index is cached per column name for faster access.
   *
   * @param aColumnName The column name.
   * @return Index or -1 if no meta data is present.
   */
  public int getColumnIndex(String aColumnName) {
    if (meta != null) {
      // The meta lookup runs only on the first request for a name.
      return colNameMap.computeIfAbsent(aColumnName, meta::getColumnIndex);
    }
    return -1;
  }

  /**
   * Convert a row/column cell to a simple column condition.
   *
   * @param aRow    The row for cell.
   * @param aColumn The column for the cell.
   * @return The condition as column = value (for cell).
   */
  public ConditionSimple getAsCondition(IDataTableRow aRow, DataTableColumnMeta aColumn) {
    return ConditionSimple.builder()
      .column(aColumn.getName())
      .value(aRow.getDataValue(aColumn.getIndex()))
      .operator(ConditionOperator.EQ)
      .build();
  }

  /**
   * Convert a row/colum cells to a condition.
   *
   * @param aRow     The row for the cells.
   * @param aColumns The column for the cells.
   * @return The condition matching those cells.
   * Null if the collection of columns is empty,
   * simple condition if only one column is present,
   * concatenation of columns = values linked by AND if more than one column is present.
   */
  public @Nullable ICondition getAsCondition(IDataTableRow aRow, Stream<DataTableColumnMeta> aColumns) {
    // Consumes the stream, so the caller's stream cannot be reused afterwards.
    ICondition[] conds = aColumns.map(c -> getAsCondition(aRow, c)).toArray(ICondition[]::new);
    if (conds.length == 0) {
      return null;
    }
    if (conds.length == 1) {
      return conds[0];
    }
    return ConditionStacked.builder()
      .conditions(conds)
      .operator(ConcatOperator.AND)
      .negated(false)
      .build();
  }

  /**
   * Convert row/column cells to a condition.
   *
   * @param aRow     The row for the cells.
   * @param aColumns The columns for the cells.
   * @return The condition matching those cells.
   * Null if the collection of columns is empty,
   * simple condition if only one column is present,
   * concatenation of columns = values linked by AND if more than one column is present.
   */
  public @Nullable ICondition getAsCondition(IDataTableRow aRow, DataTableColumnMeta... aColumns) {
    // A null varargs array is treated like an empty one.
    if ((aColumns == null) || (aColumns.length == 0)) {
      return null;
    }
    return getAsCondition(aRow, Arrays.stream(aColumns));
  }

  /**
   * Convert row/column cells to a condition
   *
   * @param aRow     The row for the cells.
   * @param aColumns The columns for the cells.
   * @return The condition matching those cells.
   * Null if the collection of columns is empty,
   * simple condition if only one column is present,
   * concatenation of columns = values linked by AND if more than one column is present.
   */
  public @Nullable ICondition getAsCondition(IDataTableRow aRow, List<DataTableColumnMeta> aColumns) {
    return getAsCondition(aRow, aColumns.stream());
  }


  /**
   * Get the selection conditions of a condition for a column converted into an IN condition.
   * Selection conditions are equal or in conditions (or IN conditions) on the column.
   *
   * @param aCondition The condition to determine selection conditions from.
   * @param aColumn    The name of the column which to return the conditions for.
   * @return The selection as IN condition. Null if no selection condition is in the condition.
   * @throws IllegalArgumentException If there is an unsupported condition type.
   */
  public @Nullable ConditionIn getSelectionCondition(ICondition aCondition, String aColumn) throws IllegalArgumentException {
    ConditionStacked selConds = getSelectionConditions(aCondition, aColumn);
    if (selConds == null) {
      return null;
    }
    int cc = selConds.getConditionCount();
    // A stack can come back empty when no direct child selects the column; this gives null rather
    // than an IN with no values.
    if (cc == 0) {
      return null;
    }
    return getAsConditionIn(selConds);
  }

  /**
   * Get the subset of conditions of a condition which are selection conditions for a column.
   *
   * @param aCondition The condition to determine selection conditions from.
   * @param aColumn    The name of the column which to return the conditions for.
   * @return The selection conditions or null if the condition is neither a selection condition nor a stacked condition.
   */
  public @Nullable ConditionStacked getSelectionConditions(ICondition aCondition, String aColumn) {
    // A condition that is itself a selection is wrapped in a one-entry AND stack, so callers
    // always receive a stack.
    if (isSelectionConditionForColumn(aCondition, aColumn)) {
      return ConditionStacked.builder()
        .addConditions(aCondition)
        .operator(ConcatOperator.AND)
        .build();
    }
    if (aCondition instanceof ConditionStacked cst) {
      // Only direct children are tested. Nested stacks and negated conditions are not selection
      // conditions, so they are dropped.
      List<ICondition> selConds = cst.getConditionsAsStream()
        .filter(c -> isSelectionConditionForColumn(c, aColumn))
        .toList();
      return ConditionStacked.builder()
        .operator(cst.getOperator())
        .conditions(selConds.toArray(ICondition[]::new))
        .build();
    }
    return null;
  }

  /**
   * Test if the condition is a selection condition (equal or in) for a particular column.
   *
   * @param aCondition The condition to test.
   * @param aColumn    The column name to test for.
   * @return True if the condition is a selection condition for the column.
   */
  public boolean isSelectionConditionForColumn(ICondition aCondition, String aColumn) {
    if (!isConditionForColumn(aCondition, aColumn)) {
      return false;
    }
    if (aCondition instanceof ConditionSimple cs) {
      // A simple condition with the IN operator also counts as a selection.
      return CDT.contains(cs.getOperator(), ConditionOperator.EQ, ConditionOperator.IN);
    }
    // A ConditionIn counts whether or not it is negated.
    return (aCondition instanceof ConditionIn);
  }

  /**
   * Determine of condition is defined for a column
   *
   * @param aCondition The condition to test
   * @param aColumn    The column name to test for.
   * @return True if the condition uses the column.
   */
  public boolean isConditionForColumn(ICondition aCondition, String aColumn) {
    if (isColumnNameCaseSensitive()) {
      return aCondition.getColumns().contains(aColumn);
    } else {
      // Without case-sensitive meta, "Name" and "NAME" refer to the same column.
      return CDT.containsIgnoreCase(aColumn, aCondition.getColumns());
    }
  }

  /**
   * Get the values of a selection condition
   *
   * @param aSelectionCondition The condition for which to get the value.
   * @return The list of values from the selection condition. Empty list if the selection condition is null.
   */
  public List<IDataValue> getSelectionValues(ConditionStacked aSelectionCondition) {
    if (aSelectionCondition == null) {
      return Collections.emptyList();
    } else {
      // Duplicates collapse by IDataValue equality, and the order of the returned list is
      // unspecified.
      Set<IDataValue> vals = new HashSet<>();
      for (ICondition c : aSelectionCondition.getConditions()) {
        if (c instanceof ConditionIn cin) {
          vals.addAll(cin.getValuesAsStream().toList());
        } else if (c instanceof ConditionSimple csim) {
          vals.add(csim.getValue());
        }
      }
      // List.copyOf rejects null elements, so a null condition value throws a NullPointerException
      // here.
      return List.copyOf(vals);
    }
  }

  /**
   * Reduced form of a selection: values present in the selection and whether the selection is negated (NOT in).
   *
   * @param values  Values in positive selection, or values excluded if {@code negated} is true.
   * @param negated True when the condition is negated (NOT in the listed values).
   */
  public record ReducedSelection(List<IDataValue> values, boolean negated) {
    /**
     * Empty reduced selection (no valid values).
     */
    public static final ReducedSelection EMPTY = new ReducedSelection(List.of(), false);
  }

  /**
   * Reduce a selection to a set of values.
   *
   * @param aSelection The selection to reduce
   * @return The reduced selection. EMPTY if aSelection is null or has no conditions, or no values could be derived.
   */
  public ReducedSelection reduceSelection(@Nullable ConditionStacked aSelection) {
    if (aSelection == null || aSelection.getConditions() == null || aSelection.getConditions().length == 0) {
      return ReducedSelection.EMPTY;
    }
    List<Set<IDataValue>> inSets = new ArrayList<>();
    List<Set<IDataValue>> notInSets = new ArrayList<>();
    for (ICondition c : aSelection.getConditions()) {
      if (c instanceof ConditionIn cin) {
        // LinkedHashSet keeps first-seen order, so reduced values follow the order of the
        // conditions.
        Set<IDataValue> vals = new LinkedHashSet<>(cin.getValuesAsStream().toList());
        if (cin.isNegated()) {
          notInSets.add(vals);
        } else {
          inSets.add(vals);
        }
      } else if (c instanceof ConditionSimple cs && cs.getOperator() == ConditionOperator.EQ) {
        Set<IDataValue> single = new LinkedHashSet<>();
        single.add(cs.getValue());
        inSets.add(single);
      }
    }
    ConcatOperator op = aSelection.getOperator();
    // AND keeps values allowed by every IN and excluded by no NOT IN. For example, IN{a,b,c} AND
    // IN{b,c,d} AND NOT IN{c} gives IN{b}. An empty intersection returns an empty non-negated
    // list, which equals EMPTY.
    if (op == ConcatOperator.AND) {
      if (!inSets.isEmpty()) {
        Set<IDataValue> result = new LinkedHashSet<>(inSets.get(0));
        for (int i = 1; i < inSets.size(); i++) {
          result.retainAll(inSets.get(i));
        }
        for (Set<IDataValue> s : notInSets) {
          result.removeAll(s);
        }
        return new ReducedSelection(new ArrayList<>(result), false);
      }
      // Only exclusions under AND: their union is excluded. NOT IN{a} AND NOT IN{b} gives NOT
      // IN{a,b}.
      if (!notInSets.isEmpty()) {
        Set<IDataValue> result = new LinkedHashSet<>();
        for (Set<IDataValue> s : notInSets) {
          result.addAll(s);
        }
        return new ReducedSelection(new ArrayList<>(result), true);
      }
      return ReducedSelection.EMPTY;
    }
    // OR of exclusions excludes only values excluded by all of them, minus any value some IN
    // allows. NOT IN{a,b} OR NOT IN{b,c} OR IN{b} gives NOT IN{}.
    if (op == ConcatOperator.OR) {
      if (!notInSets.isEmpty()) {
        Set<IDataValue> result = new LinkedHashSet<>(notInSets.get(0));
        for (int i = 1; i < notInSets.size(); i++) {
          result.retainAll(notInSets.get(i));
        }
        for (Set<IDataValue> s : inSets) {
          result.removeAll(s);
        }
        return new ReducedSelection(new ArrayList<>(result), true);
      }
      if (!inSets.isEmpty()) {
        // Only inclusions under OR: their union is allowed. IN{a} OR IN{b} gives IN{a,b}.
        Set<IDataValue> result = new LinkedHashSet<>();
        for (Set<IDataValue> s : inSets) {
          result.addAll(s);
        }
        return new ReducedSelection(new ArrayList<>(result), false);
      }
      return ReducedSelection.EMPTY;
    }
    return ReducedSelection.EMPTY;
  }

  /**
   * Remove the selection conditions from a condition.
   *
   * @param aCondition          The condition from which to remove the selection.
   * @param aSelectionCondition The selection part to remove.
   * @return The condition with the selection no longer in it. TRUE if the condition and the selection have the same effect.
   */
  public ICondition removeSelectionConditions(@Nullable ICondition aCondition, @Nullable ConditionStacked aSelectionCondition) {
    if (aCondition == null) {
      return ConditionTrue.TRUE;
    } else if (aSelectionCondition == null) {
      return aCondition;
    }
    if (aCondition instanceof ConditionStacked cs) {
      // Copied into an ArrayList because the list from toList cannot be modified.
      List<ICondition> conds = new ArrayList<>(cs.getConditionsAsStream().toList());
      // Matches by equals, and each selection entry removes only the first equal entry.
      aSelectionCondition.getConditionsAsStream().forEach(conds::remove);
      // Nothing left to filter, so the result is TRUE rather than an empty stack.
      if (conds.isEmpty()) {
        return ConditionTrue.TRUE;
      } else {
        return ConditionStacked.builder()
          .operator(cs.getOperator())
          .conditions(conds.toArray(ICondition[]::new))
          .build();
      }
    }
    // A non-stacked condition equal to the first selection condition is removed entirely
    if ((aSelectionCondition.getConditionCount() > 0) && (aCondition.equals(aSelectionCondition.getCondition(0)))) {
      return ConditionTrue.TRUE;
    }
    return aCondition;
  }

  /**
   * Convert a condition into a ConditionIn condition if possible
   *
   * @param aCondition The condition to convert. Only columns, operator in (EQ, IN, NE, NOT_IN) and values are allowed.
   * @return The ConditionIn instance.
   * @throws IllegalArgumentException If an unsupported condition is provided.
   */
  protected ConditionIn getAsConditionIn(@NonNull ConditionSimple aCondition) throws IllegalArgumentException {
    ConditionOperator co = aCondition.getOperator();
    // EQ and IN both give a positive IN holding the single comparison value.
    if (CDT.contains(co, ConditionOperator.EQ, ConditionOperator.IN)) {
      return ConditionIn.builder()
        .column(aCondition.getColumn())
        .values(aCondition.getValue())
        .build();
    } else if (CDT.contains(co, ConditionOperator.NE, ConditionOperator.NOT_IN)) {
      return ConditionIn.builder()
        .column(aCondition.getColumn())
        .values(aCondition.getValue())
        .negated(true)
        .build();
    } else {
      throw new IllegalArgumentException("Can not convert condition: " + aCondition);
    }
  }

  /**
   * A stack with one entry converts that entry directly. A stack with more entries is reduced, and
   * null is returned only for an empty stack.
   */
  protected @Nullable ConditionIn getAsConditionIn(ICondition aCondition) throws IllegalArgumentException {
    if (aCondition instanceof ConditionIn ci) {
      return ci;
    } else if (aCondition instanceof ConditionSimple cs) {
      return getAsConditionIn(cs);
    } else if (aCondition instanceof ConditionStacked cs) {
      if (cs.getConditionCount() == 0) {
        return null;
      } else if (cs.getConditionCount() == 1) {
        // getCondition returns ICondition, so this dispatches through this overload again.
        return getAsConditionIn(cs.getCondition(0));
      } else {
        // The column comes from the first entry alone. requireNonNull throws when that entry is an
        // empty stack.
        ReducedSelection reduced = reduceSelection(cs);
        return ConditionIn.builder()
          .column(Objects.requireNonNull(getAsConditionIn(cs.getCondition(0))).getColumn())
          .setValues(reduced.values())
          .negated(reduced.negated())
          .build();
      }
    } else {
      throw new IllegalArgumentException("Can not convert condition: " + aCondition);
    }
  }

  /**
   * Check whether a condition applies to a row.
   *
   * @param aCondition The condition which to apply to the row
   * @param aRow       The row to apply the condition to.
   * @return True if the row applies for the condition.
   */
  public boolean applies(ICondition aCondition, IDataTableRow aRow) throws IllegalArgumentException {
    // Unknown condition types fall through to the exception at the end.
    if (aCondition instanceof ConditionSimple cs)
      return appliesSimple(cs, aRow);
    if (aCondition instanceof ConditionIn ci)
      return appliesIn(ci, aRow);
    if (aCondition instanceof ConditionStacked cst)
      return appliesStacked(cst, aRow);
    if (aCondition instanceof ConditionMissing cm)
      return appliesMissing(cm, aRow);
    if (aCondition instanceof ConditionNegated cn)
      return appliesNegated(cn, aRow);
    if (aCondition instanceof ConditionTrue) {
      return true;
    }
    if (aCondition instanceof ConditionFalse) {
      return false;
    }
    if (aCondition instanceof ConditionRowIn cri) {
      return appliesRowIn(cri, aRow);
    }
    throw new IllegalArgumentException("Condition of type " + aCondition.getClass().getName() + " not supported!");
  }

  /**
   * Check a simple condition of value of a row.
   *
   * @param aCondition The condition to check
   * @param aRow       The row for which to check
   * @return True if the row applies for the condition.
   */
  public boolean appliesSimple(ConditionSimple aCondition, IDataTableRow aRow) {
    String colName = aCondition.getColumn();
    int idx = getColumnIndex(colName);
    // Index access when meta resolves the name; otherwise the row looks the cell up by name.
    IDataValue colVal = (idx >= 0) ? aRow.getDataValue(idx) : aRow.getDataValue(colName);
    ConditionOperator op = aCondition.getOperator();
    IDataValue compVal = aCondition.getValue();
    // A variable is resolved against the same row, so the condition compares two cells of that
    // row.
    if (compVal instanceof DataValueVariable dvv) {
      compVal = aRow.getDataValue(dvv.getValue());
    }
    return compareValues(colVal, compVal, op);
  }


  /**
   * Check a missing condition of value of a row.
   *
   * @param aCondition The condition to check
   * @param aRow       The row for which to check
   * @return True if the row applies for the condition.
   */
  public boolean appliesMissing(ConditionMissing aCondition, IDataTableRow aRow) {
    String colName = aCondition.getColumn();
    int idx = getColumnIndex(colName);
    IDataValue colVal = (idx >= 0) ? aRow.getDataValue(idx) : aRow.getDataValue(colName);
    // Tests the wrapped value, not the declared type.
    boolean missing = (colVal.getValue() instanceof MissingValue);
    if (aCondition.isNegated()) {
      return !missing;
    }
    return missing;
  }

  /**
   * Check a in condition of value of a row.
   *
   * @param aCondition The condition to check
   * @param aRow       The row for which to check
   * @return True if the row applies for the condition.
   */
  public boolean appliesIn(ConditionIn aCondition, IDataTableRow aRow) {
    String colName = aCondition.getColumn();
    int idx = getColumnIndex(colName);
    IDataValue colVal = (idx >= 0) ? aRow.getDataValue(idx) : aRow.getDataValue(colName);
    // With no values listed, a positive IN never matches and a negated one always matches.
    boolean resIfFound = !aCondition.isNegated();
    for (IDataValue compVal : aCondition.getValues()) {
      if (compVal instanceof DataValueVariable dvv) {
        compVal = aRow.getDataValue(dvv.getValue());
      }
      // Each listed value is compared with EQ, so numbers use the epsilon rule of isValueEqual.
      if (compareValues(colVal, compVal, ConditionOperator.EQ)) {
        return resIfFound;
      }
    }
    return !resIfFound;
  }

  /**
   * Check a stacked condition of value of a row.
   *
   * @param aCondition The condition to check
   * @param aRow       The row for which to check
   * @return True if the row applies for the condition.
   * @throws IllegalArgumentException If the condition concatenation operator is not supported for testing.
   */
  public boolean appliesStacked(ConditionStacked aCondition, IDataTableRow aRow) throws IllegalArgumentException {
    boolean result;
    ConcatOperator op = aCondition.getOperator();
    int count = aCondition.getConditionCount();
    // An empty AND yields true and an empty OR yields false, before negation. Both loops stop
    // early, so later conditions are not evaluated.
    switch (op) {
      case AND: {
        result = true;
        for (int i = 0; i < count; i++) {
          if (!applies(aCondition.getCondition(i), aRow)) {
            result = false;
            break;
          }
        }
        break;
      }
      case OR: {
        result = false;
        for (int i = 0; i < count; i++) {
          if (applies(aCondition.getCondition(i), aRow)) {
            result = true;
            break;
          }
        }
        break;
      }
      default: {
        throw new IllegalArgumentException("Concatenation operator " + op + " is not supported!");
      }
    }
    // Negation is applied after combining, so a negated AND behaves as NOT(a AND b).
    return aCondition.isNegated() ? !result : result;
  }

  /**
   * Check a negated condition of value of a row.
   *
   * @param aCondition The condition to check
   * @param aRow       The row for which to check
   * @return True if the row applies for the condition.
   * @throws IllegalArgumentException If the negated condition is not supported for testing.
   */
  public boolean appliesNegated(ConditionNegated aCondition, IDataTableRow aRow) throws IllegalArgumentException {
    return !applies(aCondition.getCondition(), aRow);
  }

  /**
   * Check a row condition for a row.
   *
   * @param aCondition The condition to check
   * @param aRow       The row for which to check
   * @return True if the row applies for the condition.
   */
  public boolean appliesRowIn(ConditionRowIn aCondition, IDataTableRow aRow) throws IllegalArgumentException {
    if (aCondition.isNegated()) {
      return !aCondition.matchesRow(aRow.getIndex());
    } else {
      return aCondition.matchesRow(aRow.getIndex());
    }
  }

  /**
   * Test a condition operator for two values.
   * As a rule, the first value has the right data type, such as double for number.
   * If the data are strings, they can also be compared for contains and not contains.
   * The second value the value compared to and should be parsable as the first value.
   *
   * @param aValue1   The first value to be compared
   * @param aValue2   The second value to compare against
   * @param aOperator The operator to test
   * @return True if the values with the operator is true otherwise false.
   */
  public boolean compareValues(IDataValue aValue1, IDataValue aValue2, ConditionOperator aOperator) {
    // Equality operators compare the raw values for every type and never reach the type checks
    // below.
    if ((aOperator == ConditionOperator.EQ) || (aOperator == ConditionOperator.IN)) {
      return isValueEqual(aValue1.getValue(), aValue2.getValue());
    }
    if ((aOperator == ConditionOperator.NE) || (aOperator == ConditionOperator.NOT_IN)) {
      return !isValueEqual(aValue1.getValue(), aValue2.getValue());
    }
    boolean isNum1 = aValue1 instanceof IDataValueNumber;
    boolean isNum2 = aValue2 instanceof IDataValueNumber;
    DataValueType type1 = aValue1.getType();
    // Missing values act as an empty string. CONTAINS "" is therefore true, and a MATCHES pattern
    // is tested against "". Ordering operators on strings reach the default and give false.
    if ((type1 == DataValueType.STRING) || (type1 == DataValueType.MISSING)) {
      String haystack = (aValue1.isMissingOrInvalid()) ? "" : aValue1.getValueAsString();
      return switch (aOperator) {
        case CONTAINS -> haystack.contains(aValue2.getValueAsString());
        case NOT_CONTAINS -> !haystack.contains(aValue2.getValueAsString());
        case CONTAINS_IC -> CDT.indexOfIgnoreCase(haystack, aValue2.getValueAsString()) >= 0;
        case NOT_CONTAINS_IC -> CDT.indexOfIgnoreCase(haystack, aValue2.getValueAsString()) < 0;
        case MATCHES -> {
          Pattern p = getPatternFor(aValue2.getValueAsString());
          // matches() must match the whole string: pattern "ab" fails on "xaby".
          yield p.matcher(haystack).matches();
        }
        case NOT_MATCHES -> {
          Pattern p = getPatternFor(aValue2.getValueAsString());
          yield !p.matcher(haystack).matches();
        }
        default -> false;
      };
    }
    // Ordering needs both values to be numeric; a number compared with a string gives false.
    if (!isNum1 || !isNum2) {
      return false;
    }
    IDataValueNumber num1 = (IDataValueNumber) aValue1;
    IDataValueNumber num2 = (IDataValueNumber) aValue2;
    double dv1 = num1.getValueAsDouble();
    double dv2 = num2.getValueAsDouble();
    // Values within tolerance count as equal in both directions, so 1.0 GT 1.0000000000001 is
    // false while GE is true.
    boolean consideredEqual = useEpsilonForEqual ? numericEqualEpsilon(dv1, dv2) : numericEqualExact(dv1, dv2);
    return switch (aOperator) {
      case EQ, IN -> consideredEqual || isValueEqual(aValue1.getValue(), aValue2.getValue());
      case GT -> !consideredEqual && (num1.getValueAsDouble() > num2.getValueAsDouble());
      case GE -> consideredEqual || (num1.getValueAsDouble() >= num2.getValueAsDouble());
      case LT -> !consideredEqual && (num1.getValueAsDouble() < num2.getValueAsDouble());
      case LE -> consideredEqual || (num1.getValueAsDouble() <= num2.getValueAsDouble());
      default -> false;
    };
  }

  /**
   * Get from the cache or compile a pattern.
   *
   * @param aPatternString The pattern string.
   * @return The compiled pattern.
   */
  protected Pattern getPatternFor(String aPatternString) {
    // An invalid regex throws PatternSyntaxException, and nothing is cached for it.
    return patternCache.computeIfAbsent(aPatternString, Pattern::compile);
  }

  /**
   * Checks whether object are equal. Uses epsilon-compare for numbers.
   *
   * @param aValue1 The object 1 to compare
   * @param aValue2 The object 2 to compare
   * @return True if they are equal
   */
  protected boolean isValueEqual(Object aValue1, Object aValue2) {
    // Null equals only null.
    if (aValue1 == null) {
      return aValue2 == null;
    }
    // Mixed boxed types compare as doubles: Integer 1 equals Double 1.0. Longs above 2^53 can
    // collapse, since 9007199254740993L and 9007199254740992L both become 9007199254740992.0.
    if (aValue1 instanceof Number n1 && aValue2 instanceof Number n2) {
      double dv1 = n1.doubleValue();
      double dv2 = n2.doubleValue();
      if (useEpsilonForEqual) {
        return numericEqualEpsilon(dv1, dv2);
      } else {
        return numericEqualExact(dv1, dv2);
      }
    } else if (aValue1 instanceof Number) {
      return false;
    }
    return aValue1.equals(aValue2);
  }

  /**
   * Numeric tolerance equality based on epsilon.
   *
   * @param aValue1 First double
   * @param aValue2 Second double
   * @return True if considered equal
   */
  protected boolean numericEqualEpsilon(double aValue1, double aValue2) {
    // Zero only equals exact zero, because the tolerance becomes 0. NaN never matches, and equal
    // infinities also fail because their difference is NaN.
    return Math.abs(aValue1 - aValue2) <= epsilon * Math.max(Math.abs(aValue1), Math.abs(aValue2));
  }

  /**
   * Exact equality of numerics
   *
   * @param aValue1 First double
   * @param aValue2 Second double
   * @return True if exactly equal
   */
  protected boolean numericEqualExact(double aValue1, double aValue2) {
    // Here equal infinities match, 0.0 equals -0.0, and NaN never equals NaN.
    return aValue1 == aValue2;
  }

}
