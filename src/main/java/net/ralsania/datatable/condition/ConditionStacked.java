/*
 * Combines several conditions under one concat operator (AND by default) with an optional negation
 * of the whole group. Every builder path that sets, adds or removes conditions funnels into
 * conditions(), which rejects null elements, drops duplicates by equals and stores a private copy.
 * Once built, the array is exposed as a copy, a stream or by index, and getColumns and toString
 * walk it in stored order.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.ralsania.datatable.help.CDT;

import org.jspecify.annotations.Nullable;

@Value
@NonFinal
@AllArgsConstructor
@Builder(toBuilder = true, builderClassName = "ConditionStackedBuilder")
@JsonDeserialize(builder = ConditionStacked.ConditionStackedBuilder.class)
public class ConditionStacked implements ICondition {

	@lombok.NonNull
	ICondition[] conditions;

	/**
	 * Returns a copy, so callers cannot reorder or replace entries in the stored array;
	 * getCondition and the stream read it directly.
	 */
	public ICondition[] getConditions() {
		return Arrays.copyOf(conditions, conditions.length);
	}

	@JsonIgnore
	public Stream<ICondition> getConditionsAsStream() {
		return Arrays.stream(conditions);
	}

	@JsonIgnore
	public int getConditionCount() {
		return conditions.length;
	}

	@JsonIgnore
	public ICondition getCondition(int aIndex) {
		return conditions[aIndex];
	}

	@lombok.NonNull
	@NonFinal
	@Builder.Default
	ConcatOperator operator = ConcatOperator.AND;

	@Builder.Default
	boolean negated = false;

	@JsonPOJOBuilder(withPrefix = "")
	public static class ConditionStackedBuilder {
		/**
		 * A null argument clears the field, which makes a later build() fail Lombok's null check
		 * on conditions; a null element instead throws with its index.
		 */
		public ConditionStackedBuilder conditions(ICondition @Nullable [] aConditions) throws IllegalArgumentException {
			if (aConditions == null) {
				this.conditions = null;
				return this;
			}
			
			for (int i = 0; i < aConditions.length; i++) {
				if (aConditions[i] == null) {
					throw new IllegalArgumentException("Null condition found at index %d".formatted(i));
				}
			}
			// drop duplicates, keeping the first occurrence order
			LinkedHashSet<ICondition> deduped = new LinkedHashSet<>(Arrays.asList(aConditions));
			// Order follows first occurrence, so [A, B, A] becomes [A, B]; a new array is only
			// made when something was dropped.
			if (deduped.size() < aConditions.length) {
				aConditions = deduped.toArray(ICondition[]::new);
			}
			// The copy detaches the builder from the caller's array, which could otherwise change
			// after this call.
			this.conditions = Arrays.copyOf(aConditions, aConditions.length);
			return this;
		}

		@JsonIgnore
		public ConditionStackedBuilder setConditions(ICondition... aConditions) throws IllegalArgumentException {
			return conditions(aConditions);
		}

		@JsonIgnore
		public ConditionStackedBuilder setConditions(@Nullable List<ICondition> aConditions) throws IllegalArgumentException {
			if (aConditions == null) {
				this.conditions = null;
				return this;
			}
			return conditions(aConditions.toArray(ICondition[]::new));			
		}
		
		@JsonIgnore
		public ConditionStackedBuilder addConditions(ICondition... aConditions) throws IllegalArgumentException {
			if (CDT.isEmptyOrNull(aConditions)) {
				return this;
			}
			if (this.conditions == null) {
				return conditions(aConditions);
			}
			
			// Existing entries come first, then the new ones, and the whole array goes back
			// through conditions(), so an added condition equal to one already present is dropped.
			ICondition[] arr = Arrays.copyOf(this.conditions, this.conditions.length + aConditions.length); 
			System.arraycopy(aConditions, 0, arr, this.conditions.length, aConditions.length);
			return conditions(arr);
		}

		@JsonIgnore
		public ConditionStackedBuilder addConditions(List<ICondition> aConditions) throws IllegalArgumentException {
			if (CDT.isEmptyOrNull(aConditions)) {
				return this;
			}
			return addConditions(aConditions.toArray(ICondition[]::new));
		}

		@JsonIgnore
		public ConditionStackedBuilder removeConditions(ICondition... aConditions) {
			if (CDT.isEmptyOrNull(this.conditions)) {
				return this;
			}
			
			if (CDT.isEmptyOrNull(aConditions)) {
				return this;
			}

			return removeConditions(Arrays.asList(aConditions));
		}
		
		@JsonIgnore
		public ConditionStackedBuilder removeConditions(List<ICondition> aConditions) {
			if (CDT.isEmptyOrNull(this.conditions)) {
				return this;
			}
			
			if (CDT.isEmptyOrNull(aConditions)) {
				return this;
			}

			// Matching uses List.contains and so equals; every stored entry equal to any given one
			// is removed, and removing all of them leaves an empty, non-null array.
			ICondition[] newConds = Arrays.stream(this.conditions)
				.filter((c) -> !aConditions.contains(c))
				.toArray(ICondition[]::new)
			;
			
			return conditions(newConds);
			
		}

	}

	@JsonIgnore
	@Override
	public Collection<String> getColumns() {
		// A HashSet merges columns shared by several children and does not keep their order.
		HashSet<String> res = new HashSet<>();
		for (var c : this.conditions) {
			res.addAll(c.getColumns());
		}
		return res;
	}

	@Override
	public ConditionStacked negate() {
		// Only the group flag flips; child conditions stay as they are, so the result prints as
		// NOT (a AND b) rather than being rewritten.
		return toBuilder().negated(!negated).build();
	}

	@Override
	public String toString() {
		final int cnt = getConditionCount();
		// A single child prints without parentheses; an empty group prints "()" even when negated.
		if (cnt == 1) {
			if (negated) {
				return "NOT " + this.conditions[0].toString();
			} else {
				return this.conditions[0].toString();
			}
		} else if (cnt == 0) {
			return "()";
		} else {
			StringBuilder sb = new StringBuilder();
			if (negated) {
				sb.append("NOT ");
			}
			sb.append("(");

			for (int i = 0; i < cnt; i++) {
				if (i > 0) {
					sb.append(" ").append(this.operator).append(" ");
				}
				sb.append(getCondition(i));
			}
			sb.append(")");

			return sb.toString();
		}
	}
}
