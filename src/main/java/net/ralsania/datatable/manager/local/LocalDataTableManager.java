/*
 * Serves tables, libraries, format catalogs, validation reports and exports in-process. It hands
 * out refs that are private records, which most methods cast back, so a ref made by another
 * manager fails with ClassCastException. Opening goes through provide, which picks the first
 * matching provider and brackets the load with progress events. A table ref keeps the table it was
 * opened as next to its current rows, so every filter starts from the opened table again.
 * Frequency, report and format views are built as new in-memory tables. Libraries are tracked
 * until released, and a table opened from a library member takes its column formats from that
 * library's catalog.
 */
package net.ralsania.datatable.manager.local;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.MetaTable;
import net.ralsania.datatable.condition.ConditionSupport;
import net.ralsania.datatable.condition.ICondition;
import net.ralsania.datatable.exporter.IDataTableExporter;
import net.ralsania.datatable.exporter.IExportProgressListener;
import net.ralsania.datatable.exporter.IExporterSupplier;
import net.ralsania.datatable.formats.IDataFormat;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.formats.ToStringFormat;
import net.ralsania.datatable.formats.ValueFormat;
import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.GenericProviderFactory;
import net.ralsania.datatable.io.GlobalProperties;
import net.ralsania.datatable.io.IGenericProvider;
import net.ralsania.datatable.io.Property;
import net.ralsania.datatable.library.IDataTableLibrary;
import net.ralsania.datatable.library.ILibraryMember;
import net.ralsania.datatable.library.ILibraryProvider;
import net.ralsania.datatable.library.ILibrarySupplier;
import net.ralsania.datatable.manager.IDataTableLibraryRef;
import net.ralsania.datatable.manager.IDataTableManager;
import net.ralsania.datatable.manager.IDataTablePage;
import net.ralsania.datatable.manager.IDataTableRef;
import net.ralsania.datatable.manager.IFormatCatalogRef;
import net.ralsania.datatable.manager.IFormatRef;
import net.ralsania.datatable.manager.ILibraryMemberRef;
import net.ralsania.datatable.order.DataTableColumnOrder;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.order.DataTableRowComparator;
import net.ralsania.datatable.order.OrderDirection;
import net.ralsania.datatable.provider.ILoadingProgressListener;
import net.ralsania.datatable.provider.IDataTableProvider;
import net.ralsania.datatable.provider.IDataTableSupplier;
import net.ralsania.datatable.provider.LoadingProgressEvent;
import net.ralsania.datatable.provider.MemoryDataTable;
import net.ralsania.datatable.provider.MemoryDataTableRow;
import net.ralsania.datatable.report.FindingScope;
import net.ralsania.datatable.report.MemberFindingReport;
import net.ralsania.datatable.report.ReportTableSchema;
import net.ralsania.datatable.report.ValidationFinding;
import net.ralsania.datatable.report.ValidationReport;
import net.ralsania.datatable.report.ValidationReportMember;
import net.ralsania.datatable.report.ValidationReportProviderFactory;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

import org.jspecify.annotations.Nullable;

/**
 * The default {@link IDataTableManager}: opens files on this machine in-process through the
 * table, library, format catalog, report and export providers registered for
 * {@link ServiceLoader}, and holds the tables in memory.
 */
public class LocalDataTableManager implements IDataTableManager {

	/**
	 * Both provider lists are loaded once per manager instance.
	 */
	private final GenericProviderFactory<IDataTableSupplier, IDataTableProvider, IDataTable> tableProviders =
			new GenericProviderFactory<>(IDataTableSupplier.class);

	private final GenericProviderFactory<ILibrarySupplier, ILibraryProvider, IDataTableLibrary> libraryProviders =
			new GenericProviderFactory<>(ILibrarySupplier.class);

	/**
	 * A copy-on-write list lets getOpenLibraries stream the list while libraries are added or
	 * released, without ConcurrentModificationException.
	 */
	private final List<LibraryRef> openLibraries = new CopyOnWriteArrayList<>();

