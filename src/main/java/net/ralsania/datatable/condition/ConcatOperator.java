/*
 * The ways of joining conditions.
 */
package net.ralsania.datatable.condition;

public enum ConcatOperator {
    AND, OR
}
