package net.ralsania.datatable;

import org.jspecify.annotations.Nullable;

/**
 * The meta data of a library or of a library member.
 *
 * @param name the name
 * @param label an optional label
 */
public record MetaTable(String name, @Nullable String label) {
}
