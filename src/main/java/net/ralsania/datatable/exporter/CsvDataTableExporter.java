/*
 * Writes a table to a CSV file through one buffered writer. A header of column names comes first,
 * then one line per row, for the chosen columns or all of them. Each step fires a progress event
 * to the optional listener. Values that hold a quote, comma or line break are quoted, and missing
 * or invalid values become empty cells.
 */
package net.ralsania.datatable.exporter;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.Setter;

import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.Property;
import net.ralsania.datatable.provider.CsvDataTableProvider;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * Exports a table as CSV: a header row, then the chosen columns of the rows in the table's
 * order; a missing value is an empty cell.
 */
public class CsvDataTableExporter implements IDataTableExporter, IExporterSupplier {

	@Getter
	@Setter
	private @Nullable IExportProgressListener exportProgressListener;

	@Override
	public List<FileInfo> getSupportedExportFormats() {
		return List.of(CsvDataTableProvider.CSV);
	}

	@Override
	public @Nullable IDataTableExporter getDataTableExporter(String aFileName, @Nullable FileInfo aFileInfo) {
		// A new exporter is returned for each request, so a listener set on it is not shared with
		// other exports.
		return canProvideExporterFor(aFileName, aFileInfo) ? new CsvDataTableExporter() : null;
	}

	@Override
	public void export(IDataTable aTable, FileInfo aInfo, Map<Property, String> aOptions, Path aFile, int... aColumns)
			throws IOException, IndexOutOfBoundsException {
		DataTableMeta meta = aTable.getMetaData();
		// With no columns given, all columns are written in the table's order.
		int[] cols = aColumns.length > 0 ? aColumns : IntStream.range(0, meta.getColumnCount()).toArray();
		long total = meta.getRowCount();
		fire(ExportProgressEvent.EventType.EXPORT_STARTED, 0, total);
		try (Writer out = Files.newBufferedWriter(aFile)) {
			out.write(String.join(",", IntStream.of(cols).mapToObj(c -> quote(meta.getColumn(c).getName())).toList()) + "\n");
			fire(ExportProgressEvent.EventType.METADATA_EXPORTED, 0, total);
			// Rows are written in the table's order, so a filtered and sorted table exports as it
			// is shown.
			for (long r = 0; r < total; r++) {
				IDataTableRow row = aTable.getRow(r);
				out.write(String.join(",", IntStream.of(cols).mapToObj(row::getDataValue).map(CsvDataTableExporter::cell).toList()) + "\n");
				// The event counts the rows written so far: after row 0 it reports 1 of total.
				fire(ExportProgressEvent.EventType.ROW_EXPORTED, r + 1, total);
			}
		} catch (IOException | RuntimeException ex) {
			fire(ExportProgressEvent.EventType.EXPORT_FAILED, 0, total);
			throw ex;
		}
		// DONE is fired only after the writer has been closed and flushed.
		fire(ExportProgressEvent.EventType.EXPORT_DONE, total, total);
	}

	private void fire(ExportProgressEvent.EventType aType, long aRows, long aTotal) {
		if (exportProgressListener != null) {
			exportProgressListener.progressUpdate(new ExportProgressEvent(aType, aRows, aTotal));
		}
	}

	private static String cell(IDataValue aValue) {
		return aValue.isMissingOrInvalid() ? "" : quote(aValue.getValueAsString());
	}

	private static String quote(String aText) {
		// (?s) lets the dot span line breaks, so multi-line text is also caught. For example, a"b
		// becomes "a""b", while plain abc stays unquoted.
		return aText.matches("(?s).*[\",\\n\\r].*") ? '"' + aText.replace("\"", "\"\"") + '"' : aText;
	}
}