	/** A table: the one it was made from (filters start there), its own rows, the member it came from. */
	private record TableRef(IDataTableManager getManager, IDataTable original, IDataTable table,
			@Nullable MemberRef member) implements IDataTableRef {

		/**
		 * The name comes from the current table's metadata, which filtering copies from the opened
		 * table.
		 */
		@Override
		public @Nullable String getName() {
			return table.getMetaData().getName();
		}

		@Override
		public DataTableMeta getMetaData() {
			return table.getMetaData();
		}

		@Override
		public @Nullable String getUri() {
			URI uri = table.getMetaData().getTableURI();
			return uri == null ? null : uri.toString();
		}
	}

	/** An open library and the report attached to it. */
	@Getter
	@AllArgsConstructor
	private static class LibraryRef implements IDataTableLibraryRef {
		private final IDataTableManager manager;
		private final IDataTableLibrary library;
		/**
		 * It is volatile so that a report attached on one thread is seen by reportMember and
		 * getReportAsTable on another.
		 */
		@Setter
		private volatile @Nullable ValidationReport report;

		@Override
		public String getName() {
			return library.getName();
		}

		@Override
		public @Nullable String getLabel() {
			return library.getLabel();
		}

		@Override
		public MetaTable getMetaData() {
			return new MetaTable(getName(), getLabel());
		}

		@Override
		public String getUri() {
			return library.getUri().toString();
		}
	}

	/**
	 * The ref holds the concrete manager because containsFindings needs hasFinding.
	 */
	private record MemberRef(LocalDataTableManager getManager, LibraryRef library, ILibraryMember member)
			implements ILibraryMemberRef {

		@Override
		public String getName() {
			return member.getName();
		}

		@Override
		public MetaTable getMetaData() {
			return new MetaTable(getName(), getLabel());
		}

		@Override
		public @Nullable String getLabel() {
			return member.getLabel();
		}

		@Override
		public String getUri() {
			return member.getUri().toString();
		}

		@Override
		public boolean containsFindings() {
			return getManager.hasFinding(this);
		}
	}

	private record CatalogRef(IDataTableManager getManager, LibraryRef library, IFormatCatalog catalog)
			implements IFormatCatalogRef {

		@Override
		public String getName() {
			// A catalog without its own name takes the library's name.
			return catalog.getName() != null ? catalog.getName() : library.getName();
		}

		@Override
		public @Nullable String getUri() {
			return catalog.getUri() == null ? null : catalog.getUri().toString();
		}
	}

	private record FormatRef(IDataTableManager getManager, IDataFormat format) implements IFormatRef {

		@Override
		public String getName() {
			return format.getName();
		}

		@Override
		public @Nullable String getLabel() {
			return format instanceof ValueFormat vf ? vf.getLabel() : null;
		}

		@Override
		public boolean isRealMapping() {
			return format instanceof ValueFormat vf && vf.isRealMapping();
		}

		@Override
		public int getMappingsCount() {
			// Only a value format has mappings; any other format counts 0.
			return format instanceof ValueFormat vf ? vf.getValueMap().size() : 0;
		}

		@Override
		public boolean isCategorical() {
			return format.isCategorical();
		}
	}

	@Override
	public String getType() {
		return "local";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	// ##### Tables ###############################################

	@Override
	public List<FileInfo> getSupportedDataTableInfos() {
		return tableProviders.getSupportedFileInfos();
	}

	@Override
	public boolean isSupportedAsTable(@NonNull URI aUri, @Nullable FileInfo aFileInfo) {
		// The file is not opened; a provider that matches by file info or extension is enough.
		return tableProviders.getProvider(aUri, aFileInfo) != null;
	}

	@Override
	public List<Property> getProviderProperties(@NonNull URI aUri, @Nullable FileInfo aFileInfo) {
		// No provider here has properties of its own, so only the global ones are offered.
		return GlobalProperties.withGlobals(List.of());
	}

	@Override
	public IDataTableRef getDataTableRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo,
			@Nullable Map<Property, String> aProperties, @Nullable ILoadingProgressListener aProgressListener) throws IOException {
		// The properties are not used by this manager.
		return openTable(aUri, aFileInfo, aProgressListener, null);
	}

	private IDataTableRef openTable(URI aUri, @Nullable FileInfo aFileInfo, @Nullable ILoadingProgressListener aListener,
			@Nullable MemberRef aMember) throws IOException {
		IDataTable table = provide(tableProviders, aUri, aFileInfo, aListener);
		// On opening, the opened table and the current rows are the same object. Later filters
		// always start from the first of the two.
		return new TableRef(this, table, table, aMember);
	}

