/*
 * Carries the outcome of loading one table: the table, its library and member, the findings report
 * and a modification stamp, all final and built through the Lombok builder.
 */
package net.ralsania.datatable.manager;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.library.IDataTableLibrary;
import net.ralsania.datatable.library.ILibraryMember;
import net.ralsania.datatable.report.MemberFindingReport;

@lombok.Builder
@lombok.Getter
@lombok.AllArgsConstructor
public class DataTableLoadResult {

    private final IDataTable table;
    private final IDataTableLibrary library;
    private final ILibraryMember member;
    private final MemberFindingReport issues;
    private final long tableLastModified;
}
