package com.ralvivia.freja.mobile.core;

public class ChallengeUtils {

	// zeroPads[i] holds 2 * i zeros
	private static String[] zeroPads = new String[512];

	static {
		StringBuilder zeros = new StringBuilder();
		for (int i = 0; i < zeroPads.length; i++) {
			// Stored before appending, so zeroPads[0] is empty and zeroPads[511] holds 1022.
			zeroPads[i] = zeros.toString();
			zeros.append("00");
		}
	}
}