	/** Provide the object at the URI through the first provider for it, telling the listener. */
	private static <V> V provide(GenericProviderFactory<?, ? extends IGenericProvider<V>, V> aProviders, URI aUri,
			@Nullable FileInfo aFileInfo, @Nullable ILoadingProgressListener aListener) throws IOException {
		// STARTED is fired before the provider lookup, so a file that no provider takes still gets
		// STARTED and then FAILED.
		notify(aListener, LoadingProgressEvent.EventType.LOADING_STARTED, null);
		try {
			IGenericProvider<V> provider = aProviders.getProvider(aUri, aFileInfo);
			V res = provider == null ? null : provider.provide(aUri, aFileInfo);
			if (res == null) {
				// This covers both no matching provider and a provider that returns null. The
				// catch below then fires LOADING_FAILED.
				throw new IOException("No provider can open " + aUri);
			}
			// Only tables carry row and column counts in the DONE event; libraries and reports
			// report zeros.
			notify(aListener, LoadingProgressEvent.EventType.LOADING_DONE, res instanceof IDataTable t ? t.getMetaData() : null);
			return res;
		} catch (IOException | RuntimeException ex) {
			notify(aListener, LoadingProgressEvent.EventType.LOADING_FAILED, null);
			throw ex;
		}
	}

	private static void notify(@Nullable ILoadingProgressListener aListener, LoadingProgressEvent.EventType aType,
			@Nullable DataTableMeta aMeta) {
		if (aListener != null) {
			// Without metadata, both counts in the event are 0.
			long rows = aMeta == null ? 0 : aMeta.getRowCount();
			int cols = aMeta == null ? 0 : aMeta.getColumnCount();
			aListener.progressUpdate(new LoadingProgressEvent(aType, rows, rows, cols, cols));
		}
	}

	@Override
	public DataTableMeta provideMetaData(@NonNull URI aUri, @Nullable FileInfo aFileInfo, Map<Property, String> aProperties)
			throws IOException {
		// The whole table is opened just to read its metadata.
		return getDataTableRef(aUri, aFileInfo, aProperties, null).getMetaData();
	}

	@Override
	public IDataTable getDataTable(@NonNull IDataTableRef aTable) {
		return ((TableRef) aTable).table();
	}

	@Override
	public DataTableMeta getMetaData(@NonNull IDataTableRef aTable) {
		return aTable.getMetaData();
	}

	@Override
	public IDataTablePage getRecords(@NonNull IDataTableRef aRef, long aFirstRecord, int aCount, @NonNull int... aColumns)
			throws IOException, IndexOutOfBoundsException {
		IDataTable table = getDataTable(aRef);
		DataTableMeta meta = table.getMetaData();
		IDataFormat[] formats = new IDataFormat[aColumns.length];
		for (int i = 0; i < aColumns.length; i++) {
			// All column indexes are checked before any row is read, so a bad index fails fast.
			if (aColumns[i] < 0 || aColumns[i] >= meta.getColumnCount()) {
				throw new IndexOutOfBoundsException("Column " + aColumns[i] + " is not in table " + meta.getName());
			}
			FormatRef format = (FormatRef) getFormat(aRef, aColumns[i]);
			// A column with no catalog format is shown with ToStringFormat.
			formats[i] = format == null ? ToStringFormat.INSTANCE : format.format();
		}
		// A negative first record becomes 0 and a negative count becomes 0. The end is capped at
		// the row count: with 100 rows, first 95 and count 10, rows 95 to 99 are returned. A start
		// past the end gives an empty page.
		long first = Math.max(aFirstRecord, 0);
		List<IDataTableRow> rows = new ArrayList<>();
		for (long r = first; r < Math.min(meta.getRowCount(), first + Math.max(aCount, 0)); r++) {
			rows.add(table.getRow(r));
		}
		// The column array is cloned, so later changes to the caller's array do not reach the
		// page.
		return new LocalDataTablePage(first, rows, aColumns.clone(), formats);
	}

