/*
 * A value pairing a column name with a sort direction, where the direction defaults to ASCENDING
 * and neither may be null. Jackson builds it through the Lombok builder.
 */
package net.ralsania.datatable.order;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * The order of one column.
 */
@Value
@Builder(toBuilder = true)
@JsonDeserialize(builder = DataTableColumnOrder.DataTableColumnOrderBuilder.class)
public class DataTableColumnOrder {

	@NonNull
	String column;

	@NonNull
	@Builder.Default
	OrderDirection direction = OrderDirection.ASCENDING;

	@Override
	public String toString() {
		return column + " " + direction;
	}

	/**
	 * The empty prefix makes Jackson match JSON properties to builder methods named just like the
	 * fields.
	 */
	@JsonPOJOBuilder(withPrefix = "")
	public static class DataTableColumnOrderBuilder {
	}
}
