/*
 * Carries one JSON answer for the browser: for a jqGrid, the page number, page count, record count
 * and rows; for a graph, the series keys with their labels and colors and the points as TableRows.
 */
package com.talnoro.jqGrid;

import java.util.List;

// a jqGrid page of rows, or the series of a graph
public class GridRows {
	/**
	 * page is the requested page, total the page count, records the row count; the tests require
	 * records to equal the rows returned.
	 */
	private long page;
	private long total;
	private long records;
	private List<GridInfo> rows;
	/**
	 * ykeys, labels and lineColors line up by index: a point's Select name is a ykey, labels gives
	 * its text, and the test expects one color per label.
	 */
	private List<String> ykeys;
	private List<String> labels;
	private List<String> lineColors;
	private List<TableRow> graph;

	public long getPage() {
		return page;
	}

	public void setPage(long page) {
		this.page = page;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getRecords() {
		return records;
	}

	public void setRecords(long records) {
		this.records = records;
	}

	public List<GridInfo> getRows() {
		return rows;
	}

	public void setRows(List<GridInfo> rows) {
		this.rows = rows;
	}

	public List<String> getYkeys() {
		return ykeys;
	}

	public void setYkeys(List<String> ykeys) {
		this.ykeys = ykeys;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public List<String> getLineColors() {
		return lineColors;
	}

	public void setLineColors(List<String> lineColors) {
		this.lineColors = lineColors;
	}

	public List<TableRow> getGraph() {
		return graph;
	}

	public void setGraph(List<TableRow> graph) {
		this.graph = graph;
	}
}