	@Override
	public long getDisplayRowIndex(@NonNull IDataTableRef aTable, long aRowIndex) {
		IDataTable table = getDataTable(aTable);
		// This is a linear scan for the first row whose real index matches. It returns -1 when the
		// row was filtered out.
		for (long r = 0; r < table.getMetaData().getRowCount(); r++) {
			if (table.getRow(r).getIndex() == aRowIndex) {
				return r;
			}
		}
		return -1;
	}

	@Override
	public IDataTableRef updateDataTable(@NonNull IDataTableRef aTable, @Nullable ICondition aCondition,
			@Nullable DataTableOrder aOrder) {
		TableRef ref = (TableRef) aTable;
		// The filter starts from the opened table, not the ref's current rows. Filtering an
		// already filtered ref therefore replaces the earlier filter instead of adding to it.
		DataTableMeta meta = ref.original().getMetaData();
		ConditionSupport support = new ConditionSupport(meta);
		List<IDataTableRow> rows = new ArrayList<>();
		for (long r = 0; r < meta.getRowCount(); r++) {
			IDataTableRow row = ref.original().getRow(r);
			// A null condition keeps every row.
			if (aCondition == null || support.applies(aCondition, row)) {
				// The kept rows are the opened table's own row objects, not copies.
				rows.add(row);
			}
		}
		sort(rows, meta, aOrder);
		// The new metadata copies the opened table's and changes only the row count and the
		// condition.
		DataTableMeta filtered = meta.toBuilder().rowCount(rows.size()).condition(aCondition).build();
		return new TableRef(this, ref.original(), new MemoryDataTable(filtered, rows), ref.member());
	}

	private static void sort(List<? extends IDataTableRow> aRows, DataTableMeta aMeta, @Nullable DataTableOrder aOrder) {
		// When the order is not a real order, rows keep their source order.
		if (!DataTableOrder.isRealOrder(aOrder)) {
			return;
		}
		// The chain starts from an always-equal comparator, so the first order becomes the first
		// key. List.sort is stable, so ties keep their earlier order.
		Comparator<IDataTableRow> comparator = (a, b) -> 0;
		for (DataTableColumnOrder o : aOrder.getOrders()) {
			// An unknown column name throws NoSuchElementException here, when findFirst evaluates
			// the stream.
			Comparator<IDataTableRow> c = new DataTableRowComparator(aMeta.getColumns(o.getColumn()).findFirst().orElseThrow());
			// Only this key is reversed, so AGE descending then ID ascending sorts each key its
			// own way.
			comparator = comparator.thenComparing(o.getDirection() == OrderDirection.DESCENDING ? c.reversed() : c);
		}
		aRows.sort(comparator);
	}

