package net.ralsania.datatable.metadata;

/**
 * The validated dataset metadata behind a library, as the validation engine provides it.
 * The engine is a host program that runs elsewhere; this library only passes it on.
 */
public interface IMetadataLibrary {
}
