package net.ralsania.datatable.report;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * A validation report: the findings per member (dataset) of a library.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ValidationReport {

	private List<ValidationReportMember> members = List.of();

	/** @return the member of the dataset name (any case) or {@code null} */
	public @Nullable ValidationReportMember getMember(String aName) {
		return members.stream().filter(m -> aName.equalsIgnoreCase(m.getName())).findFirst().orElse(null);
	}
}
