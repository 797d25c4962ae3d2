package com.talnoro.cellculture.mapping;

// an item of a jQuery UI autocomplete or of a select
public class Search {
	private String id;
	private String label;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
