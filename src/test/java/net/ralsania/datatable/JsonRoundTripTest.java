/*
 * Checks that values of the library survive a Jackson round trip: each is written to a JSON string
 * and read back, then compared by equals. One test covers every kind of condition, nested and
 * negated; the other covers orders, insert anchors, expand options, labeled options, finding rule
 * types and a missing value. Two cases feed hand-written JSON that must be rejected while it is
 * read.
 */
package net.ralsania.datatable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.ValueInstantiationException;

import org.junit.jupiter.api.Test;

import net.ralsania.datatable.condition.ConditionFalse;
import net.ralsania.datatable.condition.ConditionIn;
import net.ralsania.datatable.condition.ConditionMissing;
import net.ralsania.datatable.condition.ConditionNegated;
import net.ralsania.datatable.condition.ConditionParser;
import net.ralsania.datatable.condition.ConditionRowIn;
import net.ralsania.datatable.condition.ConditionSimple;
import net.ralsania.datatable.condition.ConditionStacked;
import net.ralsania.datatable.condition.ConditionTrue;
import net.ralsania.datatable.condition.ICondition;
import net.ralsania.datatable.condition.ConcatOperator;
import net.ralsania.datatable.edit.InsertAnchor;
import net.ralsania.datatable.expand.ExpandOptions;
import net.ralsania.datatable.io.LabeledOption;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.order.OrderDirection;
import net.ralsania.datatable.report.FindingRuleType;
import net.ralsania.datatable.values.ComplexValue;
import net.ralsania.datatable.values.DataValueBoolean;
import net.ralsania.datatable.values.DataValueComplex;
import net.ralsania.datatable.values.DataValueMissing;
import net.ralsania.datatable.values.IDataValue;
import net.ralsania.datatable.values.MissingValue;

class JsonRoundTripTest {

	private final ObjectMapper mapper = new ObjectMapper();

	private <T> T roundTrip(Object aValue, Class<T> aType) throws Exception {
		// Reading back through the declared type, often an interface, makes the JSON's own type
		// information pick the concrete class, so the test fails if that information is lost.
		return mapper.readValue(mapper.writeValueAsString(aValue), aType);
	}

	@Test
	void conditionsOfEveryKindWithTheirValuesRoundTrip() throws Exception {
		// The text mixes a comparison, an IN list, the missing literal ".", a column-to-column
		// comparison and IS NOT MISSING, so the parsed tree holds several condition kinds at once.
		ICondition parsed = new ConditionParser(null)
				.parse("(AGE >= 18 AND SEX IN ('F', 'M')) OR WEIGHT = . OR AGE < HEIGHT OR ARM IS NOT MISSING");
		// The seven conditions sit at positions 0 to 6 in this order; the assertions below rely on
		// ConditionTrue at 5 and the negated simple condition at 1.
		ICondition all = ConditionStacked.builder().operator(ConcatOperator.AND).conditions(new ICondition[] {parsed,
				new ConditionNegated(ConditionSimple.builder().column("C").operator(
						net.ralsania.datatable.condition.ConditionOperator.EQ).valueComplex(new ComplexValue(1, 2)).build()),
				ConditionIn.builder().column("B").values(new DataValueBoolean(true), new DataValueMissing(MissingValue.MIS_ERROR)).build(),
				ConditionMissing.builder().column("X").build(), new ConditionRowIn(true, new long[] {5, 2}),
				ConditionTrue.TRUE, ConditionFalse.FALSE }).negated(true).build();

		ICondition back = roundTrip(all, ICondition.class);

		assertEquals(all, back);
		// Reading must give back the shared TRUE instance itself, not just an equal copy.
		assertSame(ConditionTrue.TRUE, ((ConditionStacked) back).getCondition(5));
		// The complex value (1, 2) has to come back as a DataValueComplex inside the negated
		// simple condition.
		assertEquals(new DataValueComplex(new ComplexValue(1, 2)),
				((ConditionSimple) ((ConditionNegated) ((ConditionStacked) back).getCondition(1)).getCondition()).getValue());
	}

	@Test
	void orderAnchorOptionsAndRuleTypesRoundTrip() throws Exception {
		DataTableOrder order = DataTableOrder.builder().addOrder("USUBJID", OrderDirection.ASCENDING)
				.addOrder("AGE", OrderDirection.DESCENDING).byGroupCount(1).build();
		assertEquals(order, roundTrip(order, DataTableOrder.class));
		// JSON builds through the checks of build()
		assertEquals(DataTableOrder.NO_ORDER, mapper.readValue("{}", DataTableOrder.class));
		// Two orders on the same column A must be refused while the JSON is read.
		assertThrows(ValueInstantiationException.class, () -> mapper.readValue(
				"{\"orders\":[{\"column\":\"A\"},{\"column\":\"A\"}]}", DataTableOrder.class));

		InsertAnchor anchor = new InsertAnchor.SyntheticCol("__ralsania_added_col_1__");
		assertEquals(anchor, roundTrip(anchor, InsertAnchor.class));
		assertEquals(new InsertAnchor.End(), roundTrip(new InsertAnchor.End(), InsertAnchor.class));

		ExpandOptions options = new ExpandOptions(3, "COPY");
		assertEquals(options, roundTrip(options, ExpandOptions.class));
		// A factor of 0 must be refused while the JSON is read.
		assertThrows(ValueInstantiationException.class,
				() -> mapper.readValue("{\"factor\":0,\"idColumnName\":\"COPY\"}", ExpandOptions.class));

		LabeledOption option = LabeledOption.of("sdtmig", "SDTM IG");
		assertEquals(option, roundTrip(option, LabeledOption.class));

		// The rule type is written as its display text "Record Data", and reading that text gives
		// back the same constant.
		assertEquals("\"Record Data\"", mapper.writeValueAsString(FindingRuleType.RECORD_DATA));
		assertEquals(FindingRuleType.RECORD_DATA, mapper.readValue("\"Record Data\"", FindingRuleType.class));
		// MissingValue is written as its dotted name "." and read back through valueOf; the
		// "missing" type name picks DataValueMissing.
		assertEquals(new DataValueMissing(MissingValue.MIS), roundTrip(new DataValueMissing(MissingValue.MIS), IDataValue.class));
	}
}
