package net.ralsania.datatable.report;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The findings of a validation report on one member (dataset) of a library.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ValidationReportMember {

	/** The dataset name. */
	private String name;

	/** The findings in source order. */
	private List<ValidationFinding> findings = List.of();

	public boolean containsFindings() {
		return !findings.isEmpty();
	}

	@JsonIgnore
	public int getFindingsCount() {
		return findings.size();
	}
}
