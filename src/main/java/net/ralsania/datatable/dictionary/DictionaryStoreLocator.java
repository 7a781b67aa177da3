package net.ralsania.datatable.dictionary;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * Resolves the on-disk location of the locally installed dictionary store.
 *
 * <p>Two tiers, highest precedence first:</p>
 * <ol>
 *   <li><strong>User store</strong> — {@code ~/.ralsaniaDataBrowser/dictionaries},
 *       the writable, user-scoped home. When it exists it always wins.</li>
 *   <li><strong>Read-only fallback</strong> — a dictionary store shipped with the
 *       installation in its {@code dictionaries} subdirectory, used only while the
 *       user store does not exist.</li>
 * </ol>
 *
 * <p>An explicitly configured store can be read from the environment variable
 * {@link #ENV_DICTIONARIES_DIR} or the system property {@link #SP_DICTIONARIES_DIR}
 * through {@link #configuredStore()}.</p>
 */
public final class DictionaryStoreLocator
{
	private static final System.Logger LOGGER = System.getLogger(DictionaryStoreLocator.class.getName());

	/** Environment variable pointing at a configured ("installed") dictionary store. */
	public static final String ENV_DICTIONARIES_DIR = "COREJ_DICTIONARIES_DIR";

	/** System property pointing at a configured ("installed") dictionary store. */
	public static final String SP_DICTIONARIES_DIR = "corej.dictionariesDir";

	/** The selected-versions manifest every installed store holds. */
	public static final String MANIFEST = "selected-versions.json";

	private static final String APP_DIR_NAME = ".ralsaniaDataBrowser";
	private static final String STORE_DIR_NAME = "dictionaries";
	private static final Set<PosixFilePermission> OWNER_ONLY =
			PosixFilePermissions.fromString("rwx------");

	private DictionaryStoreLocator()
	{
	}

	/**
	 * Returns the writable user store {@code ~/.ralsaniaDataBrowser/dictionaries},
	 * where every install/update/remove lands by default.
	 *
	 * @return the writable user store location
	 */
	public static Path defaultStore()
	{
		return DictionaryStoreLocator.defaultStore(null);
	}

	/**
	 * Returns the user store {@code ~/.ralsaniaDataBrowser/dictionaries} when it exists.
	 * Otherwise returns the shipped read-only store in {@code aInstallDir} when it holds
	 * an installed store, and else the user store itself, so callers always get a
	 * concrete destination.
	 *
	 * @param aInstallDir the installation directory whose
	 * {@value #STORE_DIR_NAME} subdirectory is the read-only fallback, or {@code null} to
	 * use the user store only
	 * @return the user store when it exists, otherwise the shipped fallback, otherwise the
	 * user store (the eventual install destination)
	 */
	public static Path defaultStore(@Nullable Path aInstallDir)
	{
		Path userStore = userStore();
		// A user store directory wins just by existing, even when empty. Only the shipped fallback
		// is checked for installed content.
		if(Files.isDirectory(userStore))
		{
			return userStore;
		}
		if(aInstallDir != null)
		{
			Path shipped = aInstallDir.resolve(STORE_DIR_NAME);
			if(holdsInstalledStore(shipped))
			{
				return shipped;
			}
		}
		// This may not exist yet. createPrivateDirectories creates it with owner-only permissions.
		return userStore;
	}

	/**
	 * Returns the writable user store location {@code ~/.ralsaniaDataBrowser/dictionaries}.
	 *
	 * @return the user store path (which may not yet exist)
	 */
	public static Path userStore()
	{
		return userHome().resolve(APP_DIR_NAME).resolve(STORE_DIR_NAME);
	}

	/**
	 * Resolves the explicitly configured dictionary store from the
	 * {@value #ENV_DICTIONARIES_DIR} environment variable or the
	 * {@value #SP_DICTIONARIES_DIR} system property, environment first. Empty or
	 * otherwise unusable values are ignored so callers fall through to the next tier.
	 *
	 * @return the configured store path, or {@code null} when neither tier is usable
	 */
	public static @Nullable Path configuredStore()
	{
		return configuredStore(System::getenv);
	}

	/**
	 * The environment lookup is injectable, but the system property tier is always read from
	 * System.
	 */
	static @Nullable Path configuredStore(UnaryOperator<String> aEnv)
	{
		Path env = parseTier(aEnv.apply(ENV_DICTIONARIES_DIR), ENV_DICTIONARIES_DIR);
		if(env != null)
		{
			return env;
		}
		return parseTier(System.getProperty(SP_DICTIONARIES_DIR), SP_DICTIONARIES_DIR);
	}

	private static Path userHome()
	{
		// If user.home is unset, the working directory is used.
		String home = System.getProperty("user.home", ".");
		try
		{
			return Path.of(home);
		}
		catch(InvalidPathException ex)
		{
			// Never let a bogus home abort store resolution: fall back to the
			// working directory instead.
			LOGGER.log(System.Logger.Level.WARNING, "Ignoring unusable user.home \""
					+ home + "\": " + ex.getMessage() + " Falling back to the working directory.");
			return Path.of(".");
		}
	}

	private static @Nullable Path parseTier(@Nullable String aValue, String aTierName)
	{
		// Blank values such as spaces count as unset, so the next tier is consulted.
		if(aValue == null || aValue.isBlank())
		{
			return null;
		}
		try
		{
			return Path.of(aValue);
		}
		catch(InvalidPathException ex)
		{
			LOGGER.log(System.Logger.Level.WARNING, "Ignoring unusable dictionary store \""
					+ aValue + "\" from " + aTierName + ": " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Creates the store {@code aStore} as owner-only ({@code 0700}, {@code rwx------}) on
	 * POSIX filesystems. A store that already exists is left untouched. The parent is created
	 * with default permissions; only the store directory itself is tightened.
	 *
	 * @throws IOException when the directories cannot be created
	 */
	public static void createPrivateDirectories(Path aStore) throws IOException
	{
		// An existing store keeps whatever permissions it already has.
		if(Files.isDirectory(aStore))
		{
			return;
		}
		Path parent = aStore.getParent();
		if(parent != null)
		{
			// Only the parent chain is created here, with default permissions. The store directory
			// itself is created below so the owner-only attribute applies at creation.
			Files.createDirectories(parent);
		}
		try
		{
			// On non-POSIX filesystems the store gets default permissions.
			if(aStore.getFileSystem().supportedFileAttributeViews().contains("posix"))
			{
				Files.createDirectory(aStore, PosixFilePermissions.asFileAttribute(OWNER_ONLY));
			}
			else
			{
				Files.createDirectory(aStore);
			}
		}
		catch(FileAlreadyExistsException ex)
		{
			// Created concurrently — tolerate as long as it is a directory now.
			if(!Files.isDirectory(aStore))
			{
				// This is also reached when a regular file already sits at aStore.
				throw ex;
			}
		}
	}

	private static boolean holdsInstalledStore(Path aDir)
	{
		if(!Files.isDirectory(aDir))
		{
			return false;
		}
		// A manifest is enough. Without one, any subdirectory counts as an installed store.
		if(Files.isRegularFile(aDir.resolve(MANIFEST)))
		{
			return true;
		}
		try(Stream<Path> entries = Files.list(aDir))
		{
			return entries.anyMatch(Files::isDirectory);
		}
		catch(IOException e)
		{
			// An unlistable directory counts as not installed, so defaultStore falls back to the
			// user store.
			return false;
		}
	}
}
