package net.ralsania.datatable.condition;

import static java.util.Arrays.asList;
import static java.util.Objects.requireNonNull;
import static net.ralsania.datatable.condition.ConcatOperator.AND;
import static net.ralsania.datatable.condition.ConcatOperator.OR;
import static net.ralsania.datatable.condition.ConditionOperator.EQ;
import static net.ralsania.datatable.condition.ConditionOperator.NE;
import static net.ralsania.datatable.help.CDT.containsAny;
import static net.ralsania.datatable.help.CDT.isEmptyOrNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import net.ralsania.datatable.values.DataValueVariable;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * Builder for an {@link ICondition}.
 */
@Setter
@Getter
public class ConditionBuilder
{
	/**
	 * Merge keys end in "|false" for positive conditions (EQ, IN) and "|true" for negated ones
	 * (NE, NOT IN). This matches "|" + isNegated() for ConditionIn, so simple and IN conditions on
	 * the same column land in one group.
	 */
	private static final String KEY_SUFFIX_FALSE = "|false";
	private static final String KEY_SUFFIX_TRUE = "|true";
	/**
	 * Null means no condition, so build() may return null.
	 */
	private @Nullable ICondition condition;

	public ConditionBuilder()
	{
	}

	public ConditionBuilder(final @Nullable ICondition aCondition)
	{
		condition = aCondition;
	}

	/**
	 * Build the condition.
	 *
	 * @return condition
	 */
	public @Nullable ICondition build()
	{
		return condition;
	}

	/**
	 * Returns true if a real condition is set.
	 */
	protected boolean isConditionSet()
	{
		return ConditionSupport.isRealCondition(condition);
	}

	/**
	 * Add to {@link #condition} using given conditions.
	 *
	 * @param aOperator AND or OR
	 * @param aConditions will be combined via given operator
	 * @return this
	 * @throws IllegalArgumentException
	 */
	public ConditionBuilder addConditions(final ConcatOperator aOperator, final ICondition... aConditions)
			throws IllegalArgumentException
	{
		if (isEmptyOrNull(aConditions))
		{
			return this;
		}

		if (!isConditionSet())
		{
			// A first single condition is taken as is, without wrapping it in a stack.
			if (aConditions.length == 1)
			{
				condition = aConditions[0];
			}
			else
			{
				// mind operator priority AND over OR
				condition = ConditionStacked.builder() //
						.conditions(aConditions) //
						.operator(aOperator) //
						.build();
			}
			return this;
		}

		// check if we have to combine same operator stack into one
		if (condition instanceof final ConditionStacked cSt //
				&& !cSt.isNegated() //
				&& cSt.getOperator() == aOperator)
		{
			condition = cSt.toBuilder() //
					.addConditions(aConditions) //
					.build();
			return this;
		}

		// The existing condition becomes one child, so its own operator or negation stays grouped.
		// Example: OR[a, b] then AND c gives AND[OR[a, b], c].
		condition = ConditionStacked.builder() //
				.operator(aOperator) //
				.addConditions(requireNonNull(condition)) //
				.addConditions(aConditions) //
				.build();
		return this;
	}

	/**
	 * Add to {@link #condition} using given conditions as AND.
	 *
	 * @param aConditions will be combined with an AND
	 * @return this
	 * @throws IllegalArgumentException
	 */
	public ConditionBuilder andConditions(final ICondition... aConditions) throws IllegalArgumentException
	{
		return addConditions(AND, aConditions);
	}

	/**
	 * Add to {@link #condition} using given conditions as OR.
	 *
	 * @param aConditions will be combined with an OR
	 * @return this
	 * @throws IllegalArgumentException
	 */
	public ConditionBuilder orConditions(final ICondition... aConditions) throws IllegalArgumentException
	{
		return addConditions(OR, aConditions);
	}

	/**
	 * Exactly remove those conditions.
	 *
	 * @param aConditions to remove
	 * @return this
	 */
	public ConditionBuilder removeConditions(final ICondition... aConditions)
	{
		if (isEmptyOrNull(aConditions))
		{
			return this;
		}

		return removeConditions(asList(aConditions));
	}