	@Override
	public IDataTableRef frequencyTable(@NonNull IDataTableRef aTable, String @Nullable [] aByColumns,
			@NonNull String... aFreqColumns) throws NoSuchElementException {
		TableRef ref = (TableRef) aTable;
		DataTableMeta meta = ref.getMetaData();
		// A null by list gives one group with an empty key, covering all rows.
		List<DataTableColumnMeta> by = meta.getColumns(aByColumns == null ? new String[0] : aByColumns).toList();
		// An unknown name in either list throws NoSuchElementException before any row is read.
		List<DataTableColumnMeta> freq = meta.getColumns(aFreqColumns).toList();
		// by-group values -> frequency values -> count
		Map<List<Object>, Map<List<Object>, Long>> groups = new LinkedHashMap<>();
		for (long r = 0; r < meta.getRowCount(); r++) {
			IDataTableRow row = ref.table().getRow(r);
			// The counts use the ref's current rows, so a filtered table counts only its kept
			// rows. Nulls have become MIS_UNKNOWN, so all null cells count as one value.
			groups.computeIfAbsent(values(row, by), k -> new LinkedHashMap<>()).merge(values(row, freq), 1L, Long::sum);
		}
		List<DataTableColumnMeta> columns = new ArrayList<>();
		// Columns are renumbered from 0, by columns first and then frequency columns, followed by
		// count and percent.
		Stream.concat(by.stream(), freq.stream())
				.forEach(c -> columns.add(new DataTableColumnMeta(c.getName(), columns.size(), c.getType())));
		columns.add(new DataTableColumnMeta(COLUMN_NAME_COUNT, columns.size(), DataValueType.LONG));
		columns.add(new DataTableColumnMeta(COLUMN_NAME_PERCENT, columns.size(), DataValueType.DOUBLE));
		DataTableMeta freqMeta = DataTableMeta.builder().name(meta.getName()).columns(columns)
				.columnNameCaseSensitive(meta.isColumnNameCaseSensitive()).build();
		List<MemoryDataTableRow> rows = new ArrayList<>();
		groups.forEach((group, counts) -> {
			// The total is counted within each by group, so the percentages add up to 100 per
			// group.
			long total = counts.values().stream().mapToLong(Long::longValue).sum();
			counts.forEach((value, count) -> {
				List<Object> cells = new ArrayList<>(group);
				cells.addAll(value);
				cells.add(count);
				// Starting with 100.0 makes the division floating point. For example, counts 2 and
				// 1 of a total of 3 give 66.67 and 33.33.
				cells.add(100.0 * count / total);
				rows.add(new MemoryDataTableRow(freqMeta, rows.size(), cells.toArray()));
			});
		});
		DataTableOrder.DataTableOrderBuilder order = DataTableOrder.builder();
		// Rows are sorted ascending on every by and frequency column, in that order.
		IntStream.range(0, by.size() + freq.size()).forEach(i -> order.addOrder(columns.get(i).getName(), OrderDirection.ASCENDING));
		sort(rows, freqMeta, order.build());
		DataTableMeta tableMeta = freqMeta.toBuilder().rowCount(rows.size()).build();
		// The rows are rebuilt so that each index matches its sorted position and points to the
		// metadata with the final row count.
		IDataTable table = new MemoryDataTable(tableMeta, IntStream.range(0, rows.size())
				.mapToObj(i -> new MemoryDataTableRow(tableMeta, i, rows.get(i).values())).toList());
		// The frequency table is also its own opened table, so filters on this ref start from the
		// frequency rows.
		return new TableRef(this, table, table, ref.member());
	}

	private static List<Object> values(IDataTableRow aRow, List<DataTableColumnMeta> aColumns) {
		return aColumns.stream().map(c -> {
			Object v = aRow.getValue(c.getIndex());
			// Null becomes MIS_UNKNOWN so that missing values group together as one key.
			return v == null ? MissingValue.MIS_UNKNOWN : v;
		}).toList();
	}

	// ##### Export ###############################################

	@Override
	public List<FileInfo> getSupportedExportFormats() {
		// The suppliers are loaded again on each call, and formats shared by several suppliers
		// appear once.
		return ServiceLoader.load(IExporterSupplier.class).stream()
				.flatMap(s -> s.get().getSupportedExportFormats().stream()).distinct().toList();
	}

	@Override
	public List<Property> getExportProperties(String aFormat, @Nullable FileInfo aFileInfo) {
		// A bare format such as csv becomes .csv, so the suppliers can treat it like a file name.
		IDataTableExporter exporter = exporter(aFormat.indexOf('.') < 0 ? "." + aFormat : aFormat, aFileInfo);
		return exporter == null ? List.of() : exporter.getExportProperties(aFileInfo);
	}

	private static @Nullable IDataTableExporter exporter(String aFileName, @Nullable FileInfo aFileInfo) {
		for (IExporterSupplier supplier : ServiceLoader.load(IExporterSupplier.class)) {
			// The first supplier that accepts the name supplies the exporter.
			if (supplier.canProvideExporterFor(aFileName, aFileInfo)) {
				return supplier.getDataTableExporter(aFileName, aFileInfo);
			}
		}
		return null;
	}

	@Override
	public void exportDataTable(@NonNull IDataTableRef aTable, @Nullable FileInfo aFileInfo, Map<Property, String> aProperties,
			Path aPath, @Nullable IExportProgressListener aListener, int... aColumns) throws IOException {
		String fileName = aPath.getFileName().toString();
		IDataTableExporter exporter = exporter(fileName, aFileInfo);
		if (exporter == null) {
			throw new IOException("No exporter for " + fileName);
		}
		// Without file info, the first export format whose extension matches the file name is
		// used. When none matches, orElseThrow throws NoSuchElementException.
		FileInfo info = aFileInfo != null ? aFileInfo : getSupportedExportFormats().stream()
				.filter(fi -> CDT.getAfterLast(fileName, '.').equalsIgnoreCase(fi.getFileExtension())).findFirst().orElseThrow();
		exporter.setExportProgressListener(aListener);
		// The ref's current rows are exported, so the file keeps the filter and the order.
		exporter.export(getDataTable(aTable), info, aProperties, aPath, aColumns);
	}

