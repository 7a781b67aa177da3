/*
 * Checks GlobalProperties, which adds one boolean global property (default true) to an exporter's
 * property list and strips it from value maps. It also checks LabeledOption's fallback label and
 * MergeTableNaming, which resolves a merge table as a file next to the source file.
 */
package net.ralsania.datatable.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PropertiesTest {

	@Test
	void globalPropertiesAreAddedOnceAndStripped() {
		Property sep = Property.forString("separator", "Field separator", ",");
		// The global property is appended after the given ones.
		List<Property> withGlobals = GlobalProperties.withGlobals(List.of(sep));
		assertEquals(2, withGlobals.size());
		Property global = withGlobals.get(1);
		assertEquals(PropertyType.BOOLEAN, global.type());
		assertEquals("true", global.defaultValue());
		// A list that already holds the global gets no second copy, and a null list gives only the
		// global.
		assertEquals(withGlobals, GlobalProperties.withGlobals(withGlobals));
		assertEquals(List.of(global), GlobalProperties.withGlobals(null));

		Map<Property, String> values = new LinkedHashMap<>(Map.of(sep, ";", global, "TRUE"));
		// The value "TRUE" is read as true regardless of case. Stripping removes the global entry
		// and keeps the rest.
		assertTrue(GlobalProperties.isApplyProposedOrder(values));
		assertEquals(Map.of(sep, ";"), GlobalProperties.strip(values));
		assertFalse(GlobalProperties.isApplyProposedOrder(GlobalProperties.strip(values)));
		assertFalse(GlobalProperties.isApplyProposedOrder(null));

		assertEquals("Placebo", LabeledOption.of("PBO", "Placebo").displayLabel());
		// A blank or missing label falls back to the value.
		assertEquals("PBO", LabeledOption.of("PBO", " ").displayLabel());
		assertEquals("PBO", LabeledOption.of("PBO").displayLabel());
	}

	@Test
	void mergeTableIsASiblingInTheSourceCase() throws IOException {
		// The sibling keeps the source's folder and extension and follows its letter case: AE
		// gives ADSL, and ae gives dm.
		assertEquals(URI.create("file:/data/study/ADSL.csv"), MergeTableNaming.sibling(URI.create("file:/data/study/AE.csv"), "adsl"));
		assertEquals(URI.create("file:/data/study/dm.xpt"), MergeTableNaming.sibling(URI.create("file:/data/study/ae.xpt"), "DM"));
		// A URI with no file name, or a null URI, throws IOException.
		assertThrows(IOException.class, () -> MergeTableNaming.sibling(URI.create("file:/data/study/"), "DM"));
		assertThrows(IOException.class, () -> MergeTableNaming.sibling(null, "DM"));
	}
}
