package net.ralsania.datatable.provider;

import net.ralsania.datatable.io.IGenericSupplier;

/**
 * Interface marker.
 */
public interface IDataTableSupplier extends IGenericSupplier<IDataTableProvider> {
}
