package net.ralsania.datatable.expand;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;

/**
 * Options for expanding a weighted table into individual records.
 *
 * @param factor       the integer multiplier applied to every row's weight; must be
 *                     in the range {@code [1, 9999]}
 * @param idColumnName name to give the synthesized ID column; must not be blank
 */
@Builder @JsonDeserialize(builder = ExpandOptions.ExpandOptionsBuilder.class)
public record ExpandOptions(int factor, String idColumnName) {

    /**
     * Largest supported {@code factor}.
     */
    public static final int MAX_FACTOR = 9999;

    /**
     * Width of the zero-padded copy index suffix.
     */
    public static final int SUFFIX_LEN = 4;

    /**
     * This is a compact constructor, so the checks also run when Jackson builds through the Lombok
     * builder. An out-of-range factor or a blank name never yields an instance.
     */
    public ExpandOptions {
        if (factor < 1 || factor > MAX_FACTOR) {
            throw new IllegalArgumentException("factor must be in [1, %d], got: %d".formatted(MAX_FACTOR, factor));
        }
        // Null is tested first so isBlank is never called on null. Names made only of whitespace
        // are rejected too.
        if (idColumnName == null || idColumnName.isBlank()) {
            throw new IllegalArgumentException("idColumnName must not be blank");
        }
    }

    // Lombok completes this builder; declared here for Jackson deserialization.
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ExpandOptionsBuilder {
    }
}
