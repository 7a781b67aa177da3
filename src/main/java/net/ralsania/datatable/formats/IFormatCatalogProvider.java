package net.ralsania.datatable.formats;

import net.ralsania.datatable.io.IGenericProvider;

/**
 * Interface marker.
 */
public interface IFormatCatalogProvider extends IGenericProvider<IFormatCatalog> {
}
