/*
 * Checks EditLayer, which records edits on top of a table and reads the table's original values
 * through a lambda. It records cell edits, deleted and added rows, column meta edits, and added
 * columns placed by anchors. Each change notifies listeners. The events list stores the type of
 * every event, so the first test checks the resulting state and the exact event sequence,
 * including repeated calls that fire nothing.
 */
package net.ralsania.datatable.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.TestTables;
import net.ralsania.datatable.provider.MemoryDataTable;
import net.ralsania.datatable.values.DataValueMissing;
import net.ralsania.datatable.values.DataValueString;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

class EditLayerTest {

	private final MemoryDataTable table = TestTables.table(new Object[] {"S-01", 34L, 70.5, "F"}, new Object[] {"S-02", 70L, 70.0, "M"});

	/**
	 * Source column names in order, and a reader that returns a cell's original value by row and
	 * column index.
	 */
	private final EditLayer layer = new EditLayer(new String[] {"USUBJID", "AGE", "WEIGHT", "SEX"},
			(row, col) -> table.getRow(row).getDataValue(col));

	private final List<EditLayerEvent.Type> events = new ArrayList<>();

	/**
	 * The listener is registered before any test runs, so every event is captured from the start.
	 */
	EditLayerTest() {
		layer.addListener(e -> events.add(e.type()));
	}

	@Test
	void tracksCellEditsRowsAndColumns() {
		layer.setCellEdit(1, "SEX", new DataValueString("F"), layer.captureOriginal(1, 3));
		// A second edit of the same cell keeps the first original, M from row 1, and ignores the
		// original passed now; both calls fire CELL_EDIT_SET.
		layer.setCellEdit(1, "SEX", new DataValueString("U"), new DataValueString("F"));
		assertEquals(new CellEdit(new DataValueString("M"), new DataValueString("U")), layer.getCellEdit(1, "SEX"));

		layer.markRowDeleted(0);
		// Deleting a row that is already deleted fires no second ROW_DELETED.
		layer.markRowDeleted(0);
		assertTrue(layer.isRowDeleted(0));
		layer.unmarkRowDeleted(0);

		// Added rows get synthetic ids that count down from SYNTHETIC_ID_BASE: BASE first, then
		// BASE - 1.
		long added = layer.addRow(1);
		assertEquals(EditLayer.SYNTHETIC_ID_BASE, added);
		assertEquals(EditLayer.SYNTHETIC_ID_BASE - 1, layer.addRow(0));
		// An added row's cells have a missing value as their original.
		assertEquals(new DataValueMissing(MissingValue.MIS), layer.captureOriginal(added, 0));
		layer.setCellEdit(added, "AGE", new DataValueString("1"), layer.captureOriginal(added, 1));
		layer.markRowDeleted(added);
		// Removing an added row also drops its deleted mark and its cell edits, and fires only
		// ROW_ADD_REMOVED.
		layer.removeAddedRow(added);
		assertFalse(layer.isRowAdded(added));
		assertFalse(layer.isRowDeleted(added));
		assertNull(layer.getCellEdit(added, "AGE"));
		// The remaining added row is still placed after row 0, the row given to addRow.
		assertEquals(1, layer.getInsertAfter(EditLayer.SYNTHETIC_ID_BASE - 1) + 1);

		layer.clearCellEdit(1, "SEX");
		// Clearing a cell with no edit fires nothing, so CELL_EDIT_CLEARED appears once.
		layer.clearCellEdit(1, "SEX");
		layer.setColumnMetaEdit("AGE", "AGEY", null);
		assertEquals(new ColumnMetaEdit("AGEY", null, null), layer.getColumnMetaEdit("AGE"));
		// Setting every field to null removes the column's meta edit; both calls fire
		// COLUMN_META_CHANGED.
		layer.setColumnMetaEdit("AGE", null, null, null);
		assertNull(layer.getColumnMetaEdit("AGE"));

		assertTrue(layer.hasEdits());
		layer.clearAll();
		assertFalse(layer.hasEdits());
		// clearAll with nothing to clear fires no second CLEARED_ALL.
		layer.clearAll();
		assertEquals(List.of(EditLayerEvent.Type.CELL_EDIT_SET, EditLayerEvent.Type.CELL_EDIT_SET, EditLayerEvent.Type.ROW_DELETED,
				EditLayerEvent.Type.ROW_UNDELETED, EditLayerEvent.Type.ROW_ADDED, EditLayerEvent.Type.ROW_ADDED,
				EditLayerEvent.Type.CELL_EDIT_SET, EditLayerEvent.Type.ROW_DELETED, EditLayerEvent.Type.ROW_ADD_REMOVED,
				EditLayerEvent.Type.CELL_EDIT_CLEARED, EditLayerEvent.Type.COLUMN_META_CHANGED,
				EditLayerEvent.Type.COLUMN_META_CHANGED, EditLayerEvent.Type.CLEARED_ALL), events);
	}

