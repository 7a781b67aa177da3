package net.ralsania.datatable.dictionary;

/**
 * Status of installing a single dictionary type.
 */
public enum Status
{
	/**
	 * Per the InstallOutcome factories, INSTALLED carries a version and no detail, while SKIPPED
	 * and FAILED carry a detail.
	 */
	INSTALLED,
	SKIPPED,
	/** The install failed; the outcome's detail says why. */
	FAILED;
}
