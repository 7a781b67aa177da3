package net.ralsania.datatable.library;

import net.ralsania.datatable.io.IGenericProvider;

/**
 * Interface marker.
 */
public interface ILibraryProvider extends IGenericProvider<IDataTableLibrary> {
}
