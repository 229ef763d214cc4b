/*
 * Hashes bytes with SHA-1 into lowercase hex, two digits per byte (40 characters); on any
 * exception it returns an empty string.
 */
package com.prisatix.clockweather.http.logic;

import java.security.MessageDigest;

public class SHA1 {

	public String getDigestOfString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				// Masking with 0xff makes negative bytes print as 80 to ff instead of a
				// sign-extended int.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
