/*
 * Immutable condition that a column holds a missing value, or, when negated, that it does not.
 * toString renders it as "col IS MISSING" or "col IS NOT MISSING", and Jackson builds it through
 * the Lombok builder.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@JsonDeserialize(builder = ConditionMissing.ConditionMissingBuilder.class)
@Builder(toBuilder = true)
@AllArgsConstructor
@Getter
@EqualsAndHashCode
public class ConditionMissing implements ICondition {
    @NonNull
    private final String column;
    /**
     * Builder default, so a builder call or JSON input that omits negated yields the plain,
     * non-negated test.
     */
    @Builder.Default
    private final boolean negated = false;

    @Override
    public Collection<String> getColumns() {
        return Arrays.asList(column);
    }

    @Override
    public ICondition negate() {
        // Returns a new instance with the flag flipped and this one left as it is.
        return toBuilder().negated(!this.negated).build();
    }

    @Override
    public String toString() {
        if (negated) {
            return column + " IS NOT MISSING";
        }
        else {
            return column + " IS MISSING";
        }
    }

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ConditionMissingBuilder {
    }
}
