/*
 * Holds an arbitrary object as a cell value of type OTHER.
 */
package net.ralsania.datatable.values;

public record DataValueOther(Object value) implements IDataValue {

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * String.valueOf turns a null value into "null" rather than throwing.
	 */
	@Override
	public String getValueAsString() {
		return String.valueOf(value);
	}

	@Override
	public DataValueType getType() {
		return DataValueType.OTHER;
	}

	@Override
	public String toString() {
		return getValueAsString();
	}
}
