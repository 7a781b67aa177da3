/*
 * Sort direction a column order can carry.
 */
package net.ralsania.datatable.order;

public enum OrderDirection {
    ASCENDING,
    DESCENDING
}
