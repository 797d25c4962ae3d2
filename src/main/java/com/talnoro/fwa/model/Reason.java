/*
 * Maps a FWA_Reason row through JPA: a named, described reason owned by a division, with a type, a
 * state, a mail flag and two action ids. StructureService.addReason sets division and action_id
 * before persisting, and supressReason fills action_off_id instead of deleting the row.
 */
package com.talnoro.fwa.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// a reason to remove samples: type_id 1 in-house, 2 shipping; state_id 1 in transit
@Entity
@Table(name = "FWA_Reason")
public class Reason {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long reason_id;
	private Long division_id;
	private Long type_id;
	private String name;
	private String description;
	/**
	 * A primitive long, so every reason has a state even when unset; the reason test stores 0 when
	 * intransit is No.
	 */
	private long state_id;
	private boolean sendmail;
	private Long action_id;
	/**
	 * Null while the reason is active; once set, the reason drops out of its type's list.
	 */
	private Long action_off_id;

	/**
	 * Generated by the identity column, so it is readable only after persist.
	 */
	public Long getReason_id() {
		return reason_id;
	}

	public void setDivision_id(Long division_id) {
		this.division_id = division_id;
	}

	public void setType_id(Long type_id) {
		this.type_id = type_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getState_id() {
		return state_id;
	}

	public void setState_id(long state_id) {
		this.state_id = state_id;
	}

	public boolean isSendmail() {
		return sendmail;
	}

	public void setSendmail(boolean sendmail) {
		this.sendmail = sendmail;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}

	public Long getAction_off_id() {
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}
}