	// ##### Libraries ###############################################

	@Override
	public List<FileInfo> getSupportedDataLibraryInfos() {
		return libraryProviders.getSupportedFileInfos();
	}

	@Override
	public boolean isSupportedAsLibrary(@NonNull URI aUri, @Nullable FileInfo aFileInfo) {
		return libraryProviders.getProvider(aUri, aFileInfo) != null;
	}

	@Override
	public List<Property> getLibraryProviderProperties(@NonNull URI aUri, @Nullable FileInfo aFileInfo) {
		return GlobalProperties.withGlobals(List.of());
	}

	@Override
	public IDataTableLibraryRef getLibraryRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo,
			@Nullable Map<Property, String> aProperties, @Nullable ILoadingProgressListener aProgressListener) throws IOException {
		// The library is opened with progress events and tracked as open, with no report attached
		// yet.
		LibraryRef ref = new LibraryRef(this, provide(libraryProviders, aUri, aFileInfo, aProgressListener), null);
		openLibraries.add(ref);
		return ref;
	}

	@Override
	public IDataTableLibraryRef getLibraryRef(@NonNull ILibraryMemberRef aMember) {
		return ((MemberRef) aMember).library();
	}

	@Override
	public void releaseLibraryRef(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
		// Only a library tracked here is closed, so releasing it twice closes it once.
		if (openLibraries.remove(aLibrary)) {
			((LibraryRef) aLibrary).getLibrary().close();
		}
	}

	@Override
	public Stream<? extends IDataTableLibraryRef> getOpenLibraries() {
		return openLibraries.stream();
	}

	@Override
	public Stream<? extends ILibraryMemberRef> getLibraryMembers(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
		LibraryRef lib = (LibraryRef) aLibrary;
		// Each call makes new member refs. Since they are records, refs with equal parts compare
		// equal.
		return lib.getLibrary().getMembers().stream().map(m -> new MemberRef(this, lib, m));
	}

	@Override
	public Stream<? extends DataTableColumnMeta> getColumns(@NonNull ILibraryMemberRef aMember) throws IOException {
		// The member's table is opened just to list its columns.
		DataTableMeta meta = provideMetaData(aMember, null);
		return IntStream.range(0, meta.getColumnCount()).mapToObj(meta::getColumn);
	}

	@Override
	public @Nullable FileInfo getFileInfo(@NonNull ILibraryMemberRef aMember) {
		return ((MemberRef) aMember).member().getFileInfo();
	}

	@Override
	public IDataTableRef getDataTableRef(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo,
			@Nullable Map<Property, String> aProperties, @Nullable ILoadingProgressListener aProgressListener) throws IOException {
		MemberRef member = (MemberRef) aMember;
		// The member's own file info is used when none is given. The ref remembers the member, so
		// getFormat can reach the library's catalog.
		return openTable(member.member().getUri(), aFileInfo != null ? aFileInfo : getFileInfo(member), aProgressListener, member);
	}

	@Override
	public DataTableMeta provideMetaData(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo,
			Map<Property, String> aProperties) throws IOException {
		return getDataTableRef(aMember, aFileInfo, aProperties, null).getMetaData();
	}

	@Override
	public List<Property> getProviderProperties(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo) {
		return getProviderProperties(((MemberRef) aMember).member().getUri(), aFileInfo);
	}

	// ##### Reports ###############################################

	/** The validated metadata comes from the validation engine, which runs elsewhere. */
	@Override
	public void attachMetadata(@NonNull IDataTableLibraryRef aLibrary, @NonNull URI aUri,
			@Nullable ILoadingProgressListener aProgressListener) {
		throw new UnsupportedOperationException("attachMetadata not supported by this manager \u2014 the validated metadata comes from the validation engine.");
	}

	@Override
	public void attachReport(@NonNull IDataTableLibraryRef aLibrary, @NonNull URI aUri,
			@Nullable ILoadingProgressListener aProgressListener) throws IOException {
		((LibraryRef) aLibrary).setReport(provide(ValidationReportProviderFactory.getFactory(), aUri, null, aProgressListener));
	}

	private static @Nullable ValidationReportMember reportMember(ILibraryMemberRef aMember) {
		ValidationReport report = ((MemberRef) aMember).library().getReport();
		// Without an attached report, or without an entry of this member's name, there are no
		// findings.
		return report == null ? null : report.getMember(aMember.getName());
	}

	@Override
	public boolean hasFinding(@NonNull ILibraryMemberRef aMember) {
		ValidationReportMember member = reportMember(aMember);
		return member != null && member.containsFindings();
	}

	@Override
	public @Nullable MemberFindingReport getFindings(@NonNull ILibraryMemberRef aMember) {
		ValidationReportMember member = reportMember(aMember);
		return member == null ? null : new MemberFindingReport(member);
	}

	@Override
	public IDataTableRef getReportAsTable(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
		LibraryRef lib = (LibraryRef) aLibrary;
		ValidationReport report = lib.getReport();
		// Without an attached report there is nothing to show, so this fails instead of returning
		// an empty table.
		if (report == null) {
			throw new IOException("No validation report attached to library " + lib.getName());
		}
		String[] names = {ReportTableSchema.COL_DOMAIN, ReportTableSchema.COL_FILE_NAME, ReportTableSchema.COL_SOURCE,
				ReportTableSchema.COL_RULE_ID, ReportTableSchema.COL_SEVERITY, ReportTableSchema.COL_KIND,
				ReportTableSchema.COL_RULE_TYPE, ReportTableSchema.COL_SCOPE, ReportTableSchema.COL_EXECUTABILITY,
				ReportTableSchema.COL_MESSAGE, ReportTableSchema.COL_ROW_INDEX, ReportTableSchema.COL_LOCATION_VARIABLES,
				ReportTableSchema.COL_VARIABLES, ReportTableSchema.COL_VALUES, ReportTableSchema.COL_FINDING_ID};
		List<DataTableColumnMeta> columns = new ArrayList<>();
		for (String name : names) {
			// FINDING_ID is the only LONG column; all others are STRING.
			columns.add(new DataTableColumnMeta(name, columns.size(),
					name.equals(ReportTableSchema.COL_FINDING_ID) ? DataValueType.LONG : DataValueType.STRING));
		}
		DataTableMeta meta = DataTableMeta.builder().name(lib.getName() + " report").columns(columns).build();
		Map<String, ILibraryMember> members = new LinkedHashMap<>();
		// Keys are upper-cased so report member names match regardless of case. If two names
		// differ only by case, the later member wins.
		lib.getLibrary().getMembers().forEach(m -> members.put(m.getName().toUpperCase(Locale.ROOT), m));
		List<MemoryDataTableRow> rows = new ArrayList<>();
		for (ValidationReportMember rm : report.getMembers()) {
			// A report member with no library member gets null file name and source cells.
			ILibraryMember member = members.get(rm.getName().toUpperCase(Locale.ROOT));
			for (ValidationFinding f : rm.getFindings()) {
				FindingScope scope = f.getEffectiveScope();
				// Both the row index and the finding id are read before the row is added, so the
				// first finding gets id 0.
				rows.add(new MemoryDataTableRow(meta, rows.size(), new Object[] {rm.getName(),
						member == null ? null : Path.of(member.getUri()).getFileName().toString(),
						member == null || member.getFileInfo() == null ? null : member.getFileInfo().description(),
						f.getRuleId(), f.getSeverity(), f.getKind(), f.getRuleType() == null ? null : f.getRuleType().getJsonValue(),
						scope.name(), f.getExecutability(), f.getMessage(), join(Arrays.stream(f.getRowIndexes()).boxed().toList()),
						join(f.getLocation().getVariableNames()), join(f.getVariables()), join(f.getValues()), (long) rows.size()}));
			}
		}
		IDataTable table = new MemoryDataTable(meta.toBuilder().rowCount(rows.size()).build(), rows);
		return new TableRef(this, table, table, null);
	}

	private static String join(List<?> aValues) {
		// String.valueOf turns a null element into "null", and an empty list gives "".
		return String.join(", ", aValues.stream().map(String::valueOf).toList());
	}

	// ##### Formats ###############################################

	@Override
	public @Nullable IFormatCatalogRef getFormatCatalog(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
		LibraryRef lib = (LibraryRef) aLibrary;
		IFormatCatalog catalog = lib.getLibrary().getFormatCatalog();
		// A library without a format catalog gives null.
		return catalog == null ? null : new CatalogRef(this, lib, catalog);
	}

	@Override
	public Stream<IFormatRef> getFormats(@NonNull IFormatCatalogRef aCatalog) {
		return ((CatalogRef) aCatalog).catalog().getFormats().stream().map(f -> new FormatRef(this, f));
	}

	@Override
	public @Nullable IFormatRef getFormat(@NonNull IFormatCatalogRef aCatalog, @NonNull String aFormatKey, DataValueType aValueType) {
		// A FormatCatalog tries the character name $NAME before NAME when the value type is
		// STRING.
		IDataFormat format = ((CatalogRef) aCatalog).catalog().getFormatFor(aFormatKey, aValueType);
		return format == null ? null : new FormatRef(this, format);
	}

	@Override
	public Stream<IFormatRef> getFormats(@NonNull IDataTableRef aTable) throws IOException {
		List<IFormatRef> formats = new ArrayList<>();
		// Columns without a format are skipped, so positions in the stream do not match column
		// indexes.
		for (int i = 0; i < aTable.getMetaData().getColumnCount(); i++) {
			IFormatRef format = getFormat(aTable, i);
			if (format != null) {
				formats.add(format);
			}
		}
		return formats.stream();
	}

	/** The format of the column of the name, see {@link #getFormat(IDataTableRef, int)}. */
	@Override
	public @Nullable IFormatRef getFormat(@NonNull IDataTableRef aTable, @NonNull String aFormatKey) throws IOException {
		// An unknown column name gives null rather than an error.
		int idx = aTable.getMetaData().getColumnIndex(aFormatKey);
		return idx < 0 ? null : getFormat(aTable, idx);
	}

	/** The format of the column: found by the column's name in the catalog of the table's library. */
	@Override
	public @Nullable IFormatRef getFormat(@NonNull IDataTableRef aTable, int aIndex) throws IOException {
		MemberRef member = ((TableRef) aTable).member();
		// A table not opened from a library member, such as one opened by URI or a report view,
		// has no catalog and so gets no formats.
		IFormatCatalog catalog = member == null ? null : member.library().getLibrary().getFormatCatalog();
		DataTableColumnMeta column = aTable.getMetaData().getColumn(aIndex);
		// The lookup uses the column's name and type. For example, a STRING column SEX finds a
		// format named $SEX before one named SEX.
		IDataFormat format = catalog == null ? null : catalog.getFormatFor(column.getName(), column.getType());
		return format == null ? null : new FormatRef(this, format);
	}

	@Override
	public Stream<String> getFormatKeys(@NonNull IFormatRef aFormat) {
		// Only a value format has keys; any other format gives an empty stream.
		return ((FormatRef) aFormat).format() instanceof ValueFormat vf ? vf.getValues() : Stream.empty();
	}

	/** A table of the format's values (START) and labels (LABEL). */
	@Override
	public IDataTableRef getDataTableRef(@NonNull IFormatRef aFormat) {
		DataTableMeta meta = DataTableMeta.builder().name(aFormat.getName()).columns(List.of(
				new DataTableColumnMeta("START", 0, DataValueType.STRING), new DataTableColumnMeta("LABEL", 1, DataValueType.STRING)))
				.build();
		List<MemoryDataTableRow> rows = new ArrayList<>();
		if (((FormatRef) aFormat).format() instanceof ValueFormat vf) {
			// There is one row per entry, in the order the value format gives its entries.
			vf.getEntries().forEach(e -> rows.add(new MemoryDataTableRow(meta, rows.size(), new Object[] {e.getKey(), e.getValue()})));
		}
		IDataTable table = new MemoryDataTable(meta.toBuilder().rowCount(rows.size()).build(), rows);
		// The format table has no member, so its own columns get no catalog formats.
		return new TableRef(this, table, table, null);
	}
}
