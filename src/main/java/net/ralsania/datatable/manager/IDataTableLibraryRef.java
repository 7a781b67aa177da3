package net.ralsania.datatable.manager;

import net.ralsania.datatable.MetaTable;

import org.jspecify.annotations.Nullable;

/**
 * Interface to a library in an data table manager {@link IDataTableManager manager}.
 *
 *
 */
public interface IDataTableLibraryRef {

   public IDataTableManager getManager();

   public String getName();

   public @Nullable String getLabel();

   public MetaTable getMetaData();

   /**
    * The URI is a nullable string, so callers must null-check and parse it.
    */
   public @Nullable String getUri();

}
