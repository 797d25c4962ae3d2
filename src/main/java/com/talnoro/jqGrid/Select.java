/*
 * A name and a value of any type; a TableRow lists these as one point.
 */
package com.talnoro.jqGrid;

public class Select {
	private String name;
	private Object value;

	public Select(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