	/**
	 * Exactly remove those conditions.
	 *
	 * @param aConditions to remove
	 * @return this
	 */
	public ConditionBuilder removeConditions(final List<ICondition> aConditions)
	{
		if (isEmptyOrNull(aConditions))
		{
			return this;
		}

		if (!isConditionSet())
		{
			return this;
		}

		// Matching uses equals on the whole condition. Otherwise only children of a top-level
		// stack are considered; a non-matching leaf is kept.
		if (aConditions.contains(condition))
		{
			condition = null;
			return this;
		}

		if (condition instanceof final ConditionStacked cs)
		{
			condition = cs.toBuilder() //
					.removeConditions(aConditions) //
					.build();
			return this;
		}

		return this;
	}

	/**
	 * Remove all conditions referring to one of the given columns in any of its
	 * leafs.
	 *
	 * @param aColumns to test
	 * @return this
	 */
	public ConditionBuilder removeConditionsForColumns(final List<String> aColumns)
	{
		if (!isConditionSet())
		{
			return this;
		}
		if (isEmptyOrNull(aColumns))
		{
			return this;
		}
		return removeConditionsForColumns(aColumns.toArray(String[]::new));
	}

	/**
	 * Remove all conditions referring to one of the given columns in any of its
	 * leafs
	 *
	 * @param aColumns to test
	 * @return this
	 */
	public ConditionBuilder removeConditionsForColumns(final String... aColumns)
	{
		if (!isConditionSet())
		{
			return this;
		}
		if (isEmptyOrNull(aColumns))
		{
			return this;
		}
		condition = removeForColumns(requireNonNull(condition), aColumns);
		return this;
	}

	/**
	 * Returns null when nothing is left. Empty stacks vanish from their parent bottom-up. A leaf
	 * is dropped if any of its columns, including those named by variable values, is listed.
	 */
	private static @Nullable ICondition removeForColumns(final ICondition aCondition, final String[] aColumns)
	{
		// handle stacked
		if (aCondition instanceof final ConditionStacked cs)
		{
			ICondition[] remaining = cs.getConditionsAsStream() //
					.map((c) -> removeForColumns(c, aColumns)) //
					.filter((c) -> c != null) //
					.toArray(ICondition[]::new);
			if (remaining.length == 0)
			{
				return null;
			}
			if (remaining.length == 1)
			{
				// A single survivor replaces its stack, so a negated stack's NOT has to move onto
				// it, or the meaning flips. Example: NOT AND[a, b] with b removed becomes NOT a.
				return cs.isNegated() ? remaining[0].negate() : remaining[0];
			}
			return cs.toBuilder() //
					.conditions(remaining) //
					.build();
		}

		// check against leaf condition
		if (containsAny(aCondition.getColumns(), aColumns))
		{
			return null;
		}

		return aCondition;
	}

	/**
	 * Keep only conditions referring exclusively to the given columns.
	 *
	 * @param aColumns column names to test
	 * @return this
	 */
	public ConditionBuilder keepConditionsForColumns(final List<String> aColumns)
	{
		if (!isConditionSet())
		{
			return this;
		}

		// An empty list clears the whole condition, unlike removeConditionsForColumns, where it is
		// a no-op.
		if (isEmptyOrNull(aColumns))
		{
			condition = null;
			return this;
		}

		return keepConditionsForColumns(aColumns.toArray(String[]::new));
	}

	/**
	 * Keep only conditions referring exclusively to the given columns.
	 *
	 * @param aColumns column names to test
	 * @return this
	 */
	public ConditionBuilder keepConditionsForColumns(final String... aColumns)
	{
		if (!isConditionSet())
		{
			return this;
		}

		if (isEmptyOrNull(aColumns))
		{
			condition = null;
			return this;
		}

		condition = keepForColumns(requireNonNull(condition), new HashSet<>(Arrays.asList(aColumns)));
		return this;
	}

