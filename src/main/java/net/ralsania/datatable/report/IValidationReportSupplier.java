package net.ralsania.datatable.report;

import net.ralsania.datatable.io.IGenericSupplier;

/**
 * Supplies the {@link IValidationReportProvider} used to load a validation report.
 */
public interface IValidationReportSupplier extends IGenericSupplier<IValidationReportProvider> {

}
