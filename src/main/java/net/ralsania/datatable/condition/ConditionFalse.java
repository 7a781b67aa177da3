package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import lombok.EqualsAndHashCode;

/**
 * Condition which is always false.<p>
 * {@link #negate()} returns the {@link ConditionTrue}.
 */
@EqualsAndHashCode
public final class ConditionFalse implements ICondition
{
	/**
	 * The one and only instance of the {@link ConditionFalse}.
	 */
	public static final ConditionFalse FALSE = new ConditionFalse();

	/**
	 * Private, so FALSE is the only instance created in code.
	 */
	private ConditionFalse()
	{
	}

	/**
	 * Jackson uses this factory, so deserializing yields the shared FALSE instance instead of a
	 * new object.
	 */
	@JsonCreator
	private static ConditionFalse getInstance()
	{
		// return singleton
		return ConditionFalse.FALSE;
	}

	@Override
	@JsonIgnore
	public Collection<String> getColumns()
	{
		return Collections.emptyList();
	}

	@Override
	@JsonIgnore
	public ICondition negate()
	{
		return ConditionTrue.TRUE;
	}

	@Override
	public String toString()
	{
		return "FALSE";
	}
}