	/**
	 * A leaf is kept only if every column it refers to is allowed. Example: allowed {a} keeps a ==
	 * 1 but drops a leaf whose variable value names column b.
	 */
	private static @Nullable ICondition keepForColumns(final ICondition aCondition, final Collection<String> aAllowed)
	{
		// handle stacked
		if (aCondition instanceof final ConditionStacked cs)
		{
			ICondition[] remaining = cs.getConditionsAsStream() //
					.map((c) -> keepForColumns(c, aAllowed)) //
					.filter((c) -> c != null) //
					.toArray(ICondition[]::new);
			if (remaining.length == 0)
			{
				return null;
			}
			if (remaining.length == 1)
			{
				return cs.isNegated() ? remaining[0].negate() : remaining[0];
			}
			return cs.toBuilder() //
					.conditions(remaining) //
					.build();
		}

		// check against leaf condition: keep only if ALL columns are allowed
		if (aAllowed.containsAll(aCondition.getColumns()))
		{
			return aCondition;
		}

		return null;
	}

	/**
	 * Merge those {@link ConditionIn} and {@link ConditionSimple} conditions within
	 * the existing stack which refer to the same column and have the same polarity
	 * (both positive or both negative) into one {@link ConditionIn}:
	 * <ul>
	 * <li>{@code IN}, {@code NOT IN}, {@code col == a} and {@code col != a} are
	 * taken into account</li>
	 * <li>the values are united or intersected depending on the polarity and the
	 * stack operator</li>
	 * </ul>
	 * <p>
	 * In an <b>AND</b> stack, additionally positive and negative values of the same
	 * column are cross-checked:
	 * <ul>
	 * <li>{@code col == x AND col != y} -&gt; {@code IN (x, ...) minus y} (only
	 * positive values remaining)</li>
	 * </ul>
	 * <p>
	 * If no mergeable conditions exist, the condition stays unchanged.
	 *
	 * @return this
	 */
	public ConditionBuilder mergeInConditions()
	{
		// Only a top-level stack is merged. Nested stacks are passed through untouched as
		// unmergeable children.
		if (!(condition instanceof final ConditionStacked cs))
		{
			return this;
		}

		ConcatOperator op = cs.getOperator();
		boolean andOperator = op == AND;

		// group mergeable conditions by key (column|negated)
		// preserve insertion order for deterministic merging
		Map<String, List<ICondition>> groups = new LinkedHashMap<>();
		List<ICondition> nonMergeable = new ArrayList<>();

		for (ICondition child : cs.getConditions())
		{
			String key = getMergeKey(child);
			if (key != null)
			{
				groups.computeIfAbsent(key, s -> new ArrayList<>()).add(child);
			}
			else
			{
				nonMergeable.add(child);
			}
		}

		// check if we actually have anything to merge
		boolean hasMerge = groups.values().stream().anyMatch(l -> l.size() > 1);

		// in AND stacks, also check for cross-polarity merges
		if (!hasMerge && andOperator)
		{
			for (String key : groups.keySet())
			{
				String crossKey = getCrossPolarityKey(key);
				if (groups.containsKey(crossKey))
				{
					hasMerge = true;
					break;
				}
			}
		}

		// Return early so the condition instance stays the same when nothing merges.
		if (!hasMerge)
		{
			return this;
		}

		// merge same-polarity groups
		Map<String, ICondition> merged = new LinkedHashMap<>();

		for (Map.Entry<String, List<ICondition>> entry : groups.entrySet())
		{
			List<ICondition> group = entry.getValue();
			// Single-member groups keep their original object and are not turned into a
			// ConditionIn, unless the cross-polarity step below uses them.
			if (group.size() == 1)
			{
				merged.put(entry.getKey(), group.getFirst());
				continue;
			}

			// extract common info
			ICondition first = group.getFirst();
			String column;
			boolean negated;
			if (first instanceof final ConditionIn ci)
			{
				column = ci.getColumn();
				negated = ci.isNegated();
			}
			else
			{
				final ConditionSimple cs2 = (ConditionSimple) first;
				column = cs2.getColumn();
				negated = cs2.getOperator() == NE;
			}

			// determine union vs intersection based on polarity and stack operator:
			// NOT IN (a) AND NOT IN (b) -> union [NOT IN (a, b)]
			// IN (a) AND IN (b) -> intersection [IN (a) ∩ IN (b)]
			// IN (a) OR IN (b) -> union [IN (a, b)]
			// NOT IN (a) OR NOT IN (b) -> intersection [NOT IN (a) ∩ NOT IN (b)]
			boolean useUnion = (negated && andOperator) || (!negated && op == OR);

			List<Set<IDataValue>> valueSets = new ArrayList<>();
			for (ICondition c : group)
			{
				valueSets.add(extractValues(c));
			}

			// LinkedHashSet keeps the first-seen order and drops duplicate values. Example in AND:
			// a == 1 and a IN (1, 2) give IN (1). An empty intersection yields an IN with no
			// values.
			Set<IDataValue> combined = new LinkedHashSet<>(valueSets.getFirst());
			for (int i = 1; i < valueSets.size(); i++)
			{
				if (useUnion)
				{
					combined.addAll(valueSets.get(i));
				}
				else
				{
					combined.retainAll(valueSets.get(i));
				}
			}

			merged.put(entry.getKey(),
					ConditionIn.builder() //
							.column(column) //
							.negated(negated) //
							.values(combined.toArray(IDataValue[]::new)) //
							.build());
		}

		if (andOperator)
		{
			// Cross-polarity merge for AND stacks:
			// positive && negative of same column → positive minus negative
			Set<String> consumed = new LinkedHashSet<>();
			Map<String, ICondition> crossMerged = new LinkedHashMap<>();

			for (String key : merged.keySet())
			{
				if (consumed.contains(key))
				{
					continue;
				}
				String crossKey = getCrossPolarityKey(key);
				if (merged.containsKey(crossKey) && !consumed.contains(crossKey))
				{
					// determine which is positive and which is negative
					String posKey = key.endsWith(KEY_SUFFIX_FALSE) ? key : crossKey;
					String negKey = key.endsWith(KEY_SUFFIX_TRUE) ? key : crossKey;
					Set<IDataValue> posValues = extractValues(requireNonNull(merged.get(posKey)));
					Set<IDataValue> negValues = extractValues(requireNonNull(merged.get(negKey)));
					// Example: IN (1, 2, 3) AND != 2 gives IN (1, 3). Both keys are consumed, so
					// each column is cross-merged at most once.
					posValues.removeAll(negValues);

					// lastIndexOf keeps column names that contain '|' intact.
					String column = posKey.substring(0, posKey.lastIndexOf('|'));
					crossMerged.put(posKey, ConditionIn.builder() //
							.column(column) //
							.negated(false) //
							.values(posValues.toArray(IDataValue[]::new)) //
							.build());

					consumed.add(posKey);
					consumed.add(negKey);
				}
			}

			// Result order is unmergeable children first, then merged groups not consumed, then
			// cross-polarity results. The original child order is not kept.
			List<ICondition> result = new ArrayList<>(nonMergeable);
			for (Map.Entry<String, ICondition> entry : merged.entrySet())
			{
				if (!consumed.contains(entry.getKey()))
				{
					result.add(entry.getValue());
				}
			}
			result.addAll(crossMerged.values());

			condition = cs.toBuilder() //
					.setConditions(result) //
					.build();
		}
		else
		{
			List<ICondition> result = new ArrayList<>(nonMergeable);
			result.addAll(merged.values());

			condition = cs.toBuilder() //
					.setConditions(result) //
					.build();
		}

		return this;
	}

