/*
 * Builds random strings by drawing each character uniformly from 62 letters and digits with one
 * shared SecureRandom.
 */
package com.draretra.common;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits.
 */
public class RandomString {

	private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generate(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) yields an index from 0 to 61, so every symbol is equally likely.
			sb.append(SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length())));
		}
		return sb.toString();
	}
}
