/*
 * Stateless, non-categorical IDataFormat that renders a value as its own string text, reachable
 * through the shared INSTANCE constant.
 */
package net.ralsania.datatable.formats;

import net.ralsania.datatable.values.DataValueSupport;
import net.ralsania.datatable.values.IDataValue;

public class ToStringFormat implements IDataFormat {
    public static final ToStringFormat INSTANCE = new ToStringFormat();

    @Override
    public String getName() {
        return "ToString";
    }

    @Override
    public String getFormatted(IDataValue aValue) throws IllegalArgumentException {

        // The value is cleaned first; when the cleaned value is null the literal text "null" is
        // returned instead of throwing.
        aValue = DataValueSupport.getCleanedValue(aValue);

        return aValue != null
               ? aValue.getValueAsString()
               : "null";
    }

    @Override
    public boolean isCategorical() {
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }

}
