/*
 * Holds a static check that a text input is not blank.
 */
package com.tellano.utils;

public class VerifyUtil {

	/**
	 * True for a string with at least one non-blank character.
	 */
	public static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
