package at.gv.egovernment.moa.sig.tsl.utils;

/**
 * Small helpers for strings.
 */
public class MiscUtil {

	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean isEmpty(String value) {
		// A string made only of spaces does not count as empty.
		return value == null || value.isEmpty();
	}

	/**
	 * @return true if the string has at least one character
	 */
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

}
