/*
 * Compares table rows by the value in one column, in ascending order. The constructor chooses a
 * type-specific value comparison from the column type once. compare then handles null rows, null
 * values and MissingValue entries itself, and passes only ordinary values to that comparison.
 */
package net.ralsania.datatable.order;

import java.util.Comparator;

import lombok.NonNull;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.values.ComplexValue;
import net.ralsania.datatable.values.MissingValue;

public final class DataTableRowComparator implements Comparator<IDataTableRow> {
    private final DataTableColumnMeta column;
    private final int index;
    /**
     * Type-specific comparison picked in the constructor and used for every non-missing pair.
     */
    private final Comparator<Object> resolved;

    public DataTableRowComparator(DataTableColumnMeta aColumn) {
        this(aColumn, true);
    }

    public DataTableRowComparator(@NonNull DataTableColumnMeta aColumn, boolean aCaseSensitive) {
        this.column = aColumn;
        this.index = column.getIndex();
        Comparator comparator;
        switch (column.getType()) {
            case STRING -> {
                comparator = aCaseSensitive ? this::compareAsString : this::compareAsStringIgnoreCase;
            }
            case BOOLEAN -> {
                comparator = this::compareAsBoolean;
            }
            case DOUBLE -> {
                comparator = this::compareAsDecimalNumber;
            }
            case LONG -> {
                comparator = this::compareAsLongNumber;
            }
            case COMPLEX -> {
                comparator = this::compareAsComplex;
            }
            default -> {
                comparator = this::compareAsObject;
            }
        }
        resolved = comparator;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(IDataTableRow aO1, IDataTableRow aO2) {
        // Null rows sort after all non-null rows.
        if (aO1 == null) {
            return aO2 == null ? 0 : 1;
        }
        if (aO2 == null) {
            return -1;
        }

        Object v1 = aO1.getValue(index);
        Object v2 = aO2.getValue(index);
        // Null values sort after every other value, including missing values.
        if (v1 == null) {
            return v2 == null ? 0 : 1;
        }
        if (v2 == null) {
            return -1;
        }
        // check for missing values in both values
        if (v1 instanceof MissingValue mv1) {
            if (v2 instanceof MissingValue mv2) {
                // yes, both are missing values. Sort by the missing value
                return mv1.getValue() - mv2.getValue();
            }
            return -1;
        } else if (v2 instanceof MissingValue) {
            return 1;
        }

        return resolved.compare(v1, v2);
    }

    public int compareAsString(Object aO1, Object aO2) {
        return ((String)aO1).compareTo((String)aO2);
    }

    public int compareAsStringIgnoreCase(Object aO1, Object aO2) {
        return ((String)aO1).compareToIgnoreCase((String)aO2);
    }

    public int compareAsDecimalNumber(Object aO1, Object aO2) {
        double n1 = ((Number)aO1).doubleValue();
        double n2 = ((Number)aO2).doubleValue();
        return Double.compare(n1, n2);
    }

    public int compareAsComplex(Object aO1, Object aO2) {
        ComplexValue cv1 = (ComplexValue) aO1;
        ComplexValue cv2 = (ComplexValue) aO2;
        int res = Double.compare(cv1.real(), cv2.real());
        if (res == 0) {
            res = Double.compare(cv1.imaginary(), cv2.imaginary());
        }
        return res;
    }


    /**
     * Compares with relational operators instead of subtracting, so large differences cannot
     * overflow the int result.
     */
    public int compareAsLongNumber(Object aO1, Object aO2) {
        long n1 = ((Number)aO1).longValue();
        long n2 = ((Number)aO2).longValue();
        if (n1 > n2) {
            return 1;
        }
        return n1 == n2 ? 0 : -1;
    }

    /**
     * Ranks false before true.
     */
    public int compareAsBoolean(Object aO1, Object aO2) {
        if (aO1.equals(aO2)) {
            return 0;
        }
        return Boolean.TRUE.equals(aO1) ? 1 : -1;
    }

    /**
     * Falls back to the string form when the first value is not Comparable.
     */
    public int compareAsObject(Object aO1, Object aO2) {
        if (aO1 instanceof Comparable<?> c1) {
            return ((Comparable<Object>)c1).compareTo(aO2);
        }
        return aO1.toString().compareTo(aO2.toString());
    }
}
