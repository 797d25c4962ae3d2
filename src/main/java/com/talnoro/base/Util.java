package com.talnoro.base;

import java.time.LocalDate;

public class Util {
	// a plain column name, else 1 (jqGrid sends an empty sidx when no column is sorted)
	public static String formatOrder(String sidx) {
		return sidx != null && sidx.matches("[A-Za-z_][A-Za-z0-9_.]*") ? sidx : "1";
	}

	public static String formatOrderDir(String sord) {
		return "desc".equalsIgnoreCase(sord) ? "desc" : "asc";
	}

	// the date when it is yyyy-MM-dd, else null
	public static String validateDate(String date) {
		try {
			LocalDate.parse(date);
			return date;
		} catch (Exception e) {
			return null;
		}
	}
}
