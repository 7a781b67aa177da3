/*
 * Reads a format catalog from a CSV file. It first checks the header for FMTNAME, START and LABEL
 * and returns null when any is missing. It then parses the whole file, groups the rows into value
 * formats by name and wraps them in a catalog named after the file.
 */
package net.ralsania.datatable.formats;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.provider.CsvDataTableProvider;

import org.jspecify.annotations.Nullable;

/**
 * Reads a format catalog from a CSV file laid out as a SAS format control data set: the columns
 * FMTNAME, START and LABEL, one row a value mapping. Other CSV files give no catalog.
 */
public class CsvFormatCatalogProvider implements IFormatCatalogProvider, IFormatCatalogSupplier {

	private static final String[] COLUMNS = {"FMTNAME", "START", "LABEL"};

	@Override
	public List<IFormatCatalogProvider> getProviders() {
		return List.of(this);
	}

	@Override
	public String getName() {
		return "CSV format catalog";
	}

	@Override
	public String getDescription() {
		return "Value formats as a CSV format control data set (FMTNAME, START, LABEL)";
	}

	@Override
	public List<FileInfo> getSupportedFileInfos() {
		return List.of(CsvDataTableProvider.CSV);
	}

	@Override
	public @Nullable IFormatCatalog provide(URI aUri, @Nullable FileInfo aFileInfo) throws IOException {
		Path path = Path.of(aUri);
		// A folder or a missing file gives no catalog rather than an error.
		if (!Files.isRegularFile(path)) {
			return null;
		}
		List<String> header;
		try (BufferedReader reader = Files.newBufferedReader(path)) {
			String line = reader.readLine();
			// Only the first record is parsed here. Its names are stripped and upper-cased, so a
			// header like " fmtname" still matches.
			header = line == null ? List.of() : CsvDataTableProvider.parse(line).getFirst().stream()
					.map(n -> n.strip().toUpperCase(Locale.ROOT)).toList();
		}
		// Returning null leaves ordinary CSV data files to other providers, such as the table
		// providers of a folder library.
		if (!header.containsAll(List.of(COLUMNS))) {
			return null;
		}
		// Holds the header positions of FMTNAME, START and LABEL, in that order.
		int[] idx = Arrays.stream(COLUMNS).mapToInt(header::indexOf).toArray();
		// START and LABEL as they are written, not typed by their values
		List<List<String>> lines = CsvDataTableProvider.parse(Files.readString(path));
		Map<String, ValueFormat> formats = new LinkedHashMap<>();
		// The first record is the header and is skipped.
		for (List<String> line : lines.subList(1, lines.size())) {
			// Short records are padded with empty cells, so a row missing LABEL maps its START
			// value to "".
			String[] cells = Arrays.stream(idx).mapToObj(c -> c < line.size() ? line.get(c) : "").toArray(String[]::new);
			String name = cells[0].strip();
			// Formats are grouped by upper-cased name, and the spelling of the first row is kept.
			// The LinkedHashMap keeps first-appearance order. For example, rows "sex,M,Male" and
			// "SEX,F,Female" give one format named sex with two mappings.
			formats.computeIfAbsent(name.toUpperCase(Locale.ROOT), n -> new ValueFormat(name, new HashMap<>()))
					.addValueMapping(cells[1], cells[2]);
		}
		return new FormatCatalog(CsvDataTableProvider.stem(path), aUri, new ArrayList<IDataFormat>(formats.values()));
	}
}
