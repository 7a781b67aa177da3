package net.ralsania.datatable.report;

import net.ralsania.datatable.io.IGenericProvider;

/**
 * Provider that loads a {@link ValidationReport}.
 */
public interface IValidationReportProvider extends IGenericProvider<ValidationReport> {
    
}
