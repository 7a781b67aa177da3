package net.ralsania.datatable.report;

/**
 * What a validation finding refers to.
 */
public enum FindingScope {
	/** Rows of the dataset. */
	RECORD,
	/** Variables of the dataset, not bound to rows. */
	VARIABLE,
	/** The dataset as a whole. */
	DATASET
}
