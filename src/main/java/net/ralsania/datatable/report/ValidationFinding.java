package net.ralsania.datatable.report;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * A finding of a validation report on one dataset, with the fields that {@link ReportTableSchema}
 * names.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ValidationFinding {

	private String ruleId;
	private @Nullable String severity;
	private @Nullable String kind;
	private @Nullable FindingRuleType ruleType;
	private @Nullable FindingScope scope;
	private @Nullable String executability;
	private @Nullable String message;
	@Builder.Default
	private FindingLocation location = new FindingLocation(List.of());
	@Builder.Default
	private List<String> variables = List.of();
	/** The row indexes of the finding. */
	@Builder.Default
	private int[] rowIndexes = new int[0];
	/** The values of the location's variables per row, parallel to {@link #rowIndexes}. */
	@Builder.Default
	private List<List<@Nullable String>> values = List.of();

	/** @return the declared scope, else RECORD with rows, VARIABLE with variables, else DATASET */
	@JsonIgnore
	public FindingScope getEffectiveScope() {
		if (scope != null) {
			return scope;
		}
		if (rowIndexes.length > 0) {
			return FindingScope.RECORD;
		}
		return location.getVariableNames().isEmpty() ? FindingScope.DATASET : FindingScope.VARIABLE;
	}

	@JsonIgnore
	public RowFindingSlab getRows() {
		return new RowFindingSlab(rowIndexes);
	}

	public boolean containsRow(int aRowIndex) {
		for (int row : rowIndexes) {
			if (row == aRowIndex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param aSlabPosition the position of the row in {@link #getRows()}
	 * @return the row's values keyed by the location's variable names (only those with a value given)
	 */
	public Map<String, @Nullable String> getRowValues(int aSlabPosition) {
		Map<String, @Nullable String> res = new LinkedHashMap<>();
		List<@Nullable String> rowValues = aSlabPosition < values.size() ? values.get(aSlabPosition) : List.of();
		List<String> names = location.getVariableNames();
		for (int i = 0; i < names.size() && i < rowValues.size(); i++) {
			res.put(names.get(i), rowValues.get(i));
		}
		return res;
	}
}
