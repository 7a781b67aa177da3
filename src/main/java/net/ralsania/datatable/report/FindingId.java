package net.ralsania.datatable.report;

/**
 * Identity of a finding in the validation report tables.
 *
 * @param id the finding identifier
 */
public record FindingId(long id) {
}
