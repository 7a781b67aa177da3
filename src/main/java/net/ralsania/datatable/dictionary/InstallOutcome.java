/*
 * Records one dictionary type's install result; the factories fix which fields are set: a version
 * only for INSTALLED, a detail only for SKIPPED or FAILED.
 */
package net.ralsania.datatable.dictionary;

import org.jspecify.annotations.Nullable;

/** The result of installing a single dictionary type, for the post-install summary. */
public record InstallOutcome(
		String type,
		@Nullable String version,
		Status status,
		@Nullable String detail)
{
	/**
	 * A successful install carries no detail, so detail is null here.
	 */
	public static InstallOutcome installed(String aType, String aVersion)
	{
		return new InstallOutcome(aType, aVersion, Status.INSTALLED, null);
	}

	public static InstallOutcome skipped(String aType, String aDetail)
	{
		return new InstallOutcome(aType, null, Status.SKIPPED, aDetail);
	}

	public static InstallOutcome failed(String aType, String aDetail)
	{
		return new InstallOutcome(aType, null, Status.FAILED, aDetail);
	}
}
