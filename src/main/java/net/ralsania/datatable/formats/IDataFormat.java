/*
 * Formats an IDataValue as display text and reports its name and categoricalness.
 */
package net.ralsania.datatable.formats;

import net.ralsania.datatable.values.IDataValue;

public interface IDataFormat {

    String getName();

    String getFormatted(IDataValue aValue) throws IllegalArgumentException;

    boolean isCategorical();

}
