/*
 * Holds a case-sensitivity flag, off, and seven hex colors named for graphs.
 */
package com.talnoro.base;

public class Constants {
	public static final boolean CASE_SENSITIVE = false;
	public static final String[] GraphsColors = { "#0b62a4", "#7a92a3",
			"#4da74d", "#afd8f8", "#edc240", "#cb4b4b", "#9440ed" };
}
