/*
 * Checks MemberFindingReport's indexes of a member's findings by row and by variable. It also
 * checks FindingConditionBuilder, which turns row findings into conditions matching the flagged
 * rows by their recorded values and falls back to ConditionFalse when nothing usable remains.
 */
package net.ralsania.datatable.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.TestTables;
import net.ralsania.datatable.condition.ConditionFalse;
import net.ralsania.datatable.condition.ICondition;

class MemberFindingReportTest {

	/**
	 * Builds a record finding whose rows and value tuples pair up by position.
	 */
	static ValidationFinding recordFinding(String aRuleId, List<String> aVariables, int[] aRows, List<List<String>> aValues) {
		return ValidationFinding.builder().ruleId(aRuleId).location(new FindingLocation(aVariables)).rowIndexes(aRows)
				.values(new ArrayList<>(aValues)).build();
	}

	/**
	 * Three rows, one of them unresolved (-1), with a lower-case variable name.
	 */
	private final ValidationFinding ageFinding = recordFinding("R1", List.of("AGE", "sex"), new int[] {4, 1, -1},
			List.of(List.of("34", "F"), List.of("70", "M"), List.of("1", "F")));

	private final ValidationFinding sexFinding = recordFinding("R2", List.of("SEX"), new int[] {1}, List.of(List.of("M")));

	/**
	 * A variable finding without rows and a dataset-scoped finding without a location; neither has
	 * rows.
	 */
	private final ValidationFinding varFinding = ValidationFinding.builder().ruleId("R3").location(new FindingLocation(List.of("WEIGHT")))
			.build();

	private final ValidationFinding datasetFinding = ValidationFinding.builder().ruleId("R4").scope(FindingScope.DATASET).build();

	private final ValidationReportMember member = new ValidationReportMember("DM",
			List.of(ageFinding, sexFinding, varFinding, datasetFinding));

	@Test
	void indexesFindingsByRowAndVariable() {
		MemberFindingReport report = new MemberFindingReport(member);

		assertEquals(4, report.getFindingCount());
		assertTrue(report.containsFindings());
		// the unresolved row (-1) is skipped
		assertEquals(3, report.getRowFindingCount());
		assertEquals(1, report.getVarFindingCount());
		// Distinct flagged rows come back in ascending order.
		assertEquals(List.of(1L, 4L), java.util.Arrays.stream(report.getRowsWithFindings()).boxed().toList());
		assertTrue(report.containsFindingsForRow(4));
		assertFalse(report.containsFindingsForRow(2));
		assertEquals(List.of(ageFinding, sexFinding), report.getFindingsForRow(1).toList());

		// Variable names are stored upper-case, and lookups ignore case.
		assertEquals(Set.of("AGE", "SEX", "WEIGHT"), Set.copyOf(report.getVariablesWithFindings()));
		assertEquals(List.of(ageFinding, sexFinding), report.getFindingsForVariable("Sex"));
		assertTrue(report.containsFindingsForVariable("weight"));
		// WEIGHT has a finding, but none with rows.
		assertFalse(report.containsRowFindingsForVariable("WEIGHT"));
		// Row 4 of sex is flagged by ageFinding. WEIGHT's finding has no rows, and row 2 is not
		// flagged.
		assertSame(ageFinding, report.findFindingForCell("sex", 4));
		assertNull(report.findFindingForCell("WEIGHT", 1));
		assertNull(report.findFindingForCell("AGE", 2));
		assertEquals(List.of(varFinding, datasetFinding), report.getNoneRowFindings().toList());

		// A null member yields an empty report rather than an exception.
		MemberFindingReport empty = new MemberFindingReport(null);
		assertEquals(0, empty.getFindingCount());
		assertFalse(empty.containsFindingsForRow(1));
	}

	@Test
	void turnsFindingsIntoRowMatchConditions() {
		FindingConditionBuilder builder = new FindingConditionBuilder(TestTables.meta("DM"));

		// distinct tuples only; the lower-case location name is taken in the meta's spelling
		ICondition cond = builder.build(new MemberFindingReport(member));
		// ageFinding gives three AND tuples, including the one from row -1, and sexFinding adds
		// SEX EQ 'M'. The two rowless findings add nothing. AGE values print unquoted and SEX
		// values quoted, following the test meta's column types.
		assertEquals("(((AGE EQ 34 AND SEX EQ 'F') OR (AGE EQ 70 AND SEX EQ 'M') OR (AGE EQ 1 AND SEX EQ 'F')) OR SEX EQ 'M')",
				cond.toString());

		// The bean matches columns regardless of case; a finding without rows yields no bean.
		FindingConditionBean bean = builder.buildToBean(ageFinding);
		assertTrue(bean.isForColumn("Sex"));
		assertFalse(bean.isForColumn("WEIGHT"));
		assertNull(builder.buildToBean(varFinding));

		// a value that does not parse for its column, or an unknown column, gives no condition
		assertSame(ConditionFalse.FALSE, builder.build("AGE", "old"));
		assertSame(ConditionFalse.FALSE, builder.build("HEIGHT", "1"));
		// A single unparseable value makes the whole finding give FALSE, as does a member with
		// only rowless findings or a null member.
		assertSame(ConditionFalse.FALSE, builder.build(recordFinding("R5", List.of("AGE"), new int[] {0}, List.of(List.of("x")))));
		assertSame(ConditionFalse.FALSE, builder.build(new ValidationReportMember("DM", List.of(varFinding))));
		assertSame(ConditionFalse.FALSE, builder.build((ValidationReportMember) null));
	}

	@Test
	void capsTheDistinctRowTuples() {
		// 150 rows with ages i % 120 give 120 distinct tuples, yet the condition stops at 100
		// stacked parts.
		int[] rows = new int[150];
		List<List<String>> values = new ArrayList<>();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
			values.add(List.of(Integer.toString(i % 120)));
		}
		ICondition cond = new FindingConditionBuilder(TestTables.meta("DM")).build(recordFinding("R6", List.of("AGE"), rows, values));
		assertEquals(100, ((net.ralsania.datatable.condition.ConditionStacked) cond).getConditionCount());
	}
}
