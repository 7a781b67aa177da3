/*
 * Exercises the shared data table manager end to end against small CSV files that writeFiles
 * creates in a fresh temporary folder before each test. The areas covered are opening a file as a
 * table, filtering, sorting, paging, frequency counts, export, browsing a folder as a library,
 * attaching a validation report and applying value formats. References flow from one manager call
 * into the next: a ref from getDataTableRef feeds updateDataTable, whose result feeds getRecords
 * or getDataTable. Row indexes asserted throughout are positions of data rows in the source file,
 * counted from zero.
 */
package net.ralsania.datatable.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.condition.ConditionParser;
import net.ralsania.datatable.condition.FilterByInSupport;
import net.ralsania.datatable.condition.ICondition;
import net.ralsania.datatable.exporter.ExportProgressEvent;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.GlobalProperties;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.order.OrderDirection;
import net.ralsania.datatable.provider.LoadingProgressEvent;
import net.ralsania.datatable.report.FindingConditionBuilder;
import net.ralsania.datatable.report.MemberFindingReport;
import net.ralsania.datatable.values.DataValueLong;
import net.ralsania.datatable.values.DataValueString;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.IDataValue;
import net.ralsania.datatable.values.MissingValue;

class LocalDataTableManagerTest {

	/**
	 * JUnit injects a new temporary folder for each test, so files written by one test are not
	 * seen by another.
	 */
	@TempDir
	Path dir;

	/**
	 * The factory returns one shared object (the first test checks this with assertSame), so every
	 * test here talks to the same manager instance.
	 */
	private final IDataTableManager manager = DataTableManagerFactory.sharedInstance();

	/**
	 * URI of DM.csv, set in writeFiles before each test.
	 */
	private URI dm;

	@BeforeEach
	void writeFiles() throws IOException {
		// Row 2 (S1-03) leaves WEIGHT empty, which later reads back as the missing value. WEIGHT
		// mixes 61.5 with 82, so it is typed DOUBLE, while AGE holds only whole numbers and is
		// typed LONG.
		Files.writeString(dir.resolve("DM.csv"), """
				STUDYID,USUBJID,AGE,SEX,WEIGHT
				S1,S1-01,34,F,61.5
				S1,S1-02,58,M,82
				S1,S1-03,71,F,
				S1,S1-04,45,M,77.25
				""");
		// The quoted AETERM holds a comma, so reading must honour CSV quoting; the export test
		// expects the quotes written back out.
		Files.writeString(dir.resolve("AE.csv"), """
				STUDYID,USUBJID,AETERM,AESEV
				S1,S1-01,"Headache, mild",1
				S1,S1-02,Nausea,2
				S1,S1-02,Rash,1
				""");
		// Value formats for the library: the format test finds $SEX only for a STRING column and
		// AESEV for the numeric AESEV column.
		Files.writeString(dir.resolve("formats.csv"), "FMTNAME,START,LABEL\n$SEX,F,Female\n$SEX,M,Male\nAESEV,1,Mild\nAESEV,2,Moderate\n");
		// A file the manager must refuse as a table; the library listing yields only AE and DM, so
		// neither this file nor formats.csv becomes a member.
		Files.writeString(dir.resolve("notes.txt"), "not a table");
		dm = dir.resolve("DM.csv").toUri();
	}

	@Test
	void factoryGivesTheLocalManagerUnlessOverridden() {
		// With no system property set, the factory builds the local implementation.
		assertEquals("net.ralsania.datatable.manager.local.LocalDataTableManager", manager.getClass().getName());
		assertSame(manager, DataTableManagerFactory.sharedInstance());
		// Pointing the override property at a class that is not a manager makes newInstance throw.
		// The finally block clears the JVM-wide property so it cannot affect later tests.
		System.setProperty("net.ralsania.datatable.manager.IDataTableManager", "java.lang.String");
		try {
			assertThrows(IllegalArgumentException.class, DataTableManagerFactory::newInstance);
		} finally {
			System.clearProperty("net.ralsania.datatable.manager.IDataTableManager");
		}
		// An unknown class name fails the same way, while naming the interface itself, which
		// cannot be instantiated, gives IllegalStateException instead.
		assertThrows(IllegalArgumentException.class, () -> DataTableManagerFactory.newInstance("no.such.Manager"));
		assertThrows(IllegalStateException.class, () -> DataTableManagerFactory.newInstance(IDataTableManager.class.getName()));
	}

