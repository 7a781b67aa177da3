package net.ralsania.datatable.manager;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.NonNull;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.condition.ConditionTrue;
import net.ralsania.datatable.condition.ICondition;
import net.ralsania.datatable.dictionary.DictionaryType;
import net.ralsania.datatable.dictionary.InstallOutcome;
import net.ralsania.datatable.dictionary.InstallRequest;
import net.ralsania.datatable.dictionary.Options;
import net.ralsania.datatable.edit.EditLayer;
import net.ralsania.datatable.expand.ExpandOptions;
import net.ralsania.datatable.exporter.IExportProgressListener;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.LabeledOption;
import net.ralsania.datatable.io.Property;
import net.ralsania.datatable.metadata.IMetadataLibrary;
import net.ralsania.datatable.metadatacache.SeedOutcome;
import net.ralsania.datatable.metadatacache.SeedRequest;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.provider.ILoadingProgressListener;
import net.ralsania.datatable.report.MemberFindingReport;
import net.ralsania.datatable.report.ValidationReport;
import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * The IDataTableManager interface will be implemented by all data providers supporting reading data tables plus meta data.
 */
public interface IDataTableManager {

    public static final DataTableOrder NO_ORDER = DataTableOrder.NO_ORDER;
    public static final ICondition NO_CONDITION = ConditionTrue.TRUE;
    public static final String COLUMN_NAME_COLUMN = "Column";
    public static final String COLUMN_NAME_COUNT = "Count";
    public static final String COLUMN_NAME_PERCENT = "Percent";

    public String getType();

    public String getVersion();

    public List<FileInfo> getSupportedDataTableInfos();

    public List<FileInfo> getSupportedDataLibraryInfos();

    public boolean isSupportedAsTable(@NonNull URI aUri, @Nullable FileInfo aFileInfo);

    public boolean isSupportedAsLibrary(@NonNull URI aUri, @Nullable FileInfo aFileInfo);

