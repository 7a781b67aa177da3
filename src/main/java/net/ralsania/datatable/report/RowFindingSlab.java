package net.ralsania.datatable.report;

/**
 * The rows a finding refers to, in the finding's order.
 *
 * @param rows the row indexes; a negative index is a row that could not be resolved
 */
public record RowFindingSlab(int[] rows) {

	public int rowCount() {
		return rows.length;
	}

	public int rowIndexAt(int aPosition) {
		return rows[aPosition];
	}
}
