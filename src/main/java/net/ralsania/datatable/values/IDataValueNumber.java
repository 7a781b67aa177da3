package net.ralsania.datatable.values;

/**
 * A numeric {@link IDataValue}.
 */
public interface IDataValueNumber extends IDataValue {

	double getValueAsDouble();
}
