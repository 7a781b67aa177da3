package net.ralsania.datatable.values;

/**
 * A reference to another column; resolved per row by {@code row.getDataValue(name)}.
 *
 * @param value the name of the referenced column
 */
public record DataValueVariable(String value) implements IDataValue {

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		return value;
	}

	@Override
	public DataValueType getType() {
		return DataValueType.VARIABLE;
	}

	@Override
	public String toString() {
		return value;
	}
}
