package net.ralsania.datatable.manager;

import net.ralsania.datatable.DataTableMeta;

import org.jspecify.annotations.Nullable;

/**
 * Interface to a data table in an data table manager {@link IDataTableManager manager}.
 *
 *
 */
public interface IDataTableRef {

   public IDataTableManager getManager();

   /**
    * Name and URI may both be null, unlike the names of library and member references.
    */
   public @Nullable String getName();

   public DataTableMeta getMetaData();

   public @Nullable String getUri();

}
