package net.ralsania.datatable.provider;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.io.IGenericProvider;

/**
 * Interface marker.
 */
public interface IDataTableProvider extends IGenericProvider<IDataTable> {
}
