/*
 * Record pairing a lifecycle event type with exported and total row counts.
 */
package net.ralsania.datatable.exporter;

public record ExportProgressEvent(EventType type, long exportedRows, long totalRows) {

    public enum EventType {EXPORT_STARTED, METADATA_EXPORTED, ROW_EXPORTED, EXPORT_DONE, EXPORT_FAILED}
}
