/*
 * Checks MemberNameUniquifier, which trims names, cuts them to a length limit and adds numbered
 * suffixes so names stay unique regardless of case. It also checks the MultiTableExportProperties
 * helpers that find the append and member-name properties in an exporter's property list and read
 * the length limit from them.
 */
package net.ralsania.datatable.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.io.Property;
import net.ralsania.datatable.io.PropertyType;

class ExportNamingTest {

	@Test
	void uniqueMemberNamesWithinTheLengthLimit() {
		MemberNameUniquifier names = new MemberNameUniquifier(8);
		// Limit 8: the leading blank is trimmed and the name is cut to ADVERSEE.
		assertEquals("ADVERSEE", names.unique(" ADVERSEEVENTS"));
		// The cut name collides with ADVERSEE regardless of case, so "_2" replaces the tail to
		// stay within 8 characters; the input's case is kept.
		assertEquals("advers_2", names.unique("adverseevents2"));
		assertEquals("ADVERS_3", names.unique("ADVERSEE"));
		// The trailing blank is trimmed, and a short name passes unchanged.
		assertEquals("DM", names.unique("DM "));

		// A limit of 0 means no cut, and a clash regardless of case still gets "_2" appended.
		MemberNameUniquifier unlimited = new MemberNameUniquifier(0);
		assertEquals("A LONG NAME", unlimited.unique("A LONG NAME"));
		assertEquals("a long name_2", unlimited.unique("a long name"));

		MemberNameUniquifier tiny = new MemberNameUniquifier(2);
		tiny.unique("AB");
		// With a limit of 2, a second "AB" leaves no room for a suffix, so an
		// IllegalStateException is thrown.
		assertThrows(IllegalStateException.class, () -> tiny.unique("AB"));
	}

	@Test
	void findsTheMultiTableProperties() {
		Property append = Property.forBoolean("append", "Add to the file", false);
		Property sheet = new Property("Sheet Name", "Name of the sheet", PropertyType.STRING, "", 31);
		// The first entry is named Append but is a string property, so it is not taken as the
		// append property.
		List<Property> props = List.of(Property.forString("Append", "not a boolean", ""), append, sheet);

		assertEquals(append, MultiTableExportProperties.findAppendProperty(props));
		assertTrue(MultiTableExportProperties.supportsMultiTable(props));
		// The limit 31 comes from the sheet-name property's fifth constructor argument.
		assertEquals(31, MultiTableExportProperties.memberNameLimit(props));
		assertTrue(MultiTableExportProperties.isMemberNameLimitDeclared(props));

		List<Property> plain = List.of(Property.forString("dataset name", "the name", ""));
		assertFalse(MultiTableExportProperties.supportsMultiTable(plain));
		// Without a member-name property the limit is 0, and a null list gives no property.
		assertEquals(0, MultiTableExportProperties.memberNameLimit(plain));
		assertFalse(MultiTableExportProperties.isMemberNameLimitDeclared(plain));
		assertNull(MultiTableExportProperties.findMemberNameProperty(null));
	}
}
