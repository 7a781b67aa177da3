package net.ralsania.datatable.library;

import net.ralsania.datatable.io.IGenericSupplier;

/**
 * A supplier of global library providers.
 *
 *
 */
public interface ILibrarySupplier extends IGenericSupplier<ILibraryProvider> {
    // no additional method
}
