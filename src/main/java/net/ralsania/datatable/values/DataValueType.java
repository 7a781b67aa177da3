package net.ralsania.datatable.values;

public enum DataValueType {
	STRING, LONG, DOUBLE, BOOLEAN, COMPLEX, MISSING, VARIABLE,
	/** A value of a type unknown to this library, see {@link DataValueOther}. */
	OTHER
}
