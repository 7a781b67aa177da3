/*
 * Holds a complex number as two doubles and converts it to and from text such as 3, 2i, -i, (1+2i)
 * or 1.5e-3-4i. parse returns null on blank or malformed text, valueOf turns that null into a
 * NumberFormatException, and toString writes the same notation back.
 */
package net.ralsania.datatable.values;

import lombok.Builder;

import org.jspecify.annotations.Nullable;

@Builder
public record ComplexValue(double real, double imaginary) {

	public static ComplexValue valueOf(@Nullable String str) {
		ComplexValue result = parse(str);
		if (result == null) {
			throw new NumberFormatException("Not a valid complex number: " + str);
		}
		return result;
	}

	public static @Nullable ComplexValue parse(@Nullable String str) {
		if ((str == null) || (str.isBlank())) {
			return null;
		}
		str = str.strip();
		// Only a matching outer pair is removed, so "(1+2i)" becomes "1+2i".
		if (str.startsWith("(") && str.endsWith(")")) {
			str = str.substring(1, str.length() - 1);
		}
		if (str.endsWith("i")) {
			String imPart = str.substring(0, str.length() - 1);
			// A bare i, +i or -i means a unit coefficient, because Double.parseDouble would reject
			// an empty or sign-only string.
			if (imPart.isEmpty() || imPart.equals("+")) {
				return new ComplexValue(0, 1);
			} else if (imPart.equals("-")) {
				return new ComplexValue(0, -1);
			}
			// For "1.5e-3-4i" the text before i is "1.5e-3-4". The split lands on the minus at
			// index 6, which gives real "1.5e-3" and imaginary "-4".
			int splitPos = findImaginarySplit(imPart);
			// A result of -1 means there is no sign after the first character, so the text is a
			// pure imaginary number such as "-2".
			if (splitPos > 0) {
				try {
					double real = Double.parseDouble(imPart.substring(0, splitPos));
					String imStr = imPart.substring(splitPos);
					double imaginary;
					// A trailing bare sign, as in "1+i" or "1-i", stands for a coefficient of 1 or
					// -1.
					if (imStr.equals("+") || imStr.isEmpty()) {
						imaginary = 1;
					} else if (imStr.equals("-")) {
						imaginary = -1;
					} else {
						imaginary = Double.parseDouble(imStr);
					}
					return new ComplexValue(real, imaginary);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			try {
				return new ComplexValue(0, Double.parseDouble(imPart));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// Without a trailing i, the whole string must parse as a real number.
		try {
			return new ComplexValue(Double.parseDouble(str), 0);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// last sign that is not part of an exponent, or -1
	private static int findImaginarySplit(String str) {
		// Scanning stops before index 0, so a leading sign is never treated as a split point.
		for (int i = str.length() - 1; i > 0; i--) {
			char c = str.charAt(i);
			if ((c == '+') || (c == '-')) {
				if ((str.charAt(i - 1) != 'e') && (str.charAt(i - 1) != 'E')) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		// Whole values print without a decimal point, and parentheses appear only when both parts
		// are nonzero; for example, real 1 and imaginary -1 give "(1-i)".
		if (real != 0) {
			if (imaginary != 0) {
				res.append("(");
			}
			if (real == (long) real) {
				res.append((long) real);
			} else {
				res.append(real);
			}
			if (imaginary != 0) {
				if (imaginary > 0) {
					res.append('+');
				}
				if (imaginary == (long) imaginary) {
					if (imaginary == -1) {
						res.append('-');
					} else if (imaginary != 1) {
						res.append((long) imaginary);
					}
				} else {
					res.append(imaginary);
				}
				res.append('i');
			}
			if (imaginary != 0) {
				res.append(")");
			}
		} else if (imaginary != 0) {
			if (imaginary == (long) imaginary) {
				if (imaginary == -1) {
					res.append('-');
				} else if (imaginary != 1) {
					res.append((long) imaginary);
				}
			} else {
				res.append(imaginary);
			}
			res.append('i');
		} else {
			res.append("0");
		}
		return res.toString();
	}

}
