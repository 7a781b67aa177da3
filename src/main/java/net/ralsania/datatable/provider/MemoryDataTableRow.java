package net.ralsania.datatable.provider;

import java.util.NoSuchElementException;

import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.values.DataValueSupport;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * A row held in memory: its raw values typed by the columns of its table's meta data.
 *
 * @param metaData the meta data of the row's table
 * @param index the real row index
 * @param values the raw values, one per column
 */
public record MemoryDataTableRow(DataTableMeta metaData, long index, @Nullable Object[] values) implements IDataTableRow {

	@Override
	public long getIndex() {
		return index;
	}

	@Override
	public @Nullable Object getValue(int aColumnIndex) {
		return values[aColumnIndex];
	}

	@Override
	public IDataValue getDataValue(int aColumnIndex) {
		return DataValueSupport.getAsDataValue(values[aColumnIndex], metaData.getColumn(aColumnIndex).getType());
	}

	@Override
	public IDataValue getDataValue(String aColumnName) {
		int idx = metaData.getColumnIndex(aColumnName);
		if (idx < 0) {
			throw new NoSuchElementException("No column " + aColumnName);
		}
		return getDataValue(idx);
	}
}
