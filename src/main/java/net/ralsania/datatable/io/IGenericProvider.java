package net.ralsania.datatable.io;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Generic provider interface of object sources.
 *
 * <p>
 * Absence may be signalled with {@code null}.
 *
 * @param <V> the object type, e.g. {@code IDataTable}
 *
 */
public interface IGenericProvider<V> {

   /**
    * Return a unique <strong>name</strong> of the provider for identification.
    *
    * @return the name of the provider
    */
   public String getName();

   /**
    * Return a pretty <strong>description</strong> of what kinds of resources this provider is
    * (partly) responsible for.
    *
    * @return the provider description
    */
   public String getDescription();

   /**
    * Return a list of {@link FileInfo} objects which describe the file kinds that can be
    * handled by this provider.
    *
    * @return the supported file kinds
    */
   public List<FileInfo> getSupportedFileInfos();

   /**
    * Provide a file at the URI, optionally with a hint.
    *
    * @param aUri      the URI describing the <em>location</em> to read or write the object
    * @param aFileInfo a hint giving information about what kind of file should be accessed
    * @return a view on provided file, or {@code null} if nothing was found
    * @throws IOException if an I/O error occurred
    */
   public @Nullable V provide(URI aUri, @Nullable FileInfo aFileInfo) throws IOException;

   /**
    * Provide a file at the URI.
    *
    * @param aUri the URI describing the <em>location</em> to read or write the object
    * @return a view on provided file, or {@code null} if nothing was found
    * @throws IOException if an I/O error occurred
    */
   public default @Nullable V provide(URI aUri) throws IOException {
      // This delegates to the two-argument form with a null hint, so every implementation of that
      // form has to cope with a missing FileInfo. A null result still means nothing was found;
      // errors are reported through IOException instead.
      return provide(aUri, null);
   }

}
