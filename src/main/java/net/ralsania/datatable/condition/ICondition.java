/*
 * Defines the row-condition contract: a condition reports the columns it reads and returns its own
 * negation, and Jackson stores a "type" name so each condition deserializes back to its concrete
 * class.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collection;

/**
 * A row condition on a data table, serialized polymorphically by its "type" property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
		// Each name is the "type" value written and read for that class, so renaming one makes
		// stored conditions of that kind unreadable.
		@JsonSubTypes.Type(value = ConditionStacked.class, name = "stacked"),
		@JsonSubTypes.Type(value = ConditionSimple.class, name = "simple"),
		@JsonSubTypes.Type(value = ConditionIn.class, name = "in"),
		@JsonSubTypes.Type(value = ConditionMissing.class, name = "missing"),
		@JsonSubTypes.Type(value = ConditionTrue.class, name = "true"),
		@JsonSubTypes.Type(value = ConditionFalse.class, name = "false"),
		@JsonSubTypes.Type(value = ConditionRowIn.class, name = "rowIn"),
		@JsonSubTypes.Type(value = ConditionNegated.class, name = "not")
})
public interface ICondition
{
	@JsonIgnore
	public Collection<String> getColumns();

	@JsonIgnore
	public ICondition negate();
}
