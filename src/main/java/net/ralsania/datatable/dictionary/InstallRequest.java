package net.ralsania.datatable.dictionary;

import java.nio.file.Path;

import org.jspecify.annotations.Nullable;

/**
 * One dictionary type to install, either downloaded from its registered source or
 * copied from a local directory.
 *
 * @param type the dictionary type id
 * @param localPath a local directory holding the dictionary files, or {@code null} to download
 */
public record InstallRequest(
		String type,
		@Nullable Path localPath)
{
	/** Convenience for a download-from-source install. */
	public static InstallRequest download(String aType)
	{
		// A null localPath marks the request as a download from the registered source.
		return new InstallRequest(aType, null);
	}

	/** Convenience for a local-directory install. */
	public static InstallRequest fromLocalPath(String aType, Path aPath)
	{
		// aPath is stored as given; nothing here checks that it exists or is a directory.
		return new InstallRequest(aType, aPath);
	}
}
