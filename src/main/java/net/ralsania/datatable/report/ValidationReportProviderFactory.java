/*
 * Provides one shared, lazily created factory for validation report providers, built on the
 * generic provider factory with the validation report supplier interface as its lookup type.
 */
package net.ralsania.datatable.report;

import net.ralsania.datatable.io.GenericProviderFactory;

import org.jspecify.annotations.Nullable;

public class ValidationReportProviderFactory
		extends GenericProviderFactory<IValidationReportSupplier, IValidationReportProvider, ValidationReport> {

	private static volatile @Nullable ValidationReportProviderFactory instance = null;

	public static ValidationReportProviderFactory getFactory() {
		// The volatile field is read once without the lock and checked again inside it, so
		// concurrent first callers end up with a single instance.
		ValidationReportProviderFactory res = instance;
		if (res == null) {
			synchronized (ValidationReportProviderFactory.class) {
				res = instance;
				if (res == null) {
					res = instance = new ValidationReportProviderFactory();
				}
			}
		}
		return res;
	}

	public ValidationReportProviderFactory() {
		super(IValidationReportSupplier.class);
	}

}
