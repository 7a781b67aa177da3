package net.ralsania.datatable.manager;

/**
 * The specification of a RELREC merge, see {@link IDataTableManager#mergeRelrecRelationships}.
 */
public record RelrecMergeSpec() {
}
