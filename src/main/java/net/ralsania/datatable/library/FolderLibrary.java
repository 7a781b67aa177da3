/*
 * Lists the regular files directly in a folder, in sorted order, once at construction. The first
 * file that a catalog provider reads as a catalog becomes the library's format catalog. Every
 * other file that a table provider matches by extension becomes a member, named by its file name
 * without the extension. Both provider lists are loaded through ServiceLoader once for the class
 * and shared by all instances.
 */
package net.ralsania.datatable.library;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lombok.Value;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.formats.IFormatCatalogProvider;
import net.ralsania.datatable.formats.IFormatCatalogSupplier;
import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.io.GenericProviderFactory;
import net.ralsania.datatable.provider.CsvDataTableProvider;
import net.ralsania.datatable.provider.IDataTableProvider;
import net.ralsania.datatable.provider.IDataTableSupplier;

import org.jspecify.annotations.Nullable;

/**
 * A folder on this machine as a library: its members are the files in it that a table provider
 * opens, named by the file name without its extension. A file that a format catalog provider
 * reads is the library's format catalog instead.
 */
public class FolderLibrary implements IDataTableLibrary {

	private static final GenericProviderFactory<IDataTableSupplier, IDataTableProvider, IDataTable> TABLES =
			new GenericProviderFactory<>(IDataTableSupplier.class);

	private static final GenericProviderFactory<IFormatCatalogSupplier, IFormatCatalogProvider, IFormatCatalog> CATALOGS =
			new GenericProviderFactory<>(IFormatCatalogSupplier.class);

	private final Path folder;

	private final List<Member> members = new ArrayList<>();

	private @Nullable IFormatCatalog catalog;

	public FolderLibrary(Path aFolder) throws IOException {
		folder = aFolder;
		// Files.list is not recursive, and the stream is closed by try-with-resources.
		try (Stream<Path> files = Files.list(aFolder)) {
			// Sorting fixes the member order, and it decides which catalog file wins when there
			// are several.
			for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
				URI uri = file.toUri();
				// Once a catalog is found, no more catalog lookups happen, and later catalog-like
				// files are tried as tables.
				IFormatCatalogProvider catalogProvider = catalog == null ? CATALOGS.getProvider(uri, null) : null;
				// A provider that matches by extension can still return null, for example for a
				// CSV without the catalog columns. The file then falls through to the table
				// providers, and catalog stays null.
				if (catalogProvider != null && (catalog = catalogProvider.provide(uri)) != null) {
					continue;
				}
				IDataTableProvider provider = TABLES.getProvider(uri, null);
				if (provider != null) {
					String ext = CDT.getAfterLast(file.getFileName().toString(), '.');
					// The member's file info is the provider's entry for this extension, or null
					// when none matches it exactly.
					FileInfo info = provider.getSupportedFileInfos().stream()
							.filter(fi -> fi.getFileExtension().equalsIgnoreCase(ext)).findFirst().orElse(null);
					members.add(new Member(CsvDataTableProvider.stem(file), file.toString(), uri, info, this));
				}
			}
		}
	}

	@Override
	public String getName() {
		// A root path has no file name, so its full path is used.
		return folder.getFileName() == null ? folder.toString() : folder.getFileName().toString();
	}

	@Override
	public String getLabel() {
		return folder.toString();
	}

	@Override
	public URI getUri() {
		return folder.toUri();
	}

	@Override
	public String getType() {
		return "folder";
	}

	@Override
	public List<Member> getMembers() {
		// Returns a copy, so callers cannot change the library's members.
		return List.copyOf(members);
	}

	@Override
	public @Nullable IFormatCatalog getFormatCatalog() {
		return catalog;
	}

	/** A file of the folder. */
	@Value
	public static class Member implements ILibraryMember {
		String name;
		String label;
		URI uri;
		@Nullable FileInfo fileInfo;
		IDataTableLibrary library;
	}
}
