/*
 * Runs a sample query against a CSV table, by default example/dm.csv. It opens the table through
 * the shared manager and filters it with a parsed condition. It sorts the rows by AGE, highest
 * first, and prints up to ten of them with formatted values. It ends with a frequency table of ARM
 * over the filtered rows.
 */
import java.net.URI;
import java.nio.file.Path;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.condition.ConditionParser;
import net.ralsania.datatable.condition.FilterByInSupport;
import net.ralsania.datatable.condition.ICondition;
import net.ralsania.datatable.manager.DataTableManagerFactory;
import net.ralsania.datatable.manager.IDataTableManager;
import net.ralsania.datatable.manager.IDataTablePage;
import net.ralsania.datatable.manager.IDataTableRef;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.order.OrderDirection;

/**
 * Opens a CSV table through the default manager, filters and sorts it, prints a page of its
 * records and the frequencies of a column.
 */
public class Example {

	public static void main(String[] aArgs) throws Exception {
		IDataTableManager manager = DataTableManagerFactory.sharedInstance();
		// A relative path, given or the default, is resolved against the working directory before
		// it becomes a file URI.
		URI uri = Path.of(aArgs.length > 0 ? aArgs[0] : "example/dm.csv").toAbsolutePath().toUri();
		IDataTableRef table = manager.getDataTableRef(uri, null);

		// The parser gets the table's metadata so that the column names in the expression can be
		// checked against the table's columns.
		ICondition condition = new ConditionParser(table.getMetaData()).parse("AGE >= 40 AND ARM != 'Placebo'");
		DataTableOrder order = DataTableOrder.builder().addOrder("AGE", OrderDirection.DESCENDING).build();
		// The result is a new ref; the ref of the opened table keeps all rows and its original
		// order.
		IDataTableRef filtered = manager.updateDataTable(table, condition, order);

		System.out.println("Filter: " + condition + "; order: " + order);
		// Asks for at most ten records from position 0, with only the four named columns, in that
		// order.
		IDataTablePage page = manager.getRecords(filtered, 0, 10, "USUBJID", "AGE", "ARM", "WEIGHT");
		for (int r = 0; r < page.getRowCount(); r++) {
			// The real row index is the row's position in the source table, so after filtering and
			// sorting it generally differs from r.
			StringBuilder line = new StringBuilder("row " + page.getRealRowIndex(r) + ":");
			for (int c = 0; c < page.getColumnCount(); c++) {
				line.append(' ').append(page.getFormattedDataValue(r, c).getFormattedValue());
			}
			System.out.println(line);
		}

		FilterByInSupport byArm = new FilterByInSupport(filtered, "ARM");
		IDataTable freq = byArm.getFrequencyTable();
		System.out.println("Frequencies of ARM over " + byArm.getSourceRowCount() + " rows:");
		// The count and percent columns are read by name, and the value of the frequency row by
		// its first column.
		for (long r = 0; r < freq.getMetaData().getRowCount(); r++) {
			System.out.println("  " + freq.getRow(r).getDataValue(0).getValueAsString() + ": "
					+ freq.getRow(r).getDataValue(IDataTableManager.COLUMN_NAME_COUNT).getValueAsString() + " ("
					+ freq.getRow(r).getDataValue(IDataTableManager.COLUMN_NAME_PERCENT).getValueAsString() + " %)");
		}
	}
}
