package net.ralsania.datatable.io;

import java.util.List;

/**
 * Supplies providers; found with {@link java.util.ServiceLoader} by a {@link GenericProviderFactory}.
 *
 * @param <P> the provider type
 */
public interface IGenericSupplier<P> {

	List<P> getProviders();
}
