/*
 * Checks ConditionSupport on a three-row memory table. It tests whether rows satisfy each
 * condition kind, how values compare with and without an epsilon for equality, and how selection
 * conditions for one column are found, reduced to a value list and removed. It also checks
 * conditions built from a row's cells. The parser and the support share the table's meta, so names
 * such as AGE and SEX resolve to its columns. Row indexes are compared in table order.
 */
package net.ralsania.datatable.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.TestTables;
import net.ralsania.datatable.provider.MemoryDataTable;
import net.ralsania.datatable.values.DataValueDouble;
import net.ralsania.datatable.values.DataValueLong;
import net.ralsania.datatable.values.DataValueString;
import net.ralsania.datatable.values.IDataValue;
import net.ralsania.datatable.values.MissingValue;

class ConditionSupportTest {

	/**
	 * Rows 0 to 2, where row 2 has a missing AGE. Row 1 has AGE 70 and WEIGHT 70.0, which the
	 * column-to-column test relies on.
	 */
	private final MemoryDataTable table = TestTables.table(new Object[] {"S-01", 34L, 70.5, "F"},
			new Object[] {"S-02", 70L, 70.0, "M"}, new Object[] {"S-03", MissingValue.MIS, 82.25, "F"});

	private final DataTableMeta meta = table.getMetaData();

	private final ConditionSupport support = new ConditionSupport(meta);

	private final ConditionParser parser = new ConditionParser(meta);

	private List<Long> matching(String aCondition) {
		return matching(parser.parse(aCondition));
	}

	/**
	 * Keeps the index of each row for which applies is true, in table order.
	 */
	private List<Long> matching(ICondition aCondition) {
		return table.rows().stream().filter(r -> support.applies(aCondition, r)).map(IDataTableRow::getIndex).toList();
	}

	@Test
	void testsRowsAgainstEveryConditionKind() {
		assertEquals(List.of(0L, 2L), matching("SEX = 'F'"));
		assertEquals(List.of(1L), matching("AGE >= 40 AND WEIGHT < 80"));
		assertEquals(List.of(0L, 1L), matching("AGE IS NOT MISSING"));
		assertEquals(List.of(2L), matching("AGE = ."));
		// NOT_IN accepts a single value without parentheses. Row 0 (34) and row 2 (missing AGE,
		// also F) pass, and row 1 (70, M) does not.
		assertEquals(List.of(0L, 2L), matching("AGE NOT_IN 70 OR SEX IN ('F')"));
		// Only row 1 matches, because long 70 equals double 70.0, while row 2's missing AGE does
		// not equal 82.25.
		assertEquals(List.of(1L), matching("AGE = WEIGHT"));
		// NOT (AGE = 34 OR SEX = 'M') drops row 0 and row 1, leaving row 2.
		assertEquals(List.of(2L), matching(ConditionStacked.builder().conditions(new ICondition[] {parser.parse("AGE = 34"),
				parser.parse("SEX = 'M'")}).operator(ConcatOperator.OR).negated(true).build()));
		assertEquals(List.of(1L, 2L), matching(new ConditionNegated(parser.parse("AGE = 34"))));
		// Row indexes need not be sorted. With the flag set to true, the listed rows are excluded
		// instead.
		assertEquals(List.of(0L, 2L), matching(new ConditionRowIn(false, new long[] {2, 0})));
		assertEquals(List.of(1L), matching(new ConditionRowIn(true, new long[] {2, 0})));
		assertEquals(3, matching(ConditionTrue.TRUE).size());
		assertEquals(0, matching(ConditionFalse.FALSE).size());
		// A condition type ConditionSupport does not handle throws IllegalArgumentException
		// instead of matching nothing.
		assertThrows(IllegalArgumentException.class, () -> matching(new ICondition() {
			public List<String> getColumns() {
				return List.of();
			}

			public ICondition negate() {
				return this;
			}
		}));
	}

	@Test
	void stringOperatorsCompareTextAndMissingAsEmpty() {
		// CONTAINS is case-sensitive, so 's-0' finds nothing, while the _IC variants ignore case.
		assertEquals(List.of(0L, 1L, 2L), matching("USUBJID CONTAINS 'S-0'"));
		assertEquals(List.of(), matching("USUBJID CONTAINS 's-0'"));
		assertEquals(List.of(1L), matching("USUBJID CONTAINS_IC 's-02'"));
		assertEquals(List.of(0L, 2L), matching("USUBJID NOT_CONTAINS_IC 's-02'"));
		assertEquals(List.of(0L, 2L), matching("USUBJID MATCHES 'S-0[13]'"));
		assertEquals(List.of(1L), matching("USUBJID NOT_MATCHES 'S-0[13]'"));
		// a missing value is an empty text; numbers support no text operators
		assertEquals(List.of(2L), matching("AGE NOT_CONTAINS '3'"));
		assertEquals(List.of(), matching("WEIGHT CONTAINS '7'"));
		// ordering operators need numbers on both sides
		assertEquals(List.of(), matching("AGE > 'A'"));
	}

