/*
 * Checks how MergeTableResolver, given only table meta and no library member, picks the table to
 * merge with, its default by columns and the URI of the sibling file holding it.
 */
package net.ralsania.datatable.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.TestTables;
import net.ralsania.datatable.values.DataValueType;

class MergeTableResolverTest {

	/**
	 * String columns are numbered in the order given; a null URI leaves the table without a
	 * location.
	 */
	private static DataTableMeta meta(String aName, String aUri, String... aColumns) {
		List<DataTableColumnMeta> cols = new java.util.ArrayList<>();
		for (String c : aColumns) {
			cols.add(new DataTableColumnMeta(c, cols.size(), DataValueType.STRING));
		}
		return DataTableMeta.builder().name(aName).tableURI(aUri == null ? null : URI.create(aUri)).columns(cols).build();
	}

	@Test
	void resolvesTheMergeTableBesideTheTable() throws IOException {
		MergeTableResolver adae = new MergeTableResolver(meta("ADAE", "file:/study/adam/adae.csv", "studyid", "USUBJID", "AETERM"), null);
		// ADAE maps to ADSL whether its name is written in upper or lower case.
		assertEquals("ADSL", adae.determineMergeTableName());
		assertEquals("ADSL", new MergeTableResolver(meta("adae", "file:/study/adam/adae.csv"), null).determineMergeTableName());
		// studyid and USUBJID are the by columns, kept in the meta's spelling, while AETERM is not
		// one.
		assertEquals(List.of("studyid", "USUBJID"), adae.getDefaultByColumns());
		// The sibling URI keeps the folder and extension, and its name follows the case of the
		// source file: adae.csv gives adsl.csv, AE.xpt gives DM.xpt.
		assertEquals(URI.create("file:/study/adam/adsl.csv"), adae.resolveUri(adae.determineMergeTableName()));
		assertNull(adae.resolveLibraryMember("ADSL"));
		assertNull(adae.getLibraryRef());

		MergeTableResolver ae = new MergeTableResolver(meta("AD", "file:/study/AE.xpt", "USUBJID"), null);
		assertEquals("DM", ae.determineMergeTableName());
		// A table with USUBJID alone reports no merge columns and an empty by list.
		assertFalse(ae.hasMergeColumns());
		assertEquals(List.of(), ae.getDefaultByColumns());
		assertEquals(URI.create("file:/study/DM.xpt"), ae.resolveUri("DM"));

		// With no extension, or no URI at all, no sibling URI is resolved, though the merge table
		// name is still given.
		assertNull(new MergeTableResolver(meta("AE", "file:/study/ae", "USUBJID"), null).resolveUri("DM"));
		assertNull(new MergeTableResolver(TestTables.meta(null), null).resolveUri("DM"));
		assertEquals("DM", new MergeTableResolver(TestTables.meta(null), null).determineMergeTableName());
	}
}