    /**
     * The overload chain ends in the four-argument form. The shortcuts pass an empty map, but
     * implementations must still accept null, as the parameter allows.
     */
    public default IDataTableRef getDataTableRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo,
        @Nullable ILoadingProgressListener aProgressListener) throws IOException {
        return getDataTableRef(aUri, aFileInfo, Collections.emptyMap(), aProgressListener);
    }

    public IDataTableRef getDataTableRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo,
        @Nullable Map<Property, String> aProperties, @Nullable ILoadingProgressListener aProgressListener) throws IOException;

    /**
     * Same chain as for URIs, for a member of an already opened library.
     */
    public default IDataTableRef getDataTableRef(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo,
        @Nullable ILoadingProgressListener aProgressListener) throws IOException {
        return getDataTableRef(aMember, aFileInfo, Collections.emptyMap(), aProgressListener);
    }

    public IDataTableRef getDataTableRef(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo,
        @Nullable Map<Property, String> aProperties, @Nullable ILoadingProgressListener aProgressListener) throws IOException;

    /**
     * The null argument selects the listener overload, which adds an empty property map. The
     * result is a load with no progress reporting and no properties.
     */
    public default IDataTableRef getDataTableRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo) throws IOException {
        return getDataTableRef(aUri, aFileInfo, null);
    }

    public default IDataTableRef getDataTableRef(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo) throws IOException {
        return getDataTableRef(aMember, aFileInfo, null);
    }

    /**
     * Without properties the metadata is read with an empty map. Unlike getDataTableRef, the full
     * form's map is not marked nullable, so callers should pass an empty map rather than null.
     */
    public default DataTableMeta provideMetaData(@NonNull URI aUri, @Nullable FileInfo aFileInfo) throws IOException {
        return provideMetaData(aUri, aFileInfo, Collections.emptyMap());
    }

    public DataTableMeta provideMetaData(@NonNull URI aUri, @Nullable FileInfo aFileInfo, Map<Property, String> aProperties)
            throws IOException;

    public default DataTableMeta provideMetaData(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo) throws IOException {
        return provideMetaData(aMember, aFileInfo, Collections.emptyMap());
    }

    public DataTableMeta provideMetaData(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo, Map<Property, String> aProperties)
            throws IOException;

    public List<Property> getProviderProperties(@NonNull URI aUri, @Nullable FileInfo aFileInfo);

    public List<Property> getProviderProperties(@NonNull ILibraryMemberRef aMember, @Nullable FileInfo aFileInfo);

    public List<FileInfo> getSupportedExportFormats();

    public List<Property> getExportProperties(String aFormat, @Nullable FileInfo aFileInfo);

    public void exportDataTable(@NonNull IDataTableRef aTable, @Nullable FileInfo aFileInfo,
        Map<Property, String> aProperties, Path aPath, @Nullable IExportProgressListener aListener, int... aColumns)
            throws IOException;
    
    /**
     * Overload that adds table expansion. Only a null aExpandOptions is handled here: it delegates
     * to the plain export with every other argument unchanged, including the column indices.
     */
    public default void exportDataTable(@NonNull IDataTableRef aTable, @Nullable FileInfo aFileInfo,
            Map<Property, String> aProperties, Path aPath, @Nullable IExportProgressListener aListener, 
            @Nullable ExpandOptions aExpandOptions, int... aColumns) throws IOException {
           if(aExpandOptions == null) {
               exportDataTable(aTable, aFileInfo, aProperties, aPath, aListener, aColumns);
           } else {
               // A non-null aExpandOptions always fails in the default and nothing is exported, so
               // a manager that supports expansion must override this overload, not only the plain
               // export.
               throw new UnsupportedOperationException("Table expansion not supported by this manager");
           }
    } 

    @Nullable
    public IFormatRef getFormat(@NonNull IDataTableRef aTable, @NonNull String aFormatKey) throws IOException;

    @Nullable
    public IFormatRef getFormat(@NonNull IDataTableRef aTable, int aIndex) throws IOException;

    public Stream<IFormatRef> getFormats(@NonNull IDataTableRef aTable) throws IOException;

    public Stream<String> getFormatKeys(@NonNull IFormatRef aFormat) throws IOException;

    @Nullable
    public FileInfo getFileInfo(@NonNull ILibraryMemberRef aMember) throws IOException;

    public IDataTable getDataTable(@NonNull IDataTableRef aTable) throws IOException;

    public DataTableMeta getMetaData(@NonNull IDataTableRef aTable) throws IOException;

    /**
     * Convenience form that returns every column. The column list comes from the metadata held by
     * the reference itself, not from getMetaData(IDataTableRef), so the indices reflect what aRef
     * reports.
     */
    public default IDataTablePage getRecords(@NonNull IDataTableRef aRef, long aFirstRecord, int aCount)
            throws IOException {
        DataTableMeta meta = aRef.getMetaData();
        // The range end is exclusive: a table with 3 columns yields {0, 1, 2}, and a table with no
        // columns yields an empty array, which is still passed on.
        int[] cols = IntStream.range(0, meta.getColumnCount()).toArray();
        return getRecords(aRef, aFirstRecord, aCount, cols);
    }

    /**
     * Index form used by both convenience overloads. aColumns holds zero-based column indices, and
     * an index outside the table is reported as IndexOutOfBoundsException per the throws clause.
     */
    public IDataTablePage getRecords(@NonNull IDataTableRef aRef, long aFirstRecord, int aCount, @NonNull int... aColumns)
            throws IOException, IndexOutOfBoundsException;

    /**
     * Name-based form. Each name is resolved to its column index through the reference's metadata,
     * so lookup rules for names are those of DataTableMeta.getColumns, not of the manager.
     */
    public default IDataTablePage getRecords(@NonNull IDataTableRef aRef, long aFirstRecord, int aCount, @NonNull String... aColumns)
            throws IOException, NoSuchElementException, NullPointerException {
        // Resolution finishes before any records are requested, so a name that fails to resolve
        // stops the call before the manager reads data.
        int[] cols = aRef.getMetaData().getColumns(aColumns).mapToInt(DataTableColumnMeta::getIndex).toArray();
        return getRecords(aRef, aFirstRecord, aCount, cols);
    }

    public long getDisplayRowIndex(@NonNull IDataTableRef aTable, long aRowIndex) throws IOException;

    public IDataTableRef getDataTableRef(@NonNull IFormatRef aFormat) throws IOException;

    /*
     * The following methods are for Library
     */
    public List<Property> getLibraryProviderProperties(@NonNull URI aUri, @Nullable FileInfo aFileInfo);

    /**
     * Library counterpart of the table overload chain: missing properties become an empty map.
     */
    public default IDataTableLibraryRef getLibraryRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo,
        @Nullable ILoadingProgressListener aProgressListener) throws IOException {
        return getLibraryRef(aUri, aFileInfo, Collections.emptyMap(), aProgressListener);
    }

    public IDataTableLibraryRef getLibraryRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo,
        @Nullable Map<Property, String> aProperties, @Nullable ILoadingProgressListener aProgressListener) throws IOException;

    /**
     * The null selects the listener overload, so this opens the library with no progress reporting
     * and an empty property map.
     */
    public default IDataTableLibraryRef getLibraryRef(@NonNull URI aUri, @Nullable FileInfo aFileInfo)
            throws IOException {
        return getLibraryRef(aUri, aFileInfo, null);
    }

    public IDataTableLibraryRef getLibraryRef(@NonNull ILibraryMemberRef aMember) throws IOException;

    public void releaseLibraryRef(@NonNull IDataTableLibraryRef aLibrary) throws IOException;

    public Stream<? extends IDataTableLibraryRef> getOpenLibraries();

    /**
     * Whether {@link #renameLibrary} is supported. Default {@code false}.
     */
    public default boolean isLibraryRenameSupported() {
        // Keep this consistent with renameLibrary. A manager that overrides one of the two should
        // override the other, or the check and the call disagree.
        return false;
    }

    /**
     * Rename an open library.
     *
     * @throws UnsupportedOperationException if this manager does not support renaming libraries
     */
    public default void renameLibrary(@NonNull IDataTableLibraryRef aLibrary, @NonNull String aNewName,
            @Nullable String aNewLabel) throws IOException {
        throw new UnsupportedOperationException("Library rename not supported by this manager");
    }

    /**
     * Keep the given library in memory.
     *
     * @throws UnsupportedOperationException if this manager does not support locking libraries in memory
     */
    public default void lockLibraryInMemory(@NonNull IDataTableLibraryRef aLibrary,
            @Nullable ILoadingProgressListener aProgressListener) throws IOException {
        throw new UnsupportedOperationException("lockLibraryInMemory not supported by this manager");
    }

    /**
     * Release a library locked by {@link #lockLibraryInMemory}.
     *
     * @throws UnsupportedOperationException if this manager does not support locking libraries in memory
     */
    public default void unlockLibraryInMemory(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
        throw new UnsupportedOperationException("unlockLibraryInMemory not supported by this manager");
    }

    /**
     * Whether the given library is locked in memory. Default {@code false}.
     */
    public default boolean isLibraryMemoryLocked(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
        // The default lock methods throw, so no library can become locked and false is always
        // accurate here. Overriding the lock pair requires overriding this as well.
        return false;
    }

    public void attachMetadata(@NonNull IDataTableLibraryRef aLibrary, @NonNull URI aUri, @Nullable ILoadingProgressListener aProgressListener) throws IOException;
    
    public void attachReport(@NonNull IDataTableLibraryRef aLibrary, @NonNull URI aUri, @Nullable ILoadingProgressListener aProgressListener) throws IOException;

    /**
     * Attach a {@link ValidationReport} directly to the given library. A manager whose engine can validate a
     * data library overrides this; the default reports the capability as unsupported.
     */
    public default void attachReport(@NonNull IDataTableLibraryRef aLibrary, @NonNull ValidationReport aReport) throws IOException {
        throw new UnsupportedOperationException("attachReport(ValidationReport) not supported by this manager");
    }

    /**
     * Optional access to the validated dataset metadata behind an open {@linkplain IDataTableLibraryRef library}.
     *
     * <p>Default: {@code null} — the library has no metadata.
     *
     * @see IMetadataLibrary
     */
    public default @Nullable IMetadataLibrary getMetadataLibrary(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
        // Callers must handle null. The default never supplies metadata, even after attachMetadata
        // has been called.
        return null;
    }

    /**
     * The properties a core check of the given library accepts, so callers can render a settings form.
     * A manager whose engine cannot run a core check declares {@link Collections#emptyList()}.
     */
    public default List<Property> getCoreCheckProperties(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
        // An empty list describes a manager without core-check support, while runCoreCheck throws
        // in that case. The option resolvers below likewise return empty lists rather than
        // failing.
        return Collections.emptyList();
    }

    /**
     * Resolve the core-check rule options offered for the given library. Empty by default.
     */
    public default List<LabeledOption> getCoreCheckRuleOptions(@NonNull IDataTableLibraryRef aLibrary,
            Map<Property, String> aCurrentValues) throws IOException {
        return Collections.emptyList();
    }

    /**
     * Resolve the core-check package options for the current selection. Empty by default.
     */
    public default List<LabeledOption> getCoreCheckPackageOptions(@NonNull IDataTableLibraryRef aLibrary,
            Map<Property, String> aCurrentValues) throws IOException {
        return Collections.emptyList();
    }

    /**
     * Resolve the core-check metadata product options for the given library. Empty by default.
     */
    public default List<LabeledOption> getCoreCheckMetadataProductOptions(@NonNull IDataTableLibraryRef aLibrary,
            Map<Property, String> aCurrentValues) throws IOException {
        return Collections.emptyList();
    }

    /**
     * Resolve the core-check table options for the current selection. Empty by default.
     *
     * @param aLibrary the open library
     * @param aCurrentValues the form's current values
     * @return the table candidates
     */
    public default List<LabeledOption> getCoreCheckTableOptions(@NonNull IDataTableLibraryRef aLibrary,
            Map<Property, String> aCurrentValues) throws IOException {
        return Collections.emptyList();
    }

    /**
     * Run a core check of the given library with the given core-check properties.
     *
     * @return the outcome
     * @throws UnsupportedOperationException when this manager cannot run a core check
     */
    public default ValidationReport runCoreCheck(@NonNull IDataTableLibraryRef aLibrary, Map<Property, String> aProperties, @Nullable ILoadingProgressListener aProgressListener) throws IOException {
        throw new UnsupportedOperationException("runCoreCheck not supported by this manager");
    }


    /**
     * Whether this manager can run the Define-XML conformance check behind {@link #runDefineCheck}.
     * Default {@code false}.
     */
    public default boolean supportsDefineCheck(@NonNull IDataTableLibraryRef aLibrary) {
        // Paired with runDefineCheck, which throws by default. Callers should consult this before
        // running the check.
        return false;
    }

    /**
     * Run the Define-XML conformance check of the given library and return its outcome.
     *
     * @return the outcome
     * @throws UnsupportedOperationException when this manager cannot run the check
     */
    public default ValidationReport runDefineCheck(@NonNull IDataTableLibraryRef aLibrary, Map<Property, String> aProperties) throws IOException {
        throw new UnsupportedOperationException("runDefineCheck not supported by this manager");
    }

    /**
     * The dictionary types this manager can install. Empty by default.
     */
    public default List<DictionaryType> getDictionaryTypes() {
        // An empty type list from this default goes with getDictionaryStore and
        // installDictionaries throwing. A manager that returns types needs to override those as
        // well.
        return Collections.emptyList();
    }

    /**
     * The directory dictionaries are installed into.
     *
     * @throws UnsupportedOperationException if this manager does not install dictionaries
     */
    public default Path getDictionaryStore() {
        throw new UnsupportedOperationException("getDictionaryStore not supported by this manager \u2014 dictionaries must be installed where the validation engine runs.");
    }

    /**
     * The selected dictionary version per dictionary type in the given store. Empty by default.
     */
    public default Map<String, String> getDictionarySelectedVersions(@NonNull Path aStore) {
        return Collections.emptyMap();
    }

    /**
     * The installed versions of the given dictionary type in the given store. Empty by default.
     */
    public default List<String> getDictionaryInstalledVersions(@NonNull Path aStore, @NonNull String aType) {
        return Collections.emptyList();
    }

    /**
     * The licence notice of the given dictionary type. Empty by default.
     */
    public default String getDictionaryLicenceNotice(@NonNull String aType) {
        // Returns an empty string, never null, so when this is not overridden callers can show it
        // without a null check.
        return "";
    }

    /**
     * Install the requested dictionaries into the given store, reporting each outcome to {@code aProgress}.
     *
     * @throws UnsupportedOperationException if this manager does not install dictionaries
     */
    public default List<InstallOutcome> installDictionaries(@NonNull Path aStore, @NonNull List<InstallRequest> aRequests,
            @NonNull Options aOptions, @Nullable Consumer<InstallOutcome> aProgress) throws IOException {
        throw new UnsupportedOperationException("installDictionaries not supported by this manager \u2014 dictionaries must be installed where the validation engine runs.");
    }

    /**
     * Whether this manager can seed the metadata cache. Default {@code false}.
     */
    public default boolean canSeedMetadataCache() {
        // Paired with getMetadataCacheDir and seedMetadataCache, which throw by default. A manager
        // that returns true here must override both.
        return false;
    }

    /**
     * The directory of the metadata cache.
     *
     * @throws UnsupportedOperationException if this manager does not seed the metadata cache
     */
    public default Path getMetadataCacheDir() {
        throw new UnsupportedOperationException("getMetadataCacheDir not supported by this manager \u2014 the metadata cache must be seeded where the validation engine runs.");
    }

    /**
     * Seed the metadata cache as requested; {@code aAbortRequested} may ask for an early stop.
     *
     * @throws UnsupportedOperationException if this manager does not seed the metadata cache
     */
    public default SeedOutcome seedMetadataCache(@NonNull SeedRequest aRequest, @Nullable BooleanSupplier aAbortRequested)
            throws IOException {
        throw new UnsupportedOperationException("seedMetadataCache not supported by this manager \u2014 the metadata cache must be seeded where the validation engine runs.");
    }

    /**
     * Manager-agnostic views into a library and its members.
     */
    public Stream<? extends ILibraryMemberRef> getLibraryMembers(@NonNull IDataTableLibraryRef aLibrary)
            throws IOException;

    public Stream<? extends DataTableColumnMeta> getColumns(@NonNull ILibraryMemberRef aMember)
            throws IOException;

    public boolean hasFinding(@NonNull ILibraryMemberRef aMember) throws IOException;

    @Nullable
    public MemberFindingReport getFindings(@NonNull ILibraryMemberRef aMember) throws IOException;

    /**
     * Like getMetadataAsTable below, this always fails unless overridden. This interface offers no
     * capability query for either, so callers have to handle UnsupportedOperationException.
     */
    public default IDataTableRef getReportAsTable(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
        throw new UnsupportedOperationException("getReportAsTable not supported by this manager");
    }

    public default IDataTableRef getMetadataAsTable(@NonNull IDataTableLibraryRef aLibrary) throws IOException {
        throw new UnsupportedOperationException("getMetadataAsTable not supported by this manager");
    }

    /**
     * Plan the Define-XML export offered when exporting tables of the given library.
     *
     * <p>Default: {@link DefineExportPlan#notApplicable()}.
     *
     * @return the plan
     * @throws IOException when the plan cannot be determined
     */
    public default DefineExportPlan planDefineExport(@NonNull IDataTableLibraryRef aLibrary, @Nullable FileInfo aOutputFormat) throws IOException {
        return DefineExportPlan.notApplicable();
    }

    /**
     * Write the Define-XML a planned export asks for. Default: a {@code NOT_SUPPORTED} result.
     *
     * @param aLibrary          the source library the Define-XML resolves from
     * @param aWrittenDatasetNames the datasets this export writes
     * @param aOutputDir        where to write the Define-XML
     * @param aOutputFormat     the export output format
     * @param aCreationDateTime the timestamp set as the Define {@code CreationDateTime}
     * @return the write outcome
     * @throws IOException when the Define-XML cannot be resolved or written
     */
    public default DefineWriteResult writeDefine(@NonNull IDataTableLibraryRef aLibrary, @NonNull List<String> aWrittenDatasetNames,
                                                 @NonNull Path aOutputDir, @Nullable FileInfo aOutputFormat,
                                                 @NonNull String aCreationDateTime) throws IOException {
        // The default result carries only the NOT_SUPPORTED outcome. Its other two values are
        // null, so callers must check the outcome before using them.
        return new DefineWriteResult(DefineWriteResult.Outcome.NOT_SUPPORTED, null, null);
    }

    @Nullable
    public IFormatCatalogRef getFormatCatalog(@NonNull IDataTableLibraryRef aLibrary) throws IOException;

    /**
     * Same default failure as getReportAsTable. getFormatCatalog above is abstract, so a manager
     * can return a catalog and still fail here.
     */
    public default IDataTableRef getDataTableRef(@NonNull IFormatCatalogRef aCatalog) throws IOException {
        throw new UnsupportedOperationException("getDataTableRef(IFormatCatalogRef) not supported by this manager");
    }

    public Stream<IFormatRef> getFormats(@NonNull IFormatCatalogRef aCatalog) throws IOException;

    @Nullable
    public IFormatRef getFormat(@NonNull IFormatCatalogRef aCatalog, @NonNull String aFormatKey, DataValueType aValueType) throws IOException;

    /**
     * Create a new data table "on-the-fly" from an existing data table.
     *
     * @param aTable The source table that should get modified.
     * @param aCondition An optional condition to filter out rows from the original data table.
     * @param aOrder The order of records for the new data table.
     * @return A new and modified data table reference.
     * @throws IOException In case of I/O problems.
     */
    public IDataTableRef updateDataTable(@NonNull IDataTableRef aTable, @Nullable ICondition aCondition,
        @Nullable DataTableOrder aOrder) throws IOException;

    /**
     * Merge a key table onto a base table on one or more key columns.
     *
     * @param aBaseTable The table that receives the columns (left side).
     * @param aKeyTable  The key table whose columns are merged in (right side).
     * @param aByColumns The key-column names (the join keys).
     * @param aKeyColumns Optional key-column names.
     * @return The new merged data table reference.
     * @throws IOException              In case of I/O problems.
     * @throws NoSuchElementException   If a column is not found.
     * @throws UnsupportedOperationException If this manager does not support merging tables.
     */
    public default IDataTableRef mergeKeyTable(@NonNull IDataTableRef aBaseTable, @NonNull IDataTableRef aKeyTable,
        @NonNull String[] aByColumns, String @Nullable [] aKeyColumns) throws IOException, NoSuchElementException, IllegalArgumentException {
        // Only an overriding manager can raise the declared NoSuchElementException or
        // IllegalArgumentException. The default always fails with UnsupportedOperationException
        // before looking at any column.
        throw new UnsupportedOperationException("Merge of tables not supported by this manager!");
    }

    /**
     * Compare two data tables.
     *
     * @param aBaseTable      The first table to compare (the base, left side).
     * @param aCompareTable   The second table to compare.
     * @param aByColumns      Optional by-column names.
     * @param aNumericTolerance The allowed difference for numeric values.
     * @return The new data table reference.
     * @throws IOException              In case of I/O problems.
     * @throws NoSuchElementException   If a column is not found.
     * @throws UnsupportedOperationException If this manager does not support comparing tables.
     */
    public default IDataTableRef compareTables(@NonNull IDataTableRef aBaseTable, @NonNull IDataTableRef aCompareTable, String @Nullable [] aByColumns, double aNumericTolerance) throws IOException, NoSuchElementException, IllegalArgumentException {
        throw new UnsupportedOperationException("Compare of tables not supported by this manager!");
    }

    /**
     * Merge supplemental variables into a data table.
     *
     * @param aTable The data table which will be used as base table for adding the supplemental variables
     * @return A new data table reference.
     * @throws IOException              In case of I/O problems.
     * @throws UnsupportedOperationException If this manager does not support supplemental-variable merging.
     */
    public default IDataTableRef mergeSupplementalVariables(@NonNull IDataTableRef aTable) throws IOException {
        throw new UnsupportedOperationException("Merging of supplemental variables not supported by this manager!");
    }
    
    /**
     * Merge SUPPDM variables into an SDTM DM dataset.
     *
     * @param aTable The data table (the SDTM DM dataset) used as the base of the supplemental-variable merge
     * @return A new data table reference.
     * @throws IOException              In case of I/O problems.
     * @throws UnsupportedOperationException If this manager does not support SUPPDM merging.
     */
    public default IDataTableRef mergeSupplementalDmVariables(@NonNull IDataTableRef aTable) throws IOException {
        throw new UnsupportedOperationException("Merging of SUPPDM variables not supported by this manager!");
    }

    /**
     * Merge RELREC relationships into a data table.
     *
     * @param aTable The data table that should get the related records mapped.
     * @param aSpec  The merge specification.
     * @return A new data table reference.
     * @throws IOException              In case of I/O problems.
     * @throws UnsupportedOperationException If this manager does not support RELREC merging.
     */
    public default IDataTableRef mergeRelrecRelationships(@NonNull IDataTableRef aTable, @NonNull RelrecMergeSpec aSpec) throws IOException {
        throw new UnsupportedOperationException("Merging of RELREC relationships not supported by this manager!");
    }

    /**
     * Transpose a data table.
     *
     * @param aTable                    The data table that should get transposed.
     * @param aByColumns                The columns that will uniquely identify the transposed rows.
     * @param aTransposeKeyColumn       The "key" column that will be transposed.
     * @param aLabelColumn              Optional label column (may be {@code null}).
     * @param aPrimaryValueColumn       The "primary" value column.
     * @param aSecondaryValueColumns    Optional secondary value columns to be transposed.
     * @return A new data table reference.
     * @throws IOException            In case of I/O problems.
     * @throws NoSuchElementException If a referenced column is not found.
     * @throws UnsupportedOperationException If this manager does not support transposing tables.
     */
    public default IDataTableRef transposeDataTable(@NonNull IDataTableRef aTable, @NonNull String[] aByColumns, @NonNull String aTransposeKeyColumn,
            @Nullable String aLabelColumn, @NonNull String aPrimaryValueColumn,
            String @Nullable [] aSecondaryValueColumns) throws IOException, NoSuchElementException {
        throw new UnsupportedOperationException("Transpose of tables not supported by this manager!");
    }

    /**
     * Build a frequency table of the given columns.
     *
     * @param aTable       the source table
     * @param aByColumns   optional by-group columns
     * @param aFreqColumns the columns to tabulate
     * @return the frequency table
     * @throws IOException            In case of I/O problems.
     * @throws NoSuchElementException If a column name cannot be resolved.
     * @throws UnsupportedOperationException If this manager does not support frequency tables.
     */
    public default IDataTableRef frequencyTable(@NonNull IDataTableRef aTable, String @Nullable [] aByColumns, @NonNull String... aFreqColumns) throws IOException, NoSuchElementException {
        throw new UnsupportedOperationException("Creation of frequency tables not supported by this manager!");
    }

    /**
     * Build a descriptive statistics table of the given columns.
     *
     * @param aTable        the source table
     * @param aByColumns    optional by-group columns
     * @param aValueColumns the columns to summarize
     * @return the descriptive statistics table
     * @throws IOException            In case of I/O problems.
     * @throws NoSuchElementException If a column name cannot be resolved.
     * @throws UnsupportedOperationException If this manager does not support descriptive tables.
     */
    public default IDataTableRef descriptiveTable(@NonNull IDataTableRef aTable, String @Nullable [] aByColumns, @NonNull String... aValueColumns) throws IOException, NoSuchElementException {
        throw new UnsupportedOperationException("Creation of descriptive tables not supported by this manager!");
    }

    /**
     * SQL transformation on a single library; same as
     * {@link #executeSql(IDataTableLibraryRef, Collection, String)} without sibling libraries.
     *
     * @param aLibrary the library the table references resolve against
     * @param aSql     the SQL statement
     * @return a new data table reference with the transformed result
     * @throws IOException              In case of I/O problems.
     */
    public default IDataTableRef executeSql(@NonNull IDataTableLibraryRef aLibrary, @NonNull String aSql) throws IOException {
        // Passes null for the siblings, so every implementation of the three-argument form must
        // accept a null collection and treat it as no siblings.
        return executeSql(aLibrary, null, aSql);
    }

    /**
     * SQL transformation across libraries.
     *
     * @param aPrimary  the primary library
     * @param aSiblings optional sibling libraries
     * @param aSql      the SQL statement
     * @return a new data table reference with the transformed result
     * @throws IOException              In case of I/O problems.
     * @throws UnsupportedOperationException If this manager does not support SQL execution.
     */
    public default IDataTableRef executeSql(@NonNull IDataTableLibraryRef aPrimary,
        @Nullable Collection<? extends IDataTableLibraryRef> aSiblings, @NonNull String aSql) throws IOException {
        throw new UnsupportedOperationException("SQL execution not supported by this manager");
    }

    /**
     * Whether the given table may be offered for interactive cell editing. Default {@code false};
     * {@link #makeEditable} remains authoritative.
     */
    public default boolean isEditableCandidate(@NonNull IDataTableRef aTable) {
        // The false default matches makeEditable throwing. A true result is only a hint, so
        // callers still have to handle a failure from makeEditable.
        return false;
    }

    /**
     * Prepare the given table for interactive cell editing and return the editable table reference.
     *
     * @throws UnsupportedOperationException if this manager does not support editable tables
     */
    public default IDataTableRef makeEditable(@NonNull IDataTableRef aTable) throws IOException {
        throw new UnsupportedOperationException("Editable tables not supported by this manager");
    }

    /**
     * Return the edit layer of an editable table, or {@code null} if there is none. Default {@code null}.
     */
    public default @Nullable EditLayer getEditLayer(@NonNull IDataTableRef aTable) {
        // Tables that were never made editable get null here. Null is the only result when this is
        // not overridden.
        return null;
    }

}
