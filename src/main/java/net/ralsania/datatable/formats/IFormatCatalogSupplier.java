package net.ralsania.datatable.formats;

import net.ralsania.datatable.io.IGenericSupplier;

/**
 * Interface marker.
 */
public interface IFormatCatalogSupplier extends IGenericSupplier<IFormatCatalogProvider> {
}
