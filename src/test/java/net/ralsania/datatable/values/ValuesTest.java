/*
 * Checks value conversion and its fallbacks. DataValueSupport.getAsDataValue keeps text that does
 * not parse as a string, while DataValueHelper.getAs turns it into an error missing value. Also
 * checked are MissingValue parsing and ranking, ComplexValue parsing and printing, and
 * DataValueFormatted without a label.
 */
package net.ralsania.datatable.values;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ValuesTest {

	@Test
	void convertsRawValuesToTypedValues() {
		// Leading blanks are trimmed before parsing.
		assertEquals(new DataValueLong(42), DataValueSupport.getAsDataValue(" 42", DataValueType.LONG));
		assertEquals(new DataValueDouble(4.5), DataValueSupport.getAsDataValue("4.5", DataValueType.DOUBLE));
		assertEquals(new DataValueBoolean(false), DataValueSupport.getAsDataValue("FALSE", DataValueType.BOOLEAN));
		assertEquals(new DataValueComplex(new ComplexValue(1, -2)), DataValueSupport.getAsDataValue("1-2i", DataValueType.COMPLEX));
		// ".Z" parses to the same missing value as ".z".
		assertEquals(new DataValueMissing(MissingValue.valueOf(".z")), DataValueSupport.getAsDataValue(".Z", DataValueType.MISSING));
		assertEquals(new DataValueVariable("AGE"), DataValueSupport.getAsDataValue("AGE", DataValueType.VARIABLE));
		assertEquals(new DataValueOther(List.of(1)), DataValueSupport.getAsDataValue(List.of(1), DataValueType.OTHER));
		// A value that is already missing stays missing whatever the target type, and null becomes
		// MIS_UNKNOWN.
		assertEquals(new DataValueMissing(MissingValue.MIS), DataValueSupport.getAsDataValue(MissingValue.MIS, DataValueType.LONG));
		assertEquals(new DataValueMissing(MissingValue.MIS_UNKNOWN), DataValueSupport.getAsDataValue(null, DataValueType.STRING));
		// what does not parse for its type stays a string
		for (DataValueType t : List.of(DataValueType.LONG, DataValueType.DOUBLE, DataValueType.BOOLEAN, DataValueType.COMPLEX,
				DataValueType.MISSING)) {
			assertEquals(new DataValueString("n/a"), DataValueSupport.getAsDataValue("n/a", t));
		}
		// Cleaning drops the format label and the trailing blank of the underlying string.
		assertEquals(new DataValueString("F"), DataValueSupport.getCleanedValue(new DataValueFormatted(new DataValueString("F "), "x")));
		assertNull(DataValueSupport.getCleanedValue(null));

		DataValueHelper helper = new DataValueHelper();
		// 3.7 converted to LONG drops its fraction, giving 3; unparseable text becomes MIS_ERROR,
		// null MIS_UNKNOWN, and 7 as STRING becomes "7".
		assertEquals(new DataValueLong(3), helper.getAs(3.7, DataValueType.LONG));
		assertEquals(new DataValueMissing(MissingValue.MIS_ERROR), helper.getAs("x", DataValueType.DOUBLE));
		assertEquals(new DataValueMissing(MissingValue.MIS_ERROR), helper.getAs("x", DataValueType.COMPLEX));
		assertEquals(new DataValueMissing(MissingValue.MIS_ERROR), helper.getAs("x", DataValueType.BOOLEAN));
		assertEquals(new DataValueMissing(MissingValue.MIS_UNKNOWN), helper.getAs(null, DataValueType.LONG));
		assertEquals(new DataValueString("7"), helper.getAs(7, DataValueType.STRING));
		assertTrue(helper.getAs("x", DataValueType.LONG).isMissingOrInvalid());
		// A null and a DataValueOther holding null count as equal, while LONG 1 and DOUBLE 1
		// differ by type.
		assertTrue(DataValueHelper.valuesEqual(null, new DataValueOther(null)));
		assertFalse(DataValueHelper.valuesEqual(new DataValueLong(1), new DataValueDouble(1)));
	}

	@Test
	void missingValuesParseAndOrder() {
		// Blanks and letter case are ignored, and the rank order is ._ before . before .A before
		// .Z. More than one letter, or no leading dot, is rejected.
		assertEquals(MissingValue.MIS, MissingValue.valueOf("."));
		assertEquals(".A", MissingValue.valueOf(" .a").toString());
		assertTrue(MissingValue.valueOf("._").getValue() < MissingValue.MIS.getValue());
		assertTrue(MissingValue.MIS.getValue() < MissingValue.valueOf(".A").getValue());
		assertTrue(MissingValue.valueOf(".A").getValue() < MissingValue.valueOf(".Z").getValue());
		assertThrows(IllegalArgumentException.class, () -> MissingValue.valueOf(".AB"));
		assertThrows(IllegalArgumentException.class, () -> MissingValue.valueOf("A"));
	}

	@Test
	void complexValuesParseAndFormat() {
		// Parentheses are optional, a bare i stands for 1, and a lone number is a real value.
		assertEquals(new ComplexValue(1.5, -2), ComplexValue.parse("(1.5-2i)"));
		assertEquals(new ComplexValue(1e-3, 1), ComplexValue.parse("1e-3+i"));
		assertEquals(new ComplexValue(0, -1), ComplexValue.parse("-i"));
		assertEquals(new ComplexValue(3, 0), ComplexValue.parse("3"));
		// parse returns null for bad input, while valueOf throws.
		assertNull(ComplexValue.parse("1+xi"));
		assertNull(ComplexValue.parse(" "));
		assertThrows(NumberFormatException.class, () -> ComplexValue.valueOf("abc"));
		// Printing omits a coefficient of 1 and the parentheses of a pure imaginary value, and
		// prints zero as "0".
		assertEquals("(1.5-i)", new ComplexValue(1.5, -1).toString());
		assertEquals("2.5i", new ComplexValue(0, 2.5).toString());
		assertEquals("(2+3i)", new ComplexValue(2, 3).toString());
		assertEquals("0", new ComplexValue(0, 0).toString());

		// Without a label, the formatted text falls back to the value's own text, and the type is
		// that of the wrapped value.
		DataValueFormatted f = new DataValueFormatted(new DataValueLong(1), null);
		assertEquals("1", f.getFormattedValue());
		assertFalse(f.isFormattedValueAvailable());
		assertEquals(DataValueType.LONG, f.getType());
	}
}
