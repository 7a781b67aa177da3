/*
 * Wraps one condition and applies where it does not. It reports the wrapped condition's columns
 * and prints as NOT followed by it. Lombok and Jackson both build it through the same builder.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Condition which applies when its condition does not.
 */
@Value
@NonFinal
@AllArgsConstructor
@Builder(toBuilder = true, builderClassName = "ConditionNegatedBuilder")
@JsonDeserialize(builder = ConditionNegated.ConditionNegatedBuilder.class)
public class ConditionNegated implements ICondition {

	@lombok.NonNull
	ICondition condition;

	/**
	 * An empty prefix lets Jackson call the Lombok builder's setter methods, which are named like
	 * the properties.
	 */
	@JsonPOJOBuilder(withPrefix = "")
	public static class ConditionNegatedBuilder {
	}

	@JsonIgnore
	@Override
	public Collection<String> getColumns() {
		return condition.getColumns();
	}

	@JsonIgnore
	@Override
	public ICondition negate() {
		// Negating a negation gives the wrapped condition back, so a double NOT never nests.
		return condition;
	}

	@Override
	public String toString() {
		return "NOT " + condition;
	}
}
