package net.ralsania.datatable.io;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import net.ralsania.datatable.help.CDT;

import org.jspecify.annotations.Nullable;

/**
 * Naming rule for the merge table.
 *
 * <p>
 * The merge table is a <strong>sibling</strong> of the source table, named
 * {@code <merge>.<ext>} in the source extension / case convention, similar to the
 * path-based fallback of {@link net.ralsania.datatable.manager.MergeTableResolver}, but
 * outside of the {@code manager} package.
 *
 */
public final class MergeTableNaming {

   private MergeTableNaming() {
      // utility class
   }

   /**
    * Resolve the merge-table URI as a sibling of {@code aBaseUri} — same folder,
    * same extension, case-matched name, with {@code aDatasetName} as the new stem.
    *
    * <ul>
    *   <li>upper-case source name (for example {@code AE.csv}) → {@code ADSL.csv}
    *   <li>lower-case source name (for example {@code ae.csv}) → {@code adsl.csv}
    * </ul>
    *
    * @param aBaseUri     URI of the source table (must carry a file name)
    * @param aDatasetName merge name, e.g. {@code "ADSL"} — the helper
    *                     flips the case to match the source's convention
    * @return the sibling URI, never {@code null}
    * @throws IOException if the base URI is {@code null} or carries no file name
    */
   public static URI sibling(@Nullable URI aBaseUri, String aDatasetName) throws IOException {
      if (aBaseUri == null) {
         throw new IOException("Table URI is null, cannot resolve merge table!");
      }
      String path = aBaseUri.toString();
      String name = CDT.getAfterLast(path, '/');
      // The extension is reused as found, so the source's own spelling of it carries over to the
      // sibling.
      String ext = CDT.getAfterLast(name, '.');
      // This is checked before charAt(0), which would fail on an empty name.
      if (name.isEmpty()) {
         throw new IOException("Cannot determine file name from URI: %s".formatted(aBaseUri));
      }
      String siblingName;
      // Only the first character decides. A mixed-case name like Ae.csv counts as upper case and
      // gives ADSL.csv.
      if (Character.isUpperCase(name.charAt(0))) {
         // Locale.ROOT keeps the case conversion independent of the default locale.
         siblingName = aDatasetName.toUpperCase(Locale.ROOT) + "." + ext;
      } else {
         siblingName = aDatasetName.toLowerCase(Locale.ROOT) + "." + ext;
      }
      // Resolving a bare file name against the base URI replaces its last path segment and keeps
      // the folder.
      return aBaseUri.resolve(siblingName);
   }

}
