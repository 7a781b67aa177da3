package net.ralsania.datatable;

import java.util.ArrayList;
import java.util.List;

import net.ralsania.datatable.provider.MemoryDataTable;
import net.ralsania.datatable.provider.MemoryDataTableRow;
import net.ralsania.datatable.values.DataValueType;

/**
 * Builds small in-memory tables for tests.
 */
public final class TestTables {

	private TestTables() {
	}

	/** Columns: USUBJID (STRING), AGE (LONG), WEIGHT (DOUBLE), SEX (STRING). */
	public static DataTableMeta meta(String aName) {
		// Column indexes 0 to 3 must match the position of each raw value in the rows passed to
		// table().
		return DataTableMeta.builder().name(aName)
				.columns(List.of(new DataTableColumnMeta("USUBJID", 0, DataValueType.STRING),
						new DataTableColumnMeta("AGE", 1, DataValueType.LONG),
						new DataTableColumnMeta("WEIGHT", 2, DataValueType.DOUBLE),
						new DataTableColumnMeta("SEX", 3, DataValueType.STRING)))
				.build();
	}

	/** A table of {@link #meta(String)} with the given rows' raw values. */
	public static MemoryDataTable table(Object[]... aRows) {
		// rowCount is set to the number of rows so the meta agrees with the row list. Each row
		// gets its position as index, which the tests compare against.
		DataTableMeta meta = meta("DM").toBuilder().rowCount(aRows.length).build();
		List<MemoryDataTableRow> rows = new ArrayList<>();
		for (int i = 0; i < aRows.length; i++) {
			rows.add(new MemoryDataTableRow(meta, i, aRows[i]));
		}
		return new MemoryDataTable(meta, rows);
	}
}
