package net.ralsania.datatable.dictionary;

/**
 * Where a dictionary's data comes from.
 */
public enum Tier
{
	/** Downloadable without an account. */
	DOWNLOAD,
	/** Requires a free account to obtain ("register and download"). */
	ACCOUNT,
	/** Requires a commercial license ("contact us"). */
	LICENSED;
}
