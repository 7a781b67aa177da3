package net.ralsania.datatable.dictionary;

/**
 * One downloadable dictionary type shown in the Dictionary Dialog.
 *
 * <p>Carries only static facts about the type.</p>
 *
 * @param id the stable user-facing type id
 * @param label display name (e.g. {@code "EVSSC"})
 * @param tier where the data comes from and what it costs
 * @param sourceDescription short provenance shown as tooltip/secondary text
 * @param sizeHint approximate download size label (e.g. {@code "~950 MB"})
 */
public record DictionaryType(
		String id,
		String label,
		Tier tier,
		String sourceDescription,
		String sizeHint)
{
}
