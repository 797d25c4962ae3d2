package com.talnoro.pts.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

// a user's membership of a division; action_off_id is set when it ends
@Entity
@Table(name = "USE_UserCategoryDivision")
public class UserCategoryDivision {
	@Id
	private Long usercategorydivision_id;
	private Long user_id;
	private Long division_id;
	private Long action_off_id;

	public Long getDivision_id() {
		return division_id;
	}
}
