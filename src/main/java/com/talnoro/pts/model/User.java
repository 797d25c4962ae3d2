/*
 * Maps USE_User through JPA: an assigned, not generated, id and the screenname Base matches to the
 * remote user.
 */
package com.talnoro.pts.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "USE_User")
public class User {
	@Id
	private Long user_id;
	private String screenname;

	public Long getUser_id() {
		return user_id;
	}

	public String getScreenname() {
		return screenname;
	}
}
