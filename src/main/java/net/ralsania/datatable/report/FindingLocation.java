package net.ralsania.datatable.report;

import java.util.List;

/**
 * Where a finding lies in its dataset.
 *
 * @param variableNames the names of the variables of the finding's location
 */
public record FindingLocation(List<String> variableNames) {

	public List<String> getVariableNames() {
		return variableNames;
	}
}
