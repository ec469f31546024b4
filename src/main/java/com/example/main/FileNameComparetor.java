/*
 * Orders files by name, comparing characters pairwise with lowercase folded onto uppercase, and
 * falls back to name length when one name is a prefix of the other.
 */
package com.example.main;

import java.io.File;
import java.util.Comparator;

class FileNameComparetor implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {

		char lhsChars[] = lhs.getName().toCharArray();
		char rhsChars[] = rhs.getName().toCharArray();
		int result = 0;

		// Only the shorter name's length is walked, so indexing the longer array stays in bounds.
		if (lhsChars.length <= rhsChars.length) {
			for (int i = 0; i < lhsChars.length; i++) {
				result = compareChar(lhsChars[i], rhsChars[i]);
				if (result != 0) {
					break;
				}
			}
		} else {
			for (int i = 0; i < rhsChars.length; i++) {
				result = compareChar(lhsChars[i], rhsChars[i]);
				if (result != 0) {
					break;
				}
			}
		}
		// a name that is a prefix of the other sorts first
		if (result == 0) {
			result = Integer.compare(lhsChars.length, rhsChars.length);
		}
		return result;
	}

	// case-insensitive comparison; on a tie the lowercase char sorts first
	private int compareChar(char c, char d) {
		int result = 0;
		int temp = 0;
		int cc = c;
		int dd = d;
		// Any code 97 or above is shifted down by 32, so the folding also touches characters
		// beyond 'z': '{' (123) compares as '[' (91). Example: 'b' against 'A' gives cc=66, dd=65,
		// result 1.
		if (dd >= 97) {
			dd = dd - 32;
			temp = -1;
		}
		if (cc >= 97) {
			cc = cc - 32;
			temp = (temp == -1) ? 0 : 1;
		}
		if (cc > dd) {
			result = 1;
		} else if (cc < dd) {
			result = -1;
		} else {
			if (temp == -1) {
				result = 1;
			} else if (temp == 1) {
				result = -1;
			}
		}
		return result;
	}
}
