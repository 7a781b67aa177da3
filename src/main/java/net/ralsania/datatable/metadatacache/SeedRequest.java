package net.ralsania.datatable.metadatacache;

/**
 * A request to seed the validation engine's metadata cache (the engine runs elsewhere).
 */
public record SeedRequest() {
}
