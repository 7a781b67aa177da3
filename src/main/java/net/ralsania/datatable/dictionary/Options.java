package net.ralsania.datatable.dictionary;

/** Dialog options governing a dictionary installation run. */
public record Options(
		boolean setDefault,
		boolean skipInstalled,
		boolean dryRun)
{
	/** @return options with nothing enabled */
	public static Options defaults()
	{
		// The field order is setDefault, skipInstalled, dryRun, and all three are false.
		return new Options(false, false, false);
	}
}
