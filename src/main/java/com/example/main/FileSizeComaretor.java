/*
 * Orders files by length in bytes, smallest first; equal lengths compare as 0.
 */
package com.example.main;

import java.io.File;
import java.util.Comparator;

class FileSizeComaretor implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		long l = lhs.length();
		long r = rhs.length();
		if (l > r) {
			return 1;
		} else if (l < r) {
			return -1;
		} else {
			return 0;
		}
	}

}
