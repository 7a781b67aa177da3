package net.ralsania.datatable.provider;

import java.util.List;

import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.IDataTableRow;

/**
 * A data table held in memory: its meta data and its rows.
 *
 * @param metaData the meta data; its row count is the number of rows
 * @param rows the rows, each carrying its real row index
 */
public record MemoryDataTable(DataTableMeta metaData, List<? extends IDataTableRow> rows) implements IDataTable {

	@Override
	public DataTableMeta getMetaData() {
		return metaData;
	}

	@Override
	public IDataTableRow getRow(long aIndex) throws IndexOutOfBoundsException {
		return rows.get(Math.toIntExact(aIndex));
	}
}