	@Test
	void placesAddedColumnsByTheirAnchors() {
		// The anchors are after source column 2 (WEIGHT), after the added BMI column, at the end,
		// and after source column 9, which does not exist.
		AddedColumn bmi = layer.addColumn("BMI", null, DataValueType.DOUBLE, 8, null, new DataValueMissing(MissingValue.MIS),
				EditLayer.anchorAfterSourceCol(2));
		AddedColumn flag = layer.addColumn("FLAG", "Flag", DataValueType.STRING, 1, null, new DataValueString("N"),
				EditLayer.anchorAfterSyntheticCol(bmi.syntheticName()));
		layer.addColumn("LAST", null, DataValueType.STRING, 1, null, new DataValueString(""), EditLayer.anchorAtEnd());
		layer.addColumn("LOST", null, DataValueType.STRING, 1, null, new DataValueString(""), EditLayer.anchorAfterSourceCol(9));

		// 4 source columns plus 4 added columns give 8 view columns.
		assertEquals(8, layer.getViewColumnCount());
		// BMI follows WEIGHT and FLAG follows BMI, which moves SEX to view index 5. LAST and LOST
		// sit behind the source columns.
		assertEquals(List.of("USUBJID", "AGE", "WEIGHT", bmi.syntheticName(), flag.syntheticName(), "SEX"),
				List.of(0, 1, 2, 3, 4, 5).stream().map(layer::getOriginalColumnNameForViewColumn).toList());
		// A view index maps back to its source column index, and an added column gives -1.
		assertEquals(3, layer.getSourceColumnIndex(5));
		assertEquals(-1, layer.getSourceColumnIndex(4));
		assertTrue(layer.isAddedColumn(3));
		assertEquals(flag, layer.getAddedColumn(4));
		assertNull(layer.getAddedColumn(5));
		assertTrue(EditLayer.isSyntheticAddedColumnName(flag.syntheticName()));

		layer.setCellEdit(0, bmi.syntheticName(), new DataValueString("24"), bmi.defaultValue());
		// Removing an added column also drops the cell edits made on it.
		layer.removeAddedColumn(bmi.syntheticName());
		assertFalse(layer.hasCellEditsForColumn(bmi.syntheticName()));
		// the anchor's column is gone: the column goes behind the source columns
		assertEquals(flag.syntheticName(), layer.getOriginalColumnNameForViewColumn(4));
	}

	@Test
	void restoredRecordsKeepTheCountersAhead() {
		// Restoring a column whose synthetic name holds the number 7 moves the name counter on, so
		// the next added column gets 8.
		layer.addColumnFromRecord(new AddedColumn(EditLayer.SYNTHETIC_COLUMN_PREFIX + "7__", "X", null, DataValueType.STRING, 1,
				null, new DataValueString(""), EditLayer.anchorAtEnd()));
		assertEquals(EditLayer.SYNTHETIC_COLUMN_PREFIX + "8__",
				layer.addColumn("Y", null, DataValueType.STRING, 1, null, new DataValueString(""), EditLayer.anchorAtEnd()).syntheticName());
		// Restoring a row with id BASE - 5 makes the next new row BASE - 6, so ids do not repeat.
		layer.addRowFromRecord(new EditLayer.AddedRow(EditLayer.SYNTHETIC_ID_BASE - 5, 0));
		assertEquals(EditLayer.SYNTHETIC_ID_BASE - 6, layer.addRow(0));
	}
}
