package net.ralsania.datatable.exporter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.Property;

import org.jspecify.annotations.Nullable;

/**
 * Exports an {@link IDataTable} to a {@link Path}, in a format defined by {@link FileInfo}.
 * <p>
 * Exporters may optionally select specific columns and offer driver-specific
 * export properties.
 */
public interface IDataTableExporter {

    /**
     * Return the driver-specific properties this exporter honours.
     * Defaults to an empty list.
     */
    default List<Property> getExportProperties() {
        // The empty list is immutable, so callers must not add to the returned value.
        return Collections.emptyList();
    }

    /**
     * Return the driver-specific properties this exporter honours for a given
     * {@link FileInfo}.  The default implementation delegates to
     * {@link #getExportProperties()}.
     *
     * @param aInfo the {@link FileInfo} selecting the format, or {@code null}
     * @return the driver-specific export {@link Property}; empty when none
     */
    default List<Property> getExportProperties(@Nullable FileInfo aInfo) {
        // aInfo is ignored here, so a null FileInfo behaves like any other. Override this method
        // when the properties depend on the format.
        return getExportProperties();
    }

    /**
     * Install (or clear) a progress listener that fires while {@link #export} runs.
     *
     * @param aListener the listener, or {@code null} to disable
     */
    void setExportProgressListener(@Nullable IExportProgressListener aListener);

    /**
     * @return the listener previously passed to {@link #setExportProgressListener} or {@code null}
     */
    IExportProgressListener getExportProgressListener();

    /**
     * Export a table in a format defined by a {@link FileInfo}.
     *
     * @param aTable   the table to export
     * @param aInfo    the requested export format and requirements
     * @param aOptions optional key-value format options
     * @param aFile    the target file path
     * @param aColumns optional list of column indices or none to take all columns
     * @throws IOException               if an I/O error occurs during export
     * @throws IndexOutOfBoundsException if an index from {@code aColumns} is outside of the table
     */
    void export(IDataTable aTable, FileInfo aInfo, Map<Property, String> aOptions, Path aFile, int... aColumns) throws
                                                                                                                 IOException, IndexOutOfBoundsException;
}
