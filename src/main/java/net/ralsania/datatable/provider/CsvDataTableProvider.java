/*
 * Turns a CSV file into an in-memory table. provide reads the whole file and splits it with parse,
 * then takes the first line as the header and the rest as data. Next, typeOf infers each column's
 * type from its non-blank cells, and the cells are converted to match. Header width fixes the
 * column count: short lines are padded with blanks, and extra cells are dropped.
 */
package net.ralsania.datatable.provider;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

import org.jspecify.annotations.Nullable;

/**
 * Provides CSV files as data tables: a header row of column names; each column typed LONG,
 * DOUBLE or STRING from its values; an empty cell is the missing value {@code .}.
 */
public class CsvDataTableProvider implements IDataTableProvider, IDataTableSupplier {

	public static final FileInfo CSV = new FileInfo("Comma separated values", "csv");

	@Override
	public List<IDataTableProvider> getProviders() {
		return List.of(this);
	}

	@Override
	public String getName() {
		return "CSV";
	}

	@Override
	public String getDescription() {
		return "Comma separated values with a header row";
	}

	@Override
	public List<FileInfo> getSupportedFileInfos() {
		return List.of(CSV);
	}

	@Override
	public @Nullable IDataTable provide(URI aUri, @Nullable FileInfo aFileInfo) throws IOException {
		// Path.of needs a URI whose file system provider is installed, such as a file URI. A path
		// that isn't a regular file yields null, not an exception.
		Path path = Path.of(aUri);
		if (!Files.isRegularFile(path)) {
			return null;
		}
		List<List<String>> lines = parse(Files.readString(path));
		// Empty text gives no header, so the table has no columns and no rows.
		List<String> header = lines.isEmpty() ? List.of() : lines.getFirst();
		// Math.min keeps subList valid when there are no lines at all, and otherwise skips the
		// header.
		List<List<String>> cells = lines.subList(Math.min(1, lines.size()), lines.size());
		List<DataTableColumnMeta> columns = new ArrayList<>();
		for (int c = 0; c < header.size(); c++) {
			columns.add(new DataTableColumnMeta(header.get(c).strip(), c, typeOf(cells, c)));
		}
		DataTableMeta meta = DataTableMeta.builder().name(stem(path)).tableURI(aUri).rowCount(cells.size()).columns(columns).build();
		List<MemoryDataTableRow> rows = new ArrayList<>();
		for (List<String> line : cells) {
			Object[] values = new Object[columns.size()];
			for (int c = 0; c < values.length; c++) {
				String cell = c < line.size() ? line.get(c) : "";
				// A parse here can't fail, because typeOf already parsed every stripped non-blank
				// cell of the column as that type. Blank cells, including padding, become
				// MissingValue.MIS.
				values[c] = cell.isBlank() ? MissingValue.MIS : switch (columns.get(c).getType()) {
				case LONG -> Long.parseLong(cell.strip());
				case DOUBLE -> Double.parseDouble(cell.strip());
				default -> cell;
				};
			}
			// Each row's index is its 0-based position among the data lines, with the header not
			// counted.
			rows.add(new MemoryDataTableRow(meta, rows.size(), values));
		}
		return new MemoryDataTable(meta, rows);
	}

	/** @return the file name without its extension */
	public static String stem(Path aPath) {
		String name = aPath.getFileName().toString();
		// Only the last dot is cut, so "a.b.csv" gives "a.b", while ".csv" gives an empty stem.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * Starts at LONG and widens on the first cell that fails. A cell that isn't a long makes the
	 * column DOUBLE, which then stays DOUBLE. A cell that isn't a double returns STRING at once.
	 * For "1", "2.5", "x" the type goes LONG, DOUBLE, STRING. A column with only empty cells stays
	 * LONG.
	 */
	private static DataValueType typeOf(List<List<String>> aCells, int aColumn) {
		DataValueType type = DataValueType.LONG;
		for (List<String> line : aCells) {
			String cell = aColumn < line.size() ? line.get(aColumn).strip() : "";
			if (cell.isEmpty()) {
				continue;
			}
			try {
				if (type == DataValueType.LONG) {
					Long.parseLong(cell);
				}
			} catch (NumberFormatException ex) {
				type = DataValueType.DOUBLE;
			}
			try {
				// Runs for LONG columns too, but any long also parses as a double, so only DOUBLE
				// columns can fall through to STRING here.
				Double.parseDouble(cell);
			} catch (NumberFormatException ex) {
				return DataValueType.STRING;
			}
		}
		return type;
	}

	/**
	 * Split CSV text into lines of cells; a quoted cell may hold commas, line breaks and
	 * doubled quotes.
	 */
	public static List<List<String>> parse(String aText) {
		List<List<String>> lines = new ArrayList<>();
		List<String> line = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			// Inside quotes, a doubled quote yields one quote and skips the second, while a single
			// quote ends quoting. Commas and newlines are kept as text.
			if (quoted) {
				if (c == '"' && i + 1 < aText.length() && aText.charAt(i + 1) == '"') {
					cell.append(c);
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					cell.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				line.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n') {
				line.add(CDT.trimRight(cell.toString()));
				lines.add(line);
				line = new ArrayList<>();
				cell.setLength(0);
			} else {
				cell.append(c);
			}
		}
		// This keeps a last line that has no closing newline. Text ending in a newline adds no
		// empty line.
		if (cell.length() > 0 || !line.isEmpty()) {
			line.add(cell.toString());
			lines.add(line);
		}
		return lines;
	}
}