	/**
	 * Precondition: the key ends in one of the two suffixes, as every key from getMergeKey does.
	 * Otherwise the wrong characters are cut off.
	 */
	private static String getCrossPolarityKey(final String aKey)
	{
		if (aKey.endsWith(KEY_SUFFIX_FALSE))
		{
			return aKey.substring(0, aKey.length() - KEY_SUFFIX_FALSE.length()) + KEY_SUFFIX_TRUE;
		}
		return aKey.substring(0, aKey.length() - KEY_SUFFIX_TRUE.length()) + KEY_SUFFIX_FALSE;
	}

	private static @Nullable String getMergeKey(final ICondition aCondition)
	{
		if (aCondition instanceof final ConditionIn ci)
		{
			return ci.getColumn() + "|" + ci.isNegated();
		}
		if (aCondition instanceof final ConditionSimple cs)
		{
			// Variable values name a column rather than a literal, so they cannot be set-combined.
			if (cs.getValue() instanceof DataValueVariable)
			{
				return null;
			}
			if (cs.getOperator() == EQ)
			{
				return cs.getColumn() + KEY_SUFFIX_FALSE;
			}
			if (cs.getOperator() == NE)
			{
				return cs.getColumn() + KEY_SUFFIX_TRUE;
			}
		}
		return null;
	}