	@Test
	void opensPagesFiltersSortsAndCountsTables() throws IOException {
		assertTrue(manager.getSupportedDataTableInfos().contains(new FileInfo("Comma separated values", "csv")));
		assertTrue(manager.isSupportedAsTable(dm, null));
		assertFalse(manager.isSupportedAsTable(dir.resolve("notes.txt").toUri(), null));
		// The first provider property offered for a CSV file is a global one.
		assertTrue(GlobalProperties.isGlobal(manager.getProviderProperties(dm, null).getFirst()));

		List<LoadingProgressEvent.EventType> events = new ArrayList<>();
		// The listener records each event type and returns 0; loading the whole file yields
		// exactly one start and one done event.
		IDataTableRef ref = manager.getDataTableRef(dm, null, e -> {
			events.add(e.type());
			return 0;
		});
		assertEquals(List.of(LoadingProgressEvent.EventType.LOADING_STARTED, LoadingProgressEvent.EventType.LOADING_DONE), events);
		assertEquals("DM", ref.getName());
		// Types are inferred from the data, as the values in writeFiles show: AGE becomes LONG and
		// WEIGHT becomes DOUBLE.
		assertEquals(List.of(DataValueType.STRING, DataValueType.STRING, DataValueType.LONG, DataValueType.STRING, DataValueType.DOUBLE),
				List.of(0, 1, 2, 3, 4).stream().map(i -> ref.getMetaData().getColumn(i).getType()).toList());
		assertEquals(4, manager.provideMetaData(dm, null).getRowCount());

		// AGE > 40 keeps S1-02 (58), S1-03 (71) and S1-04 (45), so the filtered table has three
		// rows.
		ICondition cond = new ConditionParser(ref.getMetaData()).parse("AGE > 40");
		// Sorting by SEX ascending, then AGE descending, gives the display order F 71 (row 2), M
		// 58 (row 1), M 45 (row 3).
		DataTableOrder order = DataTableOrder.builder().addOrder("SEX", OrderDirection.ASCENDING)
				.addOrder("AGE", OrderDirection.DESCENDING).build();
		IDataTableRef older = manager.updateDataTable(ref, cond, order);
		assertEquals(cond, older.getMetaData().getCondition());
		assertEquals(3, older.getMetaData().getRowCount());
		// getDisplayRowIndex maps a file row to its display position: row 3 is shown third, at
		// index 2. Row 0 (age 34) is filtered out, so it maps to -1.
		assertEquals(2, manager.getDisplayRowIndex(older, 3));
		assertEquals(-1, manager.getDisplayRowIndex(older, 0));

		// The page starts at display row 1 and asks for 5 rows, but only 2 remain. Columns are
		// picked by name in the order given, so page column 0 is WEIGHT and page column 1 is
		// USUBJID.
		IDataTablePage page = manager.getRecords(older, 1, 5, "WEIGHT", "USUBJID");
		assertEquals(2, page.getRowCount());
		// getRealRowIndex maps page rows back to file rows: page rows 0 and 1 are file rows 1 and
		// 3.
		assertEquals(1, page.getRealRowIndex(0));
		assertEquals(3, page.getRealRowIndex(1));
		assertEquals(82.0, page.getValue(0, 0));
		assertEquals(new DataValueString("S1-04"), page.getDataValue(1, 1));
		assertEquals("77.25", page.getFormattedDataValue(1, 0).getFormattedValue());
		// getRowAbs(2) addresses display row 2, which is page row 1.
		assertEquals("S1-04", page.getRowAbs(2).getDataValue("USUBJID").getValueAsString());
		// absolute forms take the table's row position and the page's column index
		assertEquals(82.0, page.getValueAbs(1, 0));
		assertEquals("S1-04", page.getFormattedDataValueAbs(2, 1).getFormattedValue());
		// A one-row page from display row 0 with all columns holds S1-03. Its empty WEIGHT (column
		// 4) reads as MissingValue.MIS and formats as a dot.
		assertEquals(MissingValue.MIS, manager.getRecords(older, 0, 1).getValueAbs(0, 4));
		assertEquals(".", manager.getRecords(older, 0, 1).getFormattedDataValue(0, 4).getFormattedValue());
		// A page column counts only the page's rows (2) and indexes them from the page start, so
		// its row 0 is S1-02.
		assertEquals(2L, page.getColumn(1).getRowCount());
		assertEquals("S1-02", page.getColumn(1).getFormattedDataValue(0).getFormattedValue());
		// Display row 0 lies before this page and page column 2 does not exist, so both throw
		// NoSuchElementException. A column index past the table's five columns throws
		// IndexOutOfBoundsException, while an unknown column name throws NoSuchElementException.
		assertThrows(NoSuchElementException.class, () -> page.getRowAbs(0));
		assertThrows(NoSuchElementException.class, () -> page.getValueAbs(1, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> manager.getRecords(older, 0, 1, 5));
		assertThrows(NoSuchElementException.class, () -> manager.getRecords(older, 0, 1, "HEIGHT"));

		// a new filter starts from the original table
		assertEquals(4, manager.updateDataTable(older, null, null).getMetaData().getRowCount());

		// The frequency table is built on the unfiltered ref. Its first row is F, S1 with count 2
		// and percent 100.0, so the percentage is taken over the two F rows, not over all four.
		IDataTable freq = manager.getDataTable(manager.frequencyTable(ref, new String[] {"SEX"}, "STUDYID"));
		assertEquals(List.of("SEX", "STUDYID", IDataTableManager.COLUMN_NAME_COUNT, IDataTableManager.COLUMN_NAME_PERCENT),
				List.of(0, 1, 2, 3).stream().map(i -> freq.getMetaData().getColumn(i).getName()).toList());
		assertEquals(List.of("F", "S1", 2L, 100.0), List.of(0, 1, 2, 3).stream().map(i -> freq.getRow(0).getValue(i)).toList());
		// An unknown frequency column name throws NoSuchElementException.
		assertThrows(NoSuchElementException.class, () -> manager.frequencyTable(ref, null, "HEIGHT"));
		// A file that does not exist yields an IOException rather than a ref.
		assertThrows(IOException.class, () -> manager.getDataTableRef(dir.resolve("none.csv").toUri(), null));
	}

	@Test
	void filtersAColumnByItsValues() throws IOException {
		IDataTableRef ref = manager.getDataTableRef(dm, null);
		ConditionParser parser = new ConditionParser(ref.getMetaData());
		// Both parts together keep only row 2 (F, 71).
		IDataTableRef filtered = manager.updateDataTable(ref, parser.parse("SEX = 'F' AND AGE > 40"), null);

		// The table's condition is split: the SEX part becomes the preselected values, and the
		// remaining AGE > 40 part becomes the base condition.
		FilterByInSupport bySex = new FilterByInSupport(filtered, "SEX");
		assertEquals(List.of(new DataValueString("F")), bySex.getPreSelectedValues());
		assertEquals(parser.parse("AGE > 40"), ((net.ralsania.datatable.condition.ConditionStacked) bySex.getBaseCondition()).getCondition(0));
		// the frequencies are counted without the column's own selection
		assertEquals(3, bySex.getSourceRowCount());
		assertEquals("SEX", bySex.getFrequencyColumnName());
		// Rows over 40 contain two sexes, so the frequency table has two rows.
		assertEquals(2, bySex.getFrequencyTable().getMetaData().getRowCount());
		// Selecting M on top of the base condition keeps rows 1 (58) and 3 (45).
		ICondition built = bySex.buildCondition(new IDataValue[] {new DataValueString("M")}, false);
		assertEquals(List.of(1L, 3L), rows(manager.updateDataTable(filtered, built, null)));

		// With a null base condition and the last flag set, no base condition remains and the
		// source covers all four rows. A true second argument to buildCondition yields the negated
		// IN condition, and null values yield no condition at all.
		FilterByInSupport all = new FilterByInSupport(filtered, "SEX", null, List.of(new DataValueString("F")), true);
		assertNull(all.getBaseCondition());
		assertEquals(4, all.getSourceRowCount());
		assertEquals(parser.parse("SEX IN ('F')").negate(), all.buildCondition(new IDataValue[] {new DataValueString("F")}, true));
		assertNull(all.buildCondition(null, false));
		// An explicit base condition AGE < 50 leaves rows 0 (34) and 3 (45), so the source has two
		// rows.
		FilterByInSupport based = new FilterByInSupport(ref, "SEX", parser.parse("AGE < 50"), null, false);
		assertEquals(2, based.getSourceRowCount());
	}

	@Test
	void exportsChosenColumnsOfAFilteredTable() throws IOException {
		assertEquals(List.of(new FileInfo("Comma separated values", "csv")), manager.getSupportedExportFormats());
		// CSV export offers no extra properties.
		assertEquals(List.of(), manager.getExportProperties("csv", null));
		IDataTableRef ref = manager.getDataTableRef(dir.resolve("AE.csv").toUri(), null);
		// AESEV = 1 keeps Headache and Rash; AETERM descending then puts Rash first.
		IDataTableRef sorted = manager.updateDataTable(ref, new ConditionParser(ref.getMetaData()).parse("AESEV = 1"),
				DataTableOrder.builder().addOrder("AETERM", OrderDirection.DESCENDING).build());
		List<ExportProgressEvent.EventType> events = new ArrayList<>();
		Path out = dir.resolve("out").resolve("ae-export.csv");
		Files.createDirectories(out.getParent());
		// The trailing 2, 3 choose columns by index, AETERM and AESEV, so STUDYID and USUBJID are
		// left out of the file.
		manager.exportDataTable(sorted, null, Map.of(), out, e -> {
			events.add(e.type());
			return 0;
		}, 2, 3);
		// Only the value holding a comma is quoted on output, and each line ends with a bare
		// newline.
		assertEquals("AETERM,AESEV\nRash,1\n\"Headache, mild\",1\n", Files.readString(out));
		assertEquals(ExportProgressEvent.EventType.EXPORT_DONE, events.getLast());
		// Five events are reported in all, the last being EXPORT_DONE.
		assertEquals(5, events.size());
		// An extension with no export format gives IOException, and export with ExpandOptions is
		// not supported.
		assertThrows(IOException.class, () -> manager.exportDataTable(ref, null, Map.of(), dir.resolve("ae.xlsx"), null));
		assertThrows(UnsupportedOperationException.class, () -> manager.exportDataTable(ref, null, Map.of(), out, null,
				new net.ralsania.datatable.expand.ExpandOptions(2, "ID")));
		// A not-applicable plan returns no properties for any member; an applicable plan returns
		// the map stored for the member's name.
		assertFalse(DefineExportPlan.notApplicable().applicable());
		assertEquals(Map.of("studyOID", "S1"), new DefineExportPlan(true, Map.of("AE", Map.of("studyOID", "S1"))).exportPropertiesFor("AE"));
		assertEquals(Map.of(), DefineExportPlan.notApplicable().exportPropertiesFor("AE"));
	}

	@Test
	void opensAFolderAsALibrary() throws IOException {
		assertTrue(manager.isSupportedAsLibrary(dir.toUri(), null));
		IDataTableLibraryRef lib = manager.getLibraryRef(dir.toUri(), null);
		// The open-library list holds the very object returned until it is released.
		assertTrue(manager.getOpenLibraries().anyMatch(l -> l == lib));
		List<? extends ILibraryMemberRef> members = manager.getLibraryMembers(lib).toList();
		// Member names drop the file extension, and only the two data tables are listed.
		assertEquals(List.of("AE", "DM"), members.stream().map(ILibraryMemberRef::getName).toList());
		ILibraryMemberRef ae = members.getFirst();
		// A member leads back to the same library object.
		assertSame(lib, manager.getLibraryRef(ae));
		assertEquals("csv", manager.getFileInfo(ae).getFileExtension());
		assertEquals(List.of("STUDYID", "USUBJID", "AETERM", "AESEV"), manager.getColumns(ae).map(DataTableColumnMeta::getName).toList());
		assertEquals(3, manager.getDataTableRef(ae, null).getMetaData().getRowCount());

		// The resolver built from AE's meta and member names DM as the merge table and resolves it
		// inside the library. The member lookup ignores case ("dm"), and an absent table such as
		// ADSL gives null.
		MergeTableResolver resolver = new MergeTableResolver(manager.provideMetaData(ae, null), ae);
		assertEquals("DM", resolver.determineMergeTableName());
		assertEquals(dm, resolver.resolveUri("DM"));
		assertEquals("DM", resolver.resolveLibraryMember("dm").getName());
		assertSame(lib, resolver.getLibraryRef());
		assertNull(resolver.resolveLibraryMember("ADSL"));

		// After release the library is no longer listed; a plain file URI cannot be opened as a
		// library.
		manager.releaseLibraryRef(lib);
		assertFalse(manager.getOpenLibraries().anyMatch(l -> l == lib));
		assertThrows(IOException.class, () -> manager.getLibraryRef(dir.resolve("DM.csv").toUri(), null));
		// a folder whose name holds a dot
		assertTrue(manager.isSupportedAsLibrary(Files.createDirectories(dir.resolve("trial7.v2")).toUri(), null));
	}

	@Test
	void showsFindingsOfAnAttachedReport() throws IOException {
		// The member name "dm" is lower-case yet must attach to DM. CORE-1 flags AGE in rows 1 and
		// 2 with their values, CORE-2 is variable-scoped with no rows, and CORE-3 flags row 2 of
		// WEIGHT with a null value.
		Files.writeString(dir.resolve("report.json"), """
				{"members": [{"name": "dm", "findings": [
				  {"ruleId": "CORE-1", "severity": "Error", "ruleType": "Record Data", "message": "AGE over 50",
				   "location": {"variableNames": ["AGE"]}, "rowIndexes": [1, 2], "values": [["58"], ["71"]]},
				  {"ruleId": "CORE-2", "scope": "VARIABLE", "location": {"variableNames": ["WEIGHT"]}},
				  {"ruleId": "CORE-3", "location": {"variableNames": ["WEIGHT"]}, "rowIndexes": [2], "values": [[null]]}]}]}
				""");
		IDataTableLibraryRef lib = manager.getLibraryRef(dir.toUri(), null);
		ILibraryMemberRef dmMember = manager.getLibraryMembers(lib).filter(m -> m.getName().equals("DM")).findFirst().orElseThrow();
		// Before a report is attached a member has no findings, and getFindings returns null
		// rather than an empty report.
		assertFalse(manager.hasFinding(dmMember));
		assertNull(manager.getFindings(dmMember));

		manager.attachReport(lib, dir.resolve("report.json").toUri(), null);
		assertTrue(dmMember.containsFindings());
		MemberFindingReport report = manager.getFindings(dmMember);
		assertEquals(3, report.getFindingCount());
		IDataTableRef table = manager.getDataTableRef(dmMember, null);
		// The condition from all findings selects rows 1 and 2: CORE-1 matches ages 58 and 71, and
		// CORE-2 has no rows, so it adds none.
		ICondition cond = new FindingConditionBuilder(table.getMetaData()).build(report);
		assertEquals(List.of(1L, 2L), rows(manager.updateDataTable(table, cond, null)));
		// a null value selects the empty cells
		assertEquals(List.of(2L), rows(manager.updateDataTable(table,
				new FindingConditionBuilder(table.getMetaData()).build(report.getMember().getFindings().getLast()), null)));

		// The report table has one row per finding. fileName carries the source file with its
		// extension, row_index joins the indexes with ", ", and the second finding carries
		// _finding_id 1.
		IDataTable reportTable = manager.getDataTable(manager.getReportAsTable(lib));
		assertEquals(3, reportTable.getMetaData().getRowCount());
		assertEquals("DM.csv", reportTable.getRow(0).getDataValue("fileName").getValueAsString());
		assertEquals("1, 2", reportTable.getRow(0).getDataValue("row_index").getValueAsString());
		assertEquals("VARIABLE", reportTable.getRow(1).getDataValue("scope").getValueAsString());
		assertEquals(new DataValueLong(1), reportTable.getRow(1).getDataValue("_finding_id"));
		// attachMetadata is not supported, and a CSV file is not accepted as a report.
		assertThrows(UnsupportedOperationException.class, () -> manager.attachMetadata(lib, dm, null));
		assertThrows(IOException.class, () -> manager.attachReport(lib, dm, null));
	}

	@Test
	void usesTheValueFormatsOfALibrary() throws IOException {
		IDataTableLibraryRef lib = manager.getLibraryRef(dir.toUri(), null);
		// The catalog comes from formats.csv and is named after the file without its extension.
		IFormatCatalogRef catalog = manager.getFormatCatalog(lib);
		assertEquals("formats", catalog.getName());
		assertEquals(List.of("$SEX", "AESEV"), manager.getFormats(catalog).map(IFormatRef::getName).toList());
		// Looking up "sex" for a STRING column finds $SEX, so case and the $ prefix do not have to
		// be given; for a LONG column the same lookup gives null.
		IFormatRef sex = manager.getFormat(catalog, "sex", DataValueType.STRING);
		assertEquals("$SEX", sex.getName());
		assertTrue(sex.isRealMapping());
		assertEquals(2, sex.getMappingsCount());
		assertNull(manager.getFormat(catalog, "sex", DataValueType.LONG));
		assertEquals(List.of("F", "M"), manager.getFormatKeys(sex).sorted().toList());
		// A format opened as a table has one row per mapping with the label in column 1. The row
		// order is not asserted, so labels are compared as a set.
		IDataTable asTable = manager.getDataTable(manager.getDataTableRef(sex));
		assertEquals(2, asTable.getMetaData().getRowCount());
		assertEquals(java.util.Set.of("Female", "Male"), java.util.Set.of(asTable.getRow(0).getValue(1), asTable.getRow(1).getValue(1)));

		// findFirst gives AE, the first member in the listing order seen earlier.
		ILibraryMemberRef ae = manager.getLibraryMembers(lib).findFirst().orElseThrow();
		IDataTableRef table = manager.getDataTableRef(ae, null);
		// Only AESEV has a format matching a column of AE; AETERM has none.
		assertEquals(List.of("AESEV"), manager.getFormats(table).map(IFormatRef::getName).toList());
		assertEquals("AESEV", manager.getFormat(table, "aesev").getName());
		assertNull(manager.getFormat(table, "AETERM"));
		// Display row 1 of AE is Nausea with AESEV 2, which the AESEV format shows as Moderate.
		assertEquals("Moderate", manager.getRecords(table, 1, 1).getFormattedDataValue(0, 3).getFormattedValue());
		// codes are taken as written; a whole DOUBLE finds its numeric format
		Path trial = Files.createDirectories(dir.resolve("trial"));
		Files.writeString(trial.resolve("formats.csv"), "FMTNAME,START,LABEL\n$RACE,01,White\n$RACE,10,Asian\nEXDOSE,0,Placebo\nEXDOSE,54,Low dose\n");
		// RACE codes 01 and 10 must match as written, with the leading zero. The value 40.5 makes
		// EXDOSE a DOUBLE column.
		Files.writeString(trial.resolve("ex.csv"), "RACE,EXDOSE\n01,0\n10,54\nUNK,40.5\n");
		ILibraryMemberRef ex = manager.getLibraryMembers(manager.getLibraryRef(trial.toUri(), null)).findFirst().orElseThrow();
		IDataTablePage exPage = manager.getRecords(manager.getDataTableRef(ex, null), 0, 3);
		// Cells are read row by row (i / 2 is the row, i % 2 the column). UNK and 40.5 have no
		// mapping and keep their raw text.
		assertEquals(List.of("White", "Placebo", "Asian", "Low dose", "UNK", "40.5"), java.util.stream.IntStream.range(0, 6)
				.mapToObj(i -> exPage.getFormattedDataValue(i / 2, i % 2).getFormattedValue()).toList());

		// A folder without a formats file has no catalog, so the result is null.
		assertNull(manager.getFormatCatalog(manager.getLibraryRef(Files.createDirectories(dir.resolve("empty")).toUri(), null)));
	}

	/**
	 * Lists the source-file row index of each row of the referenced table in display order, so a
	 * test can check which rows a condition keeps.
	 */
	private List<Long> rows(IDataTableRef aRef) throws IOException {
		IDataTable table = manager.getDataTable(aRef);
		List<Long> res = new ArrayList<>();
		for (long r = 0; r < table.getMetaData().getRowCount(); r++) {
			res.add(table.getRow(r).getIndex());
		}
		return res;
	}
}
