/*
 * Checks how ConditionBuilder combines parsed conditions into AND and OR stacks, removes or keeps
 * parts by condition or by column, and merges IN-style conditions on the same column, and how each
 * condition kind negates and prints. Every condition is built from text by a parser that has no
 * table meta, so column names stay as written. Most results are checked through toString. There, a
 * stack prints in parentheses, and symbols become operator names such as EQ and NE. Builders are
 * changed in place, so each assertion sees the state left by the calls before it.
 */
package net.ralsania.datatable.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConditionBuilderTest {

	/**
	 * With null meta, the parser checks no column names and does not convert values to a column
	 * type.
	 */
	private final ConditionParser parser = new ConditionParser(null);

	private ICondition c(String aText) {
		return parser.parse(aText);
	}

	@Test
	void composesRemovesAndKeepsConditions() {
		// Calls with the same operator extend one flat stack, so three ANDs give a single
		// three-part parenthesis rather than nested ones.
		ConditionBuilder b = new ConditionBuilder(c("A = 1")).andConditions(c("B = 2")).andConditions(c("C = 3"));
		assertEquals("(A EQ 1 AND B EQ 2 AND C EQ 3)", b.build().toString());
		// A different operator wraps the existing AND stack as the first part of a new OR stack.
		b.orConditions(c("D = 'x'"));
		assertEquals("((A EQ 1 AND B EQ 2 AND C EQ 3) OR D EQ 'x')", b.build().toString());

		// Removal matches by equality, so a fresh parse of the same text finds the part. The OR
		// stack is left with one part and collapses back to the AND stack.
		b.removeConditions(c("D = 'x'"));
		assertEquals("(A EQ 1 AND B EQ 2 AND C EQ 3)", b.build().toString());
		// The stack is already flat, so flatten leaves the output unchanged.
		b.flatten();
		assertEquals("(A EQ 1 AND B EQ 2 AND C EQ 3)", b.build().toString());

		// removeConditionsForColumns takes plain names, while keepConditionsForColumns also
		// accepts a list.
		assertEquals("(A EQ 1 AND C EQ 3)", new ConditionBuilder(b.build()).removeConditionsForColumns("B").build().toString());
		assertEquals("B EQ 2", new ConditionBuilder(b.build()).keepConditionsForColumns(List.of("B")).build().toString());
		// Keeping no columns, or removing the only condition, leaves nothing, and build then
		// returns null instead of an empty stack.
		assertNull(new ConditionBuilder(b.build()).keepConditionsForColumns(List.of()).build());
		assertNull(new ConditionBuilder(c("A = 1")).removeConditions(List.of(c("A = 1"))).build());
		// a column-to-column condition is kept only when both columns are
		assertNull(new ConditionBuilder(c("A = B")).keepConditionsForColumns("A").build());
		// the lone part left of a negated stack keeps the negation
		assertEquals("A NE 1", new ConditionBuilder(c("A = 1 AND B = 2").negate()).removeConditionsForColumns("B").build().toString());
		// Keeping B out of NOT (A = 1 AND B = 2) turns the negation into the operator of the lone
		// part, so the result is B NE 2.
		assertEquals("B NE 2", new ConditionBuilder(c("A = 1 AND B = 2").negate()).keepConditionsForColumns("B").build().toString());
		// a negated stack becomes one part of a new stack
		assertEquals("(NOT (A EQ 1 AND B EQ 2) AND C EQ 3)",
				new ConditionBuilder(c("A = 1 AND B = 2").negate()).andConditions(c("C = 3")).build().toString());
	}

	@Test
	void mergesInConditionsBySameColumnAndPolarity() {
		// Under AND, values on one column are intersected: (1, 2, 3) and (2, 3, 4) give (2, 3).
		// The two inequalities on B become one NOT IN list.
		ICondition and = new ConditionBuilder(c("A IN (1, 2, 3) AND A IN (2, 3, 4) AND B != 'x' AND B != 'y'"))
				.mergeInConditions().build();
		assertEquals("(A IN (2, 3) AND B NOT IN ('x', 'y'))", and.toString());

		// Under OR, equalities on A are united into IN (1, 2). The column-to-column part B = A is
		// not merged and comes first, with the merged IN after it.
		ICondition or = new ConditionBuilder(c("A = 1 OR A = 2 OR B = A")).mergeInConditions().build();
		assertEquals("(B EQ A OR A IN (1, 2))", or.toString());

		// positive minus negative in an AND stack
		ICondition cross = new ConditionBuilder(c("A IN (1, 2) AND A != 2")).mergeInConditions().build();
		// Under AND, a negative value is taken away from the positive list: (1, 2) minus 2 leaves
		// (1).
		assertEquals("A IN (1)", cross.toString());

		ICondition unchanged = c("A = 1 AND B = 2");
		// When there is nothing to merge, build returns the same instance.
		assertSame(unchanged, new ConditionBuilder(unchanged).mergeInConditions().build());
	}

	@Test
	void mergesNewConditionsIntoTheTopLevel() {
		ConditionBuilder b = new ConditionBuilder(c("A IN (1, 2) AND B = 1"));
		// The new A list is intersected with the existing one to give (2). B = 1 merged with B !=
		// 1 leaves an empty list, B IN (). Parts on other columns, and the column-to-column part,
		// are appended.
		b.andMergeConditions(c("A IN (2, 3) AND C = 1"), c("B != 1"), c("D = E"));
		assertEquals("(A IN (2) AND B IN () AND C EQ 1 AND D EQ E)", b.build().toString());

		ConditionBuilder union = new ConditionBuilder(c("A IN (1) AND B = 1"));
		// With the boolean set to true, the values are united even under AND: (1) and (2) give (1,
		// 2).
		union.mergeConditions(ConcatOperator.AND, true, c("A = 2"));
		assertEquals("(A IN (1, 2) AND B EQ 1)", union.build().toString());

		assertEquals("(A IN (1, 2) OR B EQ 1)",
				new ConditionBuilder(c("A = 1 OR B = 1")).orMergeConditions(c("A = 2")).build().toString());
		// another operator only adds
		assertEquals("((A EQ 1 OR B EQ 1) AND A EQ 2)",
				new ConditionBuilder(c("A = 1 OR B = 1")).andMergeConditions(c("A = 2")).build().toString());
		// Merging into an empty builder gives just the merged condition.
		assertEquals("A EQ 2", new ConditionBuilder().andMergeConditions(c("A = 2")).build().toString());
		// A negated stack is not merged into; the new condition becomes a separate part of a new
		// AND stack.
		assertEquals("(NOT (A EQ 1 AND B EQ 1) AND A EQ 2)",
				new ConditionBuilder(c("A = 1 AND B = 1").negate()).andMergeConditions(c("A = 2")).build().toString());
		// a negative entry made positive by a merge is merged as positive afterwards
		assertEquals("(A IN ('x') AND B GT 1)", new ConditionBuilder(c("A != 'p' AND B > 1"))
				.andMergeConditions(c("A = 'x'"), c("A != 'y'")).build().toString());
	}

	@Test
	void negatesAndPrintsEachKind() {
		// Negating a simple condition flips its operator, and negating IN gives NOT IN. The dotted
		// missing value stays in the list.
		assertEquals("A NE 1", c("A = 1").negate().toString());
		assertEquals("A NOT IN (1, .)", c("A IN (1, .)").negate().toString());
		assertEquals("NOT (A EQ 1 OR B LT 2)", c("A = 1 OR B < 2").negate().toString());
		// A one-part negated stack prints NOT without parentheses, and an empty stack prints as
		// "()".
		assertEquals("NOT A EQ 1", ConditionStacked.builder().conditions(new ICondition[] {c("A = 1")}).negated(true).build().toString());
		assertEquals("()", ConditionStacked.builder().conditions(new ICondition[0]).build().toString());
		assertEquals("A IS NOT MISSING", c("A IS MISSING").negate().toString());
		assertEquals("NOT A EQ 1", new ConditionNegated(c("A = 1")).toString());
		assertEquals(c("A = 1"), new ConditionNegated(c("A = 1")).negate());
		// Row indexes print sorted ascending, and only the first ten are shown, followed by "...".
		assertEquals("{RowIndex} IN (0, 1, 2, 3, 4, 5, 6, 7, 8, 9, ...)", new ConditionRowIn(false, new long[] {10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}).toString());
		// Negating a row-index condition flips its boolean flag and keeps the indexes.
		assertEquals(new ConditionRowIn(true, new long[] {1}), new ConditionRowIn(false, new long[] {1}).negate());
		assertEquals("{RowIndex} NOT IN (10, 14)", new ConditionRowIn(false, new long[] {10, 14}).negate().toString());
		// TRUE and FALSE negate to each other's shared instance.
		assertSame(ConditionFalse.FALSE, ConditionTrue.TRUE.negate());
		assertSame(ConditionTrue.TRUE, ConditionFalse.FALSE.negate());
		// A null value is rejected as soon as it is passed to values, before build.
		assertThrows(IllegalArgumentException.class, () -> ConditionIn.builder().column("A").values(new net.ralsania.datatable.values.IDataValue[] {null}));
	}

	@Test
	void stackedBuilderDropsDuplicates() {
		// Duplicates are dropped both in the initial array and in addConditions, and the first
		// appearance sets the order.
		ConditionStacked st = ConditionStacked.builder().conditions(new ICondition[] {c("A = 1"), c("B = 1"), c("A = 1")})
				.addConditions(c("B = 1"), c("C = 1")).build();
		assertEquals("(A EQ 1 AND B EQ 1 AND C EQ 1)", st.toString());
		// toBuilder starts a new builder from the stack's parts, so the removal gives a new stack.
		assertEquals("(B EQ 1 AND C EQ 1)", st.toBuilder().removeConditions(c("A = 1")).build().toString());
		// A null part is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ConditionStacked.builder().conditions(new ICondition[] {null}));
	}
}