	private static Set<IDataValue> extractValues(final ICondition aCondition)
	{
		if (aCondition instanceof final ConditionIn ci)
		{
			return new LinkedHashSet<>(Arrays.asList(ci.getValues()));
		}
		final ConditionSimple cs = (ConditionSimple) aCondition;
		Set<IDataValue> res = new LinkedHashSet<>();
		res.add(cs.getValue());
		return res;
	}

	/**
	 * Column and polarity come from aExisting. The caller only pairs conditions with the same key.
	 * aUseUnion true forces a union whatever the polarity and operator.
	 */
	private static ICondition mergeTwoSamePolarity(final ICondition aExisting, final ICondition aNew,
			boolean aUseUnion, final ConcatOperator aOperator)
	{
		// extract column and negated from existing condition
		String column;
		boolean negated;
		if (aExisting instanceof final ConditionIn ci)
		{
			column = ci.getColumn();
			negated = ci.isNegated();
		}
		else
		{
			final ConditionSimple cs = (ConditionSimple) aExisting;
			column = cs.getColumn();
			negated = cs.getOperator() == NE;
		}

		if (!aUseUnion)
		{
			// determine union vs intersection based on polarity and stack operator:
			// NOT IN (a) AND NOT IN (b) -> union [NOT IN (a, b)]
			// IN (a) AND IN (b) -> intersection [IN (a) ∩ IN (b)]
			// IN (a) OR IN (b) -> union [IN (a, b)]
			// NOT IN (a) OR NOT IN (b) -> intersection [NOT IN (a) ∩ NOT IN (b)]
			aUseUnion = (negated && aOperator == AND) || (!negated && aOperator == OR);
		}

		Set<IDataValue> values = extractValues(aExisting);
		Set<IDataValue> newValues = extractValues(aNew);

		if (aUseUnion)
		{
			values.addAll(newValues);
		}
		else
		{
			values.retainAll(newValues);
		}

		return ConditionIn.builder() //
				.column(column) //
				.negated(negated) //
				.values(values.toArray(IDataValue[]::new)) //
				.build();
	}

	/**
	 * The result is always non-negated. Values of the negative side are only removed, never kept
	 * as NOT IN.
	 */
	private static ICondition mergeCrossPolarity(final ICondition aPositive, final ICondition aNegative)
	{
		String column;
		if (aPositive instanceof final ConditionIn ci)
		{
			column = ci.getColumn();
		}
		else
		{
			column = ((ConditionSimple) aPositive).getColumn();
		}

		Set<IDataValue> posValues = extractValues(aPositive);
		Set<IDataValue> negValues = extractValues(aNegative);
		posValues.removeAll(negValues);

		return ConditionIn.builder() //
				.column(column) //
				.negated(false) //
				.values(posValues.toArray(IDataValue[]::new)) //
				.build();
	}

