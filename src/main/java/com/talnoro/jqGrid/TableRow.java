/*
 * One graph point: the first Select is the date, the rest series.
 */
package com.talnoro.jqGrid;

import java.util.List;

public class TableRow {
	private List<Select> row;

	public List<Select> getRow() {
		return row;
	}

	public void setRow(List<Select> row) {
		this.row = row;
	}
}
