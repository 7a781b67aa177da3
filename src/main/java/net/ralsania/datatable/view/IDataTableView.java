package net.ralsania.datatable.view;

/**
 * A view on a block of a data table, see {@code IDataTableIndex}.
 */
public interface IDataTableView {
}
