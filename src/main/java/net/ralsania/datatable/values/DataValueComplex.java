/*
 * Wraps a ComplexValue as a cell value of type COMPLEX.
 */
package net.ralsania.datatable.values;

public record DataValueComplex(ComplexValue value) implements IDataValue {

	@Override
	public ComplexValue getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		// The text comes from ComplexValue.toString, so a null value throws NullPointerException
		// here and in toString.
		return value.toString();
	}

	@Override
	public DataValueType getType() {
		return DataValueType.COMPLEX;
	}

	@Override
	public String toString() {
		return getValueAsString();
	}
}
