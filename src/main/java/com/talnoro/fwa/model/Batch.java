/*
 * Maps a FWA_Batch row through JPA: a batch name with its cell line and catalog number, a division
 * and two action ids. Only name, cell line and catalog number have setters; the id and action_id
 * are read-only here.
 */
package com.talnoro.fwa.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "FWA_Batch")
public class Batch {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long batch_id;
	private Long division_id;
	private String batch;
	private String cellline;
	private String catalognumber;
	private Long action_id;
	private Long action_off_id;

	public Long getBatch_id() {
		return batch_id;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getCellline() {
		return cellline;
	}

	public void setCellline(String cellline) {
		this.cellline = cellline;
	}

	public String getCatalognumber() {
		return catalognumber;
	}

	public void setCatalognumber(String catalognumber) {
		this.catalognumber = catalognumber;
	}

	public Long getAction_id() {
		return action_id;
	}
}
