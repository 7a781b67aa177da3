package net.ralsania.datatable.formats;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.IDataTableRow;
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
		if (!Files.isRegularFile(path)) {
			return null;
		}
		try (BufferedReader reader = Files.newBufferedReader(path)) {
			String header = reader.readLine();
			if (header == null || !CsvDataTableProvider.parse(header).getFirst().stream()
					.map(n -> n.strip().toUpperCase(Locale.ROOT)).toList().containsAll(List.of(COLUMNS))) {
				return null;
			}
		}
		IDataTable table = new CsvDataTableProvider().provide(aUri, aFileInfo);
		DataTableMeta meta = table.getMetaData();
		int[] idx = meta.getColumns(COLUMNS).mapToInt(c -> c.getIndex()).toArray();
		Map<String, ValueFormat> formats = new LinkedHashMap<>();
		for (long r = 0; r < meta.getRowCount(); r++) {
			IDataTableRow row = table.getRow(r);
			String name = row.getDataValue(idx[0]).getValueAsString().strip();
			formats.computeIfAbsent(name.toUpperCase(Locale.ROOT), n -> new ValueFormat(name, new HashMap<>()))
					.addValueMapping(row.getDataValue(idx[1]).getValueAsString(), row.getDataValue(idx[2]).getValueAsString());
		}
		return new FormatCatalog(CsvDataTableProvider.stem(path), aUri, new ArrayList<IDataFormat>(formats.values()));
	}
}
