package net.ralsania.datatable.help;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Common static helpers.
 */
public final class CDT {

	private CDT() {
	}

	/**
	 * Null and a zero-length array both count as empty.
	 */
	public static boolean isEmptyOrNull(Object @Nullable [] aArray) {
		return aArray == null || aArray.length == 0;
	}

	public static boolean isEmptyOrNull(@Nullable Collection<?> aCollection) {
		return aCollection == null || aCollection.isEmpty();
	}

	/** @return true if the collection holds one of the values */
	public static boolean containsAny(Collection<String> aCollection, String[] aValues) {
		return Arrays.stream(aValues).anyMatch(aCollection::contains);
	}

	/** @return true if the value equals one of the candidates */
	@SafeVarargs
	public static <T> boolean contains(T aValue, T... aCandidates) {
		return Arrays.stream(aCandidates).anyMatch(c -> Objects.equals(aValue, c));
	}

	public static boolean containsIgnoreCase(String aNeedle, Collection<String> aCollection) {
		return aCollection.stream().anyMatch(s -> s.equalsIgnoreCase(aNeedle));
	}

	public static boolean equalsIgnoreCase(@Nullable String aString1, @Nullable String aString2) {
		// Two nulls are equal; a null and a non-null string are not, whichever side the null is
		// on.
		return aString1 == null ? aString2 == null : aString1.equalsIgnoreCase(aString2);
	}

	/** @return the part after the last separator ("" when the string ends with it), the whole string without one */
	public static String getAfterLast(String aString, char aSeparator) {
		// With no separator, lastIndexOf gives -1, so the substring starts at 0. For example,
		// "a.b.c" with '.' gives "c", and "abc" gives "abc".
		return aString.substring(aString.lastIndexOf(aSeparator) + 1);
	}

	/** @return the index of the needle in the haystack, ignoring case, or -1 */
	public static int indexOfIgnoreCase(String aHaystack, String aNeedle) {
		// The loop stops at the last start where the needle still fits. A needle longer than the
		// haystack never enters it, and an empty needle matches at 0.
		for (int i = 0; i + aNeedle.length() <= aHaystack.length(); i++) {
			if (aHaystack.regionMatches(true, i, aNeedle, 0, aNeedle.length())) {
				return i;
			}
		}
		return -1;
	}

	public static @Nullable String intern(@Nullable String aString) {
		return aString == null ? null : aString.intern();
	}

	/** @return the string without trailing white space */
	public static String trimRight(String aString) {
		return aString.stripTrailing();
	}
}
