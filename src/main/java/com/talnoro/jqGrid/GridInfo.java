package com.talnoro.jqGrid;

import java.util.List;

// one jqGrid row: its cells in column order
public class GridInfo {
	private List<String> cell;

	public List<String> getCell() {
		return cell;
	}

	public void setCell(List<String> cell) {
		this.cell = cell;
	}
}
