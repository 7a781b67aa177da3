/*
 * Checks that ConditionParser turns filter text into condition objects, once with the meta of a
 * test DM table and once without any meta. With meta, column names match regardless of case and
 * take the meta's spelling. IN-list values take the column's type, and unknown columns fail.
 * Without meta, names are kept as written. Bad text throws IllegalArgumentException, and its
 * message carries the zero-based character position of the error.
 */
package net.ralsania.datatable.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.TestTables;
import net.ralsania.datatable.values.DataValueDouble;
import net.ralsania.datatable.values.DataValueLong;
import net.ralsania.datatable.values.DataValueMissing;
import net.ralsania.datatable.values.DataValueString;
import net.ralsania.datatable.values.DataValueVariable;
import net.ralsania.datatable.values.MissingValue;

class ConditionParserTest {

	private final ConditionParser withMeta = new ConditionParser(TestTables.meta("DM"));

	private final ConditionParser withoutMeta = new ConditionParser(null);

	@Test
	void parsesAComposedFilterExpression() {
		// Symbolic operators (&&, ||, ==) and word operators can be mixed. The parenthesised AND
		// group becomes the first part of the OR stack, "." parses as a missing value, and a bare
		// name on the right side is read as a column reference.
		ICondition cond = withMeta.parse("(age >= 18 && sex == 'F') || WEIGHT = . OR AGE != WEIGHT OR usubjid IS NOT MISSING");

		ConditionStacked or = (ConditionStacked) cond;
		assertEquals(ConcatOperator.OR, or.getOperator());
		ConditionStacked and = (ConditionStacked) or.getCondition(0);
		assertEquals(ConcatOperator.AND, and.getOperator());
		// the meta's spelling of a column is taken
		assertEquals(ConditionSimple.builder().column("AGE").operator(ConditionOperator.GE).valueDouble(18).build(), and.getCondition(0));
		assertEquals(ConditionSimple.builder().column("SEX").operator(ConditionOperator.EQ).valueString("F").build(), and.getCondition(1));
		assertEquals(new DataValueMissing(MissingValue.MIS), ((ConditionSimple) or.getCondition(1)).getValue());
		assertEquals(new DataValueVariable("WEIGHT"), ((ConditionSimple) or.getCondition(2)).getValue());
		assertEquals(ConditionMissing.builder().column("USUBJID").negated(true).build(), or.getCondition(3));
	}

	@Test
	void parsesOperatorNamesInListsAndMissingValues() {
		// Operator names such as CONTAINS_IC are accepted as words, and a negative decimal literal
		// is read as one number.
		assertEquals(ConditionOperator.CONTAINS_IC, ((ConditionSimple) withoutMeta.parse("ARM CONTAINS_IC 'placebo'")).getOperator());
		assertEquals(ConditionOperator.LT, ((ConditionSimple) withoutMeta.parse("AGE < -3.5")).getOperator());
		// IN values take the column's type with meta, a missing value in dotted notation
		ConditionIn in = (ConditionIn) withMeta.parse("AGE IN (30, 40, .)");
		assertEquals(new DataValueLong(30), in.getValue(0));
		assertEquals(new DataValueMissing(MissingValue.MIS), in.getValue(2));
		// a number that is no whole long stays a number for a LONG column
		assertEquals(new DataValueDouble(45.0), ((ConditionIn) withMeta.parse("AGE IN (45.0)")).getValue(0));
		assertEquals(new DataValueString("x"), ((ConditionIn) withoutMeta.parse("ARM IN (\"x\")")).getValue(0));
		// Text that is only blanks parses to null, not to an error.
		assertNull(withoutMeta.parse("  "));
	}

	@Test
	void badTextFailsWithItsPosition() {
		// Position 4 is the "~" in "AGE ~ 3".
		assertInvalidAt(4, () -> withMeta.parse("AGE ~ 3"));
		// an unknown column only fails with meta
		assertInvalidAt(12, () -> withMeta.parse("AGE = 3 AND HEIGHT = 2"));
		assertEquals("HEIGHT", ((ConditionSimple) withoutMeta.parse("HEIGHT = 2")).getColumn());
		// a string for a non-string column in a list
		assertInvalidAt(11, () -> withMeta.parse("AGE IN (1, 'a')"));
		// mixed AND/OR without parentheses
		assertInvalidAt(16, () -> withoutMeta.parse("A = 1 AND B = 2 OR C = 3"));
		// Only MISSING is accepted after IS NOT, so the error is at NULL, position 9.
		assertInvalidAt(9, () -> withoutMeta.parse("A IS NOT NULL"));
		// A column name is not allowed inside an IN list; position 6 is the B.
		assertInvalidAt(6, () -> withoutMeta.parse("A IN (B)"));
		// An unclosed parenthesis fails too; only the exception type is checked here.
		assertThrows(IllegalArgumentException.class, () -> withoutMeta.parse("(A = 1 AND B = 2"));
	}

	/**
	 * Runs the call, expects IllegalArgumentException, and compares its whole message with the
	 * fixed text and the given position.
	 */
	private static void assertInvalidAt(int aIndex, org.junit.jupiter.api.function.Executable aCall) {
		assertEquals("Invalid condition. Error at or near " + aIndex, assertThrows(IllegalArgumentException.class, aCall).getMessage());
	}
}
