/*
 * Maps FWA_HBatch through JPA, a history row that copies five Batch fields; division_id and
 * action_off_id are not copied.
 */
package com.talnoro.fwa.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// a batch's values before an edit
@Entity
@Table(name = "FWA_HBatch")
public class HBatch {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hbatch_id;
	private Long batch_id;
	private String batch;
	private String cellline;
	private String catalognumber;
	private Long action_id;

	public HBatch() {
	}

	/**
	 * Reads the batch's current values, so it must be built before the new ones are set on the
	 * batch.
	 */
	public HBatch(Batch batch) {
		this.batch_id = batch.getBatch_id();
		this.batch = batch.getBatch();
		this.cellline = batch.getCellline();
		this.catalognumber = batch.getCatalognumber();
		this.action_id = batch.getAction_id();
	}

	/**
	 * Null until persisted; editBatch writes it to the log row's structure_id.
	 */
	public Long getHbatch_id() {
		return hbatch_id;
	}
}