	/**
	 * Merge the given conditions into the condition using the given operator.
	 * <p>
	 * Only the <b>top level</b> is handled and merging applies only to pairs of
	 * same column/same polarity:
	 * <ul>
	 * <li>within AND: {@code IN (a,b)} x {@code IN (c,d)} -&gt; intersection,
	 * {@code NOT IN (a,b)} x {@code NOT IN (c,d)} -&gt; {@code NOT IN (a,b,c,d)}</li>
	 * <li>within OR: {@code IN (a,b)} x {@code IN (c,d)} -&gt; {@code IN (a,b,c,d)},
	 * {@code NOT IN (a,b)} x {@code NOT IN (c,d)} -&gt; intersection</li>
	 * <li>cross-polarity in AND: {@code col == x} + {@code col != y} -&gt; {@code IN (x,...) minus y}</li>
	 * </ul>
	 * <p>
	 * If it's not the same operator, nothing is merged and just added.<br>
	 * Variable values ({@link DataValueVariable}) abort the merge and add to the end.
	 *
	 * @param aOperator AND or OR, the operator to use depending on the top-level
	 *                  that we just check here.
	 * @param aConditions will be combined via given operator
	 * @return this
	 */
	public ConditionBuilder mergeConditions(final ConcatOperator aOperator, final ICondition... aConditions)
	{
		return mergeConditions(aOperator, false, aConditions);
	}

	/**
	 * Same as {@link #mergeConditions(ConcatOperator, ICondition...)}.
	 *
	 * @param aOperator AND or OR, the operator to use depending on the top-level
	 *                  that we just check here.
	 * @param aUnionValues controls whether to use union/intersection for merging values
	 *                  of the same column: {@code true} always union, {@code false}
	 *                  decided by polarity and operator
	 * @param aConditions will be combined via given operator
	 * @return this
	 */
	public ConditionBuilder mergeConditions(final ConcatOperator aOperator, final boolean aUnionValues,
			final ICondition... aConditions)
	{
		if (isEmptyOrNull(aConditions))
		{
			return this;
		}

		if (!isConditionSet())
		{
			return addConditions(aOperator, aConditions);
		}

		// Only a non-negated stack with the same operator is merged into. Anything else goes
		// through addConditions and gets wrapped.
		if (condition instanceof final ConditionStacked cs && !cs.isNegated() && cs.getOperator() == aOperator)
		{
			// flatten same-operator non-negated stacks in new conditions (transitive)
			List<ICondition> flatNew = new ArrayList<>();
			for (ICondition c : aConditions)
			{
				// New conditions are flattened first, so nested same-operator groups contribute
				// their leaves to merging.
				ICondition flat = flattenCondition(c);
				if (flat instanceof final ConditionStacked fcs //
						&& !fcs.isNegated() //
						&& fcs.getOperator() == aOperator)
				{
					flatNew.addAll(Arrays.asList(fcs.getConditions()));
				}
				else
				{
					flatNew.add(flat);
				}
			}

			List<ICondition> existing = new ArrayList<>(Arrays.asList(cs.getConditions()));
			// build index: key -> index in existing
			Map<String, Integer> keyToIndex = new LinkedHashMap<>();
			for (int i = 0; i < existing.size(); i++)
			{
				String key = getMergeKey(existing.get(i));
				if (key != null)
				{
					// If several existing children share a key, only the first one absorbs later
					// merges.
					keyToIndex.putIfAbsent(key, i);
				}
			}

			for (ICondition newCond : flatNew)
			{
				String newKey = getMergeKey(newCond);
				if (newKey == null)
				{
					// Without a merge key (variables, other operators, stacks) the condition is
					// appended as is.
					existing.add(newCond);
					continue;
				}

				Integer idx = keyToIndex.get(newKey);
				if (idx != null)
				{
					// same polarity match: merge
					ICondition mergedCond = mergeTwoSamePolarity(existing.get(idx), newCond, aUnionValues, aOperator);
					existing.set(idx, mergedCond);
					continue;
				}

				// cross-polarity check in AND stacks
				if (aOperator == AND)
				{
					String crossKey = getCrossPolarityKey(newKey);
					Integer crossIdx = keyToIndex.get(crossKey);
					if (crossIdx != null)
					{
						ICondition existingCond = existing.get(crossIdx);
						boolean newIsNegated = newKey.endsWith(KEY_SUFFIX_TRUE);
						// Either way the merged entry is positive and filed under the positive
						// key. A later NE on the same column therefore cross-merges into it again,
						// and the stack keeps one entry per column.
						if (newIsNegated)
						{
							// existing is positive (col == x), new is negative (col != y)
							// result: positive minus negative
							existing.set(crossIdx, mergeCrossPolarity(existingCond, newCond));
						}
						else
						{
							// existing is negative (col != y), new is positive (col == x)
							// result: positive minus negative
							existing.set(crossIdx, mergeCrossPolarity(newCond, existingCond));
							// the entry is positive now: file it under its new key
							keyToIndex.remove(crossKey);
							keyToIndex.put(newKey, crossIdx);
						}
						continue;
					}
				}

				// no match: add and update index
				keyToIndex.put(newKey, existing.size());
				existing.add(newCond);
			}

			condition = cs.toBuilder() //
					.setConditions(existing) //
					.build();
			return this;
		}

		// different operator: simple add
		return addConditions(aOperator, aConditions);
	}

