package com.talnoro.use.mapping.container;

// a node of a tree: its id, its parent's id and its name
public class Graph {
	private Long structure_id;
	private Long parent_id;
	private String name;

	public Long getStructure_id() {
		return structure_id;
	}

	public void setStructure_id(Long structure_id) {
		this.structure_id = structure_id;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
