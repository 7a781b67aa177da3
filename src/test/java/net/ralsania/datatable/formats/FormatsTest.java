/*
 * Checks DisplayFormatCategory, which sorts format names into date, time and datetime kinds
 * counted from the SAS or Unix epoch, and FormatSpec, which splits a format into name, width and
 * decimals. It also checks ValueFormat's value-to-label mapping with trailing blanks removed, and
 * ToStringFormat's plain printing of values.
 */
package net.ralsania.datatable.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.values.DataValueDouble;
import net.ralsania.datatable.values.DataValueFormatted;
import net.ralsania.datatable.values.DataValueLong;
import net.ralsania.datatable.values.DataValueMissing;
import net.ralsania.datatable.values.DataValueString;
import net.ralsania.datatable.values.MissingValue;

class FormatsTest {

	@Test
	void classifiesDisplayFormats() {
		// Case, surrounding blanks and a trailing dot do not matter.
		assertEquals(DisplayFormatCategory.DATE_SAS, DisplayFormatCategory.classify(" date9. "));
		assertEquals(DisplayFormatCategory.DATETIME_SAS, DisplayFormatCategory.classify("DATETIME16"));
		assertEquals(DisplayFormatCategory.TIME_SAS, DisplayFormatCategory.classify("TIME8."));
		// An ISO 8601 time-zone format counts as a SAS time.
		assertEquals(DisplayFormatCategory.TIME_SAS, DisplayFormatCategory.classify("E8601TZ20."));
		// Names starting with R are counted from the Unix epoch.
		assertEquals(DisplayFormatCategory.DATE_UNIX, DisplayFormatCategory.classify("rdate"));
		assertEquals(DisplayFormatCategory.DATETIME_UNIX, DisplayFormatCategory.classify("Rtimestamp[UTC]"));
		// A $ prefix makes DATE10 a character format, so it is OTHER, as are a plain number and
		// null.
		assertEquals(DisplayFormatCategory.OTHER, DisplayFormatCategory.classify("$DATE10."));
		assertEquals(DisplayFormatCategory.OTHER, DisplayFormatCategory.classify("8.2"));
		assertEquals(DisplayFormatCategory.OTHER, DisplayFormatCategory.classify(null));
		assertTrue(DisplayFormatCategory.TIME_SAS.isSasEpoch());
		assertTrue(DisplayFormatCategory.DATE_UNIX.isUnixEpoch());
		assertFalse(DisplayFormatCategory.OTHER.isDateTimeKind());

		// The name is upper-cased with its $ kept, and the width is 20.
		FormatSpec spec = FormatSpec.getFormatSpec("$char20.");
		assertEquals("$CHAR", spec.getName());
		assertEquals(20, spec.getWidth());
		// A format of only numbers has an empty name; the part after the dot is the decimals.
		FormatSpec num = FormatSpec.getFormatSpec("8.3");
		assertEquals("", num.getName());
		assertEquals(3, num.getDecimals());
		// Text that does not parse as a format gives null.
		assertNull(FormatSpec.getFormatSpec("1x."));
	}

	@Test
	void valueFormatsMapValuesWithoutTrailingBlanks() {
		ValueFormat sex = new ValueFormat("SEX", new HashMap<>(Map.of("F", "F")));
		// A map in which every value maps to itself is not a real mapping.
		assertFalse(sex.isRealMapping());
		// Trailing blanks are stripped from the key and the label, and from the value being looked
		// up, so "M   " gives Male.
		sex.addValueMapping("M  ", "Male ");
		assertTrue(sex.isRealMapping());
		assertEquals("Male", sex.getFormatted(new DataValueString("M   ")));
		// An unmapped value prints as it is, and a long is looked up by its text.
		assertEquals("U", sex.getFormatted(new DataValueString("U")));
		assertEquals("1", new ValueFormat("N", Map.of("2", "two")).getFormatted(new DataValueLong(1)));
		assertTrue(sex.isCategorical());

		assertEquals("70.5", ToStringFormat.INSTANCE.getFormatted(new DataValueDouble(70.5)));
		// A formatted value prints its raw value, trimmed, not its label. A missing value prints
		// ".", and null prints "null".
		assertEquals("F", ToStringFormat.INSTANCE.getFormatted(new DataValueFormatted(new DataValueString("F  "), "Female")));
		assertEquals(".", ToStringFormat.INSTANCE.getFormatted(new DataValueMissing(MissingValue.MIS)));
		assertEquals("null", ToStringFormat.INSTANCE.getFormatted(null));
	}
}
