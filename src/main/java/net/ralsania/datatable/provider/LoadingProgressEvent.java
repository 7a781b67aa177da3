package net.ralsania.datatable.provider;

/**
 * Event record fired by data table providers to report loading progress.
 *
 * @param type the type of progress event that occurred
 * @param loadedRows number of rows loaded so far
 * @param totalRows total number of rows to load
 * @param loadedColumns number of columns loaded so far
 * @param totalColumns total number of columns to load
 */
public record LoadingProgressEvent(
    EventType type,
    long loadedRows,
    long totalRows,
    int loadedColumns,
    int totalColumns
) {
    
    /**
     * Enumeration of progress event types that can occur during data table loading.
     */
    public enum EventType {
        /**
         * Rows are counted as long and columns as int, so row totals are not limited to the int
         * range.
         */
        LOADING_STARTED,
        METADATA_LOADED,
        ROW_LOADED,
        COLUMN_LOADED,
        SORTING_STARTED,
        LOADING_DONE,
        LOADING_FAILED
    }
}
