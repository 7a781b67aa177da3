package net.ralsania.datatable.io;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import net.ralsania.datatable.help.CDT;

import org.jspecify.annotations.Nullable;

/**
 * Finds the providers of the suppliers of a supplier class registered for {@link ServiceLoader}.
 *
 * @param <S> the supplier type
 * @param <P> the provider type
 * @param <V> the type the providers provide
 */
public class GenericProviderFactory<S extends IGenericSupplier<P>, P extends IGenericProvider<V>, V> {

	private final List<P> providers = new ArrayList<>();

	public GenericProviderFactory(Class<S> aSupplierClass) {
		for (S supplier : ServiceLoader.load(aSupplierClass)) {
			providers.addAll(supplier.getProviders());
		}
	}

	public List<P> getProviders() {
		return List.copyOf(providers);
	}

	/** @return the file kinds of all providers */
	public List<FileInfo> getSupportedFileInfos() {
		return providers.stream().flatMap(p -> p.getSupportedFileInfos().stream()).distinct().toList();
	}

	/**
	 * Find the provider for a file: the first that supports the file info, or, without one,
	 * the extension of the URI's file name ("" for none, e.g. a folder).
	 *
	 * @return the provider or {@code null} when none supports the file
	 */
	public @Nullable P getProvider(URI aUri, @Nullable FileInfo aFileInfo) {
		String path = aUri.getPath() == null ? aUri.toString() : aUri.getPath();
		// a path that ends with "/" names a folder: no name, so no extension
		String name = CDT.getAfterLast(path, '/');
		String ext = name.indexOf('.') < 0 ? "" : CDT.getAfterLast(name, '.');
		for (P p : providers) {
			for (FileInfo fi : p.getSupportedFileInfos()) {
				if (aFileInfo != null ? aFileInfo.equals(fi) : ext.equalsIgnoreCase(fi.getFileExtension())) {
					return p;
				}
			}
		}
		return null;
	}
}
