/*
 * Gives action classes shared request helpers through Struts' ServletActionContext: the servlet
 * path, the signed-in User matched by the remote user, that user's first active division, and a
 * filter for comma lists of ids. Subclasses supply the StructureInterface whose EntityManager runs
 * every query.
 */
package com.talnoro.base;

import org.apache.struts2.ServletActionContext;

import com.talnoro.pts.model.User;
import com.talnoro.pts.model.UserCategoryDivision;
import com.talnoro.use.jpa.StructureInterface;

public abstract class Base {
	public String message;

	public abstract StructureInterface getStructureService();

	public String getServletPath() {
		return ServletActionContext.getRequest().getServletPath();
	}

	// the signed-in user
	public User getUser() {
		// getSingleResult throws when no USE_User row has the remote user's screenname, so a
		// signed-in request is required.
		return (User) getStructureService().getEntityManager()
				.createQuery("from User where screenname=:screenname")
				.setParameter("screenname", ServletActionContext.getRequest().getRemoteUser())
				.getSingleResult();
	}

	// the user's first active division
	public UserCategoryDivision getResearch() {
		// Runs getUser first; with no active membership getSingleResult throws, and with several
		// the lowest division_id wins.
		return (UserCategoryDivision) getStructureService().getEntityManager()
				.createQuery("from UserCategoryDivision where user_id=:user_id and action_off_id is null order by division_id")
				.setParameter("user_id", getUser().getUser_id())
				.setMaxResults(1).getSingleResult();
	}

	public Long getResearchId() {
		return getResearch().getDivision_id();
	}

	// the sites: columns id, title
	public String locationsQuery() {
		return "select division_id as id,name as title from USE_Division order by name";
	}

	// keeps the whole numbers of a comma list
	public String checkParameters(String parameters) {
		StringBuilder str = new StringBuilder();
		// Example: " 3, x,12 " gives "3,12" because trimmed pieces must be all digits; empty input
		// gives "", and null input throws.
		for (String parameter : parameters.split(",")) {
			if (parameter.trim().matches("\\d+")) {
				if (str.length() != 0)
					str.append(",");
				str.append(parameter.trim());
			}
		}
		return str.toString();
	}
}
