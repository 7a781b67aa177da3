/*
 * Checks DataTableOrder's builder as it adds, moves, removes and replaces column orders, whose
 * leading entries may form a by-group. It also checks the errors that build() raises.
 * DataTableRowComparator is checked per column type, including where missing and null values fall.
 */
package net.ralsania.datatable.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.provider.MemoryDataTableRow;
import net.ralsania.datatable.values.ComplexValue;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

class DataTableOrderTest {

	/**
	 * Shorthand for a single column order with a direction.
	 */
	private static DataTableColumnOrder order(String aColumn, OrderDirection aDirection) {
		return DataTableColumnOrder.builder().column(aColumn).direction(aDirection).build();
	}

	@Test
	void buildsOrdersWithByGroups() {
		// addOrderFirst puts STUDYID ahead of AGE, and USUBJID asks to join the by-group, which is
		// printed in parentheses.
		DataTableOrder o = DataTableOrder.builder().addOrder("AGE", OrderDirection.DESCENDING)
				.addOrderFirst(order("STUDYID", OrderDirection.ASCENDING))
				.addOrder(order("USUBJID", OrderDirection.ASCENDING), true)
				.addOrder("SEX", OrderDirection.ASCENDING).build();
		// USUBJID joins the by-group only right behind it: here it does not
		assertEquals("(STUDYID ASCENDING), AGE DESCENDING, USUBJID ASCENDING, SEX ASCENDING", o.toString());
		assertEquals(List.of("STUDYID"), o.getByVariables());
		// The index counts over all orders, by-group included: STUDYID 0, AGE 1, USUBJID 2.
		assertEquals(2, o.getOrderIndexForColumn("USUBJID"));

		// adding an existing column moves it to the end; removing a by column shrinks the group
		DataTableOrder moved = o.toBuilder().addOrder("AGE", OrderDirection.ASCENDING).removeOrder("STUDYID")
				.setOrder(0, order("ARM", OrderDirection.DESCENDING)).build();
		// Starting from STUDYID, AGE, USUBJID, SEX, re-adding AGE gives STUDYID, USUBJID, SEX,
		// AGE. Removing STUDYID gives USUBJID, SEX, AGE with an empty by-group. setOrder(0) then
		// replaces USUBJID with ARM.
		assertEquals("ARM DESCENDING, SEX ASCENDING, AGE ASCENDING", moved.toString());
		assertEquals(List.of(), moved.getByVariables());

		// An order whose only column is a by column still counts as real, while NO_ORDER and an
		// empty build do not, and NO_ORDER prints as an empty string.
		DataTableOrder allBy = DataTableOrder.builder().addOrder(order("A", OrderDirection.ASCENDING), true).build();
		assertEquals("(A ASCENDING)", allBy.toString());
		assertTrue(DataTableOrder.isRealOrder(allBy));
		assertFalse(DataTableOrder.isRealOrder(DataTableOrder.NO_ORDER));
		assertFalse(DataTableOrder.isRealOrder(DataTableOrder.builder().build()));
		assertEquals("", DataTableOrder.NO_ORDER.toString());
	}

	@Test
	void refusesDuplicateColumnsAndBadIndexes() {
		DataTableOrder.DataTableOrderBuilder dup = DataTableOrder.builder()
				.setOrders(order("A", OrderDirection.ASCENDING), order("A", OrderDirection.DESCENDING));
		// One order allows byGroupCount in [0, 2), so 3 is rejected.
		assertEquals("Multiple orders defined for column A", assertThrows(IllegalStateException.class, dup::build).getMessage());
		assertEquals("ByGroupCount 3 is out of bounds [0, 2)", assertThrows(IllegalStateException.class,
				() -> DataTableOrder.builder().addOrder("A", OrderDirection.ASCENDING).byGroupCount(3).build()).getMessage());
		// setOrder on an empty builder has no index 0 to replace.
		assertThrows(IndexOutOfBoundsException.class, () -> DataTableOrder.builder().setOrder(0, order("A", OrderDirection.ASCENDING)));
	}

	@Test
	void comparesRowsPerColumnTypeWithMissingValuesFirst() {
		DataTableMeta meta = DataTableMeta.builder().columns(List.of(new DataTableColumnMeta("S", 0, DataValueType.STRING),
				new DataTableColumnMeta("L", 1, DataValueType.LONG), new DataTableColumnMeta("D", 2, DataValueType.DOUBLE),
				new DataTableColumnMeta("B", 3, DataValueType.BOOLEAN), new DataTableColumnMeta("C", 4, DataValueType.COMPLEX)))
				.build();
		// Rows mix missing values of different kinds, nulls in BOOLEAN and COMPLEX, and strings
		// that differ only in case.
		List<IDataTableRow> rows = List.of(
				new MemoryDataTableRow(meta, 0, new Object[] {"B", 10L, 2.5, true, new ComplexValue(1, 2)}),
				new MemoryDataTableRow(meta, 1, new Object[] {"A", MissingValue.valueOf(".B"), 0.5, false, new ComplexValue(1, 1)}),
				new MemoryDataTableRow(meta, 2, new Object[] {"a", 2L, MissingValue.MIS, null, new ComplexValue(0, 9)}),
				new MemoryDataTableRow(meta, 3, new Object[] {MissingValue.MIS, MissingValue.valueOf("._"), -1.0, true, null}));

		// The missing row 3 comes first, then A, B and a, so upper case sorts before lower case.
		// With false as the second argument the order becomes A, a, B.
		assertEquals(List.of(3L, 1L, 0L, 2L), sorted(rows, new DataTableRowComparator(meta.getColumn(0))));
		assertEquals(List.of(3L, 1L, 2L, 0L), sorted(rows, new DataTableRowComparator(meta.getColumn(0), false)));
		// Special missing values keep their own rank, ._ before .B, and both sort ahead of 2 and
		// then 10.
		assertEquals(List.of(3L, 1L, 2L, 0L), sorted(rows, new DataTableRowComparator(meta.getColumn(1))));
		// DOUBLE: MIS (row 2) first, then -1.0, 0.5 and 2.5.
		assertEquals(List.of(2L, 3L, 1L, 0L), sorted(rows, new DataTableRowComparator(meta.getColumn(2))));
		// null values last
		assertEquals(List.of(1L, 0L, 3L, 2L), sorted(rows, new DataTableRowComparator(meta.getColumn(3))));
		// COMPLEX orders by the real part, then the imaginary part: (0,9), (1,1), (1,2), with null
		// last. For the BOOLEAN case above, false comes before the two trues, which keep input
		// order.
		assertEquals(List.of(2L, 1L, 0L, 3L), sorted(rows, new DataTableRowComparator(meta.getColumn(4))));
	}

	/**
	 * List.sort is stable, so rows that compare equal keep their input order.
	 */
	private static List<Long> sorted(List<IDataTableRow> aRows, Comparator<IDataTableRow> aComparator) {
		List<IDataTableRow> list = new ArrayList<>(aRows);
		list.sort(aComparator);
		return list.stream().map(IDataTableRow::getIndex).toList();
	}
}