	/**
	 * Same as {@link #mergeConditions(ConcatOperator, ICondition...)} with AND.
	 *
	 * @param aConditions will be combined with AND
	 * @return this
	 */
	public ConditionBuilder andMergeConditions(final ICondition... aConditions)
	{
		return mergeConditions(ConcatOperator.AND, aConditions);
	}

	/**
	 * Same as {@link #mergeConditions(ConcatOperator, ICondition...)} with OR.
	 *
	 * @param aConditions will be combined with OR
	 * @return this
	 */
	public ConditionBuilder orMergeConditions(final ICondition... aConditions)
	{
		return mergeConditions(ConcatOperator.OR, aConditions);
	}

	/**
	 * Recursively flatten same-operator non-negated stacks inside the condition.
	 * This transforms {@code AND[AND[a,b], c]} into {@code AND[a,b,c]}.
	 * <p>
	 * Negated stacks are not flattened (they represent NOT of the inner group).
	 *
	 * @return this
	 */
	public ConditionBuilder flatten()
	{
		if (condition != null)
		{
			condition = flattenCondition(condition);
		}
		return this;
	}

	/**
	 * Children are flattened before splicing, so AND[AND[AND[a, b]], c] becomes AND[a, b, c] in
	 * one pass. Non-stacked conditions are returned as the same instance.
	 */
	private static ICondition flattenCondition(final ICondition aCondition)
	{
		if (aCondition instanceof final ConditionStacked cs)
		{
			// The negated level is kept, because splicing its children into the parent would drop
			// the NOT.
			if (cs.isNegated())
			{
				// negated stack: do not flatten, but flatten children
				ICondition[] flattened = cs.getConditionsAsStream() //
						.map(ConditionBuilder::flattenCondition) //
						.toArray(ICondition[]::new);
				return cs.toBuilder() //
						.conditions(flattened) //
						.build();
			}

			// non-negated stack: flatten same-operator children
			List<ICondition> result = new ArrayList<>();
			for (ICondition child : cs.getConditions())
			{
				ICondition flat = flattenCondition(child);
				if (flat instanceof final ConditionStacked childCs//
						&& !childCs.isNegated()//
						&& childCs.getOperator() == cs.getOperator())
				{
					// splice in the flattened children
					result.addAll(Arrays.asList(childCs.getConditions()));
				}
				else
				{
					result.add(flat);
				}
			}

			return cs.toBuilder() //
					.setConditions(result) //
					.build();
		}

		return aCondition;
	}
}
