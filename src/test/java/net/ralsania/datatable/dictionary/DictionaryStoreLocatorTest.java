/*
 * Checks where DictionaryStoreLocator places and finds dictionary stores: the per-user store under
 * user.home, an install directory that holds a manifest, and a directory from a system property or
 * an environment lookup. It also checks private directory creation and the small InstallOutcome
 * and InstallRequest factories. System properties are global to the JVM, so each change is undone
 * in a finally block.
 */
package net.ralsania.datatable.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryStoreLocatorTest {

	@TempDir
	Path home;

	@Test
	void locatesUserDefaultAndConfiguredStores() throws IOException {
		String oldHome = System.getProperty("user.home");
		// Points user.home at the temp directory so the user store resolves inside it.
		System.setProperty("user.home", home.toString());
		try {
			Path user = home.resolve(".ralsaniaDataBrowser/dictionaries");
			Path install = home.resolve("install");
			assertEquals(user, DictionaryStoreLocator.userStore());
			assertEquals(user, DictionaryStoreLocator.defaultStore());
			// an install dir counts only when it holds a store
			Files.createDirectories(install.resolve("dictionaries"));
			// The dictionaries folder has no manifest yet, so the user store is still the default.
			assertEquals(user, DictionaryStoreLocator.defaultStore(install));
			Files.createFile(install.resolve("dictionaries").resolve(DictionaryStoreLocator.MANIFEST));
			assertEquals(install.resolve("dictionaries"), DictionaryStoreLocator.defaultStore(install));

			// A second call on an existing directory does not fail. The permission check assumes a
			// POSIX file system.
			DictionaryStoreLocator.createPrivateDirectories(user);
			DictionaryStoreLocator.createPrivateDirectories(user);
			assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(user)));
			// Once the user store exists, it is chosen over the install store that has a manifest.
			assertEquals(user, DictionaryStoreLocator.defaultStore(install));
		} finally {
			System.setProperty("user.home", oldHome);
		}

		System.setProperty(DictionaryStoreLocator.SP_DICTIONARIES_DIR, home.toString());
		try {
			// The environment is passed as a lookup function. A non-blank value is used ahead of
			// the system property.
			assertEquals(Path.of("/env/store"), DictionaryStoreLocator.configuredStore(Map.of(DictionaryStoreLocator.ENV_DICTIONARIES_DIR, "/env/store")::get));
			// A blank environment value falls back to the system property.
			assertEquals(home, DictionaryStoreLocator.configuredStore(Map.of(DictionaryStoreLocator.ENV_DICTIONARIES_DIR, " ")::get));
			// A property that cannot be a path, because it contains a NUL character, gives null
			// instead of an exception.
			System.setProperty(DictionaryStoreLocator.SP_DICTIONARIES_DIR, "bad\0path");
			assertNull(DictionaryStoreLocator.configuredStore(name -> null));
		} finally {
			System.clearProperty(DictionaryStoreLocator.SP_DICTIONARIES_DIR);
		}

		// installed fills the last component with null.
		assertEquals(new InstallOutcome("MedDRA", "27.0", Status.INSTALLED, null), InstallOutcome.installed("MedDRA", "27.0"));
		assertEquals(Status.FAILED, InstallOutcome.failed("WHODrug", "no licence").status());
		assertEquals(Status.SKIPPED, InstallOutcome.skipped("LOINC", "installed").status());
		assertNull(InstallRequest.download("LOINC").localPath());
		assertTrue(InstallRequest.fromLocalPath("LOINC", home).localPath() != null);
	}
}
