package net.ralsania.datatable.metadatacache;

/**
 * The outcome of seeding the validation engine's metadata cache (the engine runs elsewhere).
 */
public record SeedOutcome() {
}