	@Test
	void numbersAreEqualWithinEpsilon() {
		// In double arithmetic, 0.1 + 0.2 is not exactly 0.3. With the epsilon it counts as equal,
		// so LE holds and GT does not, and without it GT holds.
		IDataValue a = new DataValueDouble(0.1 + 0.2);
		IDataValue b = new DataValueDouble(0.3);
		assertTrue(support.compareValues(a, b, ConditionOperator.EQ));
		assertTrue(support.compareValues(a, b, ConditionOperator.LE));
		assertFalse(support.compareValues(a, b, ConditionOperator.GT));
		// A long and a double of the same value are equal, but a number never equals a string,
		// even "3".
		assertTrue(support.compareValues(new DataValueLong(3), new DataValueDouble(3.0), ConditionOperator.IN));
		assertFalse(support.compareValues(new DataValueLong(3), new DataValueString("3"), ConditionOperator.EQ));
		support.setUseEpsilonForEqual(false);
		assertFalse(support.compareValues(a, b, ConditionOperator.EQ));
		assertTrue(support.compareValues(a, b, ConditionOperator.GT));
	}

	@Test
	void selectionsAreFoundReducedAndRemoved() {
		ICondition cond = parser.parse("SEX IN ('F', 'M') AND AGE > 30 AND SEX = 'F'");
		// The column name is matched regardless of case, and the two SEX parts are found while AGE
		// > 30 is not.
		ConditionStacked sel = support.getSelectionConditions(cond, "sex");
		assertEquals(2, sel.getConditionCount());
		// Under AND the value sets are intersected: {F, M} and {F} give {F}, and the flag is false
		// because neither part is negated.
		assertEquals(new ConditionSupport.ReducedSelection(List.of(new DataValueString("F")), false), support.reduceSelection(sel));
		assertEquals(List.of(new DataValueString("F"), new DataValueString("M")).size(), support.getSelectionValues(sel).size());
		// Removing the selection parts leaves a stack whose first part is AGE > 30.
		assertEquals(parser.parse("AGE > 30"), ((ConditionStacked) support.removeSelectionConditions(cond, sel)).getCondition(0));
		assertEquals(ConditionIn.builder().column("SEX").values(new DataValueString("F")).build(),
				support.getSelectionCondition(cond, "SEX"));
		// Equalities joined by OR are united into one IN list with both values.
		assertEquals(ConditionIn.builder().column("SEX").values(new DataValueString("F"), new DataValueString("M")).build(),
				support.getSelectionCondition(parser.parse("SEX = 'F' OR SEX = 'M'"), "SEX"));
		// A column with no selection gives null.
		assertNull(support.getSelectionCondition(cond, "WEIGHT"));

		// NOT IN selections: united under AND, intersected under OR
		ConditionStacked notIn = support.getSelectionConditions(parser.parse("SEX NE 'F' OR AGE IN (1)"), "SEX");
		// Here the NOT-EQUAL on SEX under OR is not returned as a selection condition.
		assertEquals(0, notIn.getConditionCount());
		ConditionStacked negAnd = ConditionStacked.builder().conditions(new ICondition[] {
				parser.parse("SEX IN ('F')").negate(), parser.parse("SEX IN ('M')").negate()}).build();
		// Two negated IN parts under AND unite into NOT IN (F, M). Under OR their values {F} and
		// {M} are intersected, which leaves an empty list that is still negated.
		assertEquals(new ConditionSupport.ReducedSelection(List.of(new DataValueString("F"), new DataValueString("M")), true),
				support.reduceSelection(negAnd));
		assertEquals(new ConditionSupport.ReducedSelection(List.of(), true),
				support.reduceSelection(negAnd.toBuilder().operator(ConcatOperator.OR).build()));
		// A null stack reduces to the shared EMPTY instance.
		assertSame(ConditionSupport.ReducedSelection.EMPTY, support.reduceSelection(null));

		// a lone selection condition is removed entirely
		ICondition single = parser.parse("SEX = 'F'");
		// When the whole condition is the selection, removing it leaves TRUE rather than null.
		assertSame(ConditionTrue.TRUE, support.removeSelectionConditions(single, support.getSelectionConditions(single, "SEX")));
	}

	@Test
	void conditionsFromCellsAndRealConditions() {
		IDataTableRow row = table.getRow(1);
		// Uses the cells of USUBJID and AGE in row 1, which only row 1 matches. With no columns
		// given, the result is null.
		ICondition cond = support.getAsCondition(row, meta.getColumn(0), meta.getColumn(1));
		assertEquals(List.of(1L), matching(cond));
		assertEquals(parser.parse("USUBJID = 'S-02'"), support.getAsCondition(row, List.of(meta.getColumn(0))));
		assertNull(support.getAsCondition(row));

		// Null, TRUE and row-index conditions are not real conditions. A condition on column
		// values is.
		assertFalse(ConditionSupport.isRealCondition(null));
		assertFalse(ConditionSupport.isRealCondition(ConditionTrue.TRUE));
		assertFalse(ConditionSupport.isRealCondition(new ConditionRowIn(false, new long[] {1})));
		assertTrue(ConditionSupport.isRealCondition(cond));
	}
}
