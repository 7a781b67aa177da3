/*
 * Lets long and double cell values be read alike as a double.
 */
package net.ralsania.datatable.values;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A numeric {@link IDataValue}.
 */
public interface IDataValueNumber extends IDataValue {

	@JsonIgnore
	double getValueAsDouble();
}
