/*
 * Opens a folder as a FolderLibrary when the URI names an existing directory. It serves as its own
 * supplier for ServiceLoader.
 */
package net.ralsania.datatable.library;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.ralsania.datatable.io.FileInfo;

import org.jspecify.annotations.Nullable;

/**
 * Provides a folder on this machine as a {@link FolderLibrary}.
 */
public class FolderLibraryProvider implements ILibraryProvider, ILibrarySupplier {

	/** A folder: no file extension. */
	public static final FileInfo FOLDER = new FileInfo("Folder", "");

	@Override
	public List<ILibraryProvider> getProviders() {
		return List.of(this);
	}

	@Override
	public String getName() {
		return "Folder";
	}

	@Override
	public String getDescription() {
		return "A folder of data table files";
	}

	@Override
	public List<FileInfo> getSupportedFileInfos() {
		// The empty extension matches a URI whose path ends with "/" or whose name has no dot,
		// since the factory's lookup gives "" for those.
		return List.of(FOLDER);
	}

	@Override
	public @Nullable IDataTableLibrary provide(URI aUri, @Nullable FileInfo aFileInfo) throws IOException {
		Path folder = Path.of(aUri);
		// A URI that is not a directory gives null, and the caller's lookup then fails.
		return Files.isDirectory(folder) ? new FolderLibrary(folder) : null;
	}
}
