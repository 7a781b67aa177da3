package net.ralsania.datatable.manager;

import org.jspecify.annotations.Nullable;

/**
 * Interface to a format catalog in an data table manager {@link IDataTableManager manager}.
 *
 *
 */
public interface IFormatCatalogRef {

   public IDataTableManager getManager();

   public String getName();

   /**
    * Only the URI may be null in a catalog reference.
    */
   public @Nullable String getUri();

}
