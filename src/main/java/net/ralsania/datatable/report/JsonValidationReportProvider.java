/*
 * Reads a validation report by letting Jackson map the JSON at a URI onto ValidationReport. The
 * provider offers itself as the only provider and supports just the JSON file type.
 */
package net.ralsania.datatable.report;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import net.ralsania.datatable.io.FileInfo;

import org.jspecify.annotations.Nullable;

/**
 * Reads a {@link ValidationReport} from JSON: its members by dataset name, each with its
 * findings.
 */
public class JsonValidationReportProvider implements IValidationReportProvider, IValidationReportSupplier {

	public static final FileInfo JSON = new FileInfo("Validation report (JSON)", "json");

	/**
	 * One mapper is shared by all calls, since provide only reads with it and never changes its
	 * settings.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public List<IValidationReportProvider> getProviders() {
		return List.of(this);
	}

	@Override
	public String getName() {
		return "JSON validation report";
	}

	@Override
	public String getDescription() {
		return "A validation report in JSON";
	}

	@Override
	public List<FileInfo> getSupportedFileInfos() {
		return List.of(JSON);
	}

	@Override
	public @Nullable ValidationReport provide(URI aUri, @Nullable FileInfo aFileInfo) throws IOException {
		// The URI must be absolute to convert to a URL. Content is fetched from the URL, so any
		// scheme the JDK can open works. Malformed JSON surfaces as an exception rather than a
		// null result.
		return MAPPER.readValue(aUri.toURL(), ValidationReport.class);
	}
}
