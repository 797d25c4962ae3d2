/*
 * Implements the data service over one injected EntityManager: JPA and native queries through it,
 * plus raw JDBC on the Hibernate session's connection for ResultSets. Grid methods turn every
 * column of every row into text inside GridInfo lists the caller passes in. Audited writes first
 * insert a USE_Action row for the user and keep its id, then persist or merge the entity, all
 * inside one Spring transaction.
 */
package com.talnoro.use.jpa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.ejb.HibernateEntityManager;
import org.springframework.transaction.annotation.Transactional;

import com.talnoro.fwa.model.Batch;
import com.talnoro.fwa.model.HBatch;
import com.talnoro.fwa.model.Reason;
import com.talnoro.jqGrid.GridInfo;

public class StructureService implements StructureInterface {
	@PersistenceContext
	private EntityManager entityManager;

	public EntityManager getEntityManager() {
		return entityManager;
	}

	@Transactional
	public void lastVisited(String path, Long divisionId, Long userId) {
		// Only the user's active row in that division changes; with no such row nothing is updated
		// and no error is raised.
		entityManager.createNativeQuery(
				"update USE_UserCategoryDivision set lastvisited=:path where division_id=:division_id and user_id=:user_id and action_off_id is null")
				.setParameter("path", path).setParameter("division_id", divisionId)
				.setParameter("user_id", userId).executeUpdate();
	}

	public void gridInfo(String sql, List<GridInfo> infoList) {
		// query gives null on a SQL error, and the private overload then leaves the list
		// untouched.
		gridInfo(query(sql), infoList);
	}

	public void gridInfo(PreparedStatement statement, List<GridInfo> infoList) throws SQLException {
		gridInfo(statement.executeQuery(), infoList);
	}

	/**
	 * Appends to the caller's list, so passing the same list twice adds both results. JDBC columns
	 * count from 1, and a SQL NULL becomes a null cell.
	 */
	private void gridInfo(ResultSet rs, List<GridInfo> infoList) {
		if (rs == null)
			return;
		try {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				GridInfo info = new GridInfo();
				info.setCell(new ArrayList<String>());
				for (int i = 1; i <= columns; i++) {
					info.getCell().add(rs.getString(i));
				}
				infoList.add(info);
			}
		} catch (SQLException e) {
			// An error midway leaves the rows already read in the list.
			e.printStackTrace();
		}
	}

	public Number getValue(String sql) {
		// The SQL must return exactly one row holding one numeric column; getSingleResult throws
		// otherwise.
		return (Number) entityManager.createNativeQuery(sql).getSingleResult();
	}

	public ResultSet query(String sql) {
		return execute(sql);
	}

	public ResultSet query(String sql, String param) {
		return execute(sql, param);
	}

	// runs sql on the request's connection with the given parameters
	private ResultSet execute(String sql, Object... params) {
		try {
			// Unwrapping to the Hibernate session runs the statement on the same connection, and
			// so the same transaction, as the EntityManager.
			PreparedStatement statement = ((HibernateEntityManager) entityManager)
					.getSession().connection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters count from 1, so params[0] fills the first ?; setObject leaves
				// the SQL type to the driver, for example a Long id.
				statement.setObject(i + 1, params[i]);
			}
			return statement.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			// Errors are printed and turned into null, so callers must check the result before
			// reading.
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> get(String hql) {
		// Unchecked: the caller's T must match what the HQL selects.
		return entityManager.createQuery(hql).getResultList();
	}

	public Object find(String hql) {
		// At most one row is fetched, and an empty result gives null rather than the exception
		// getSingleResult would throw.
		List<?> list = entityManager.createQuery(hql).setMaxResults(1).getResultList();
		return list.isEmpty() ? null : list.get(0);
	}

	public ResultSet procedure(String name, Long id) {
		// Example: id 2 is bound to the ?, giving select structure_id,parent_id,name from name(2);
		// the function must return those three columns.
		return execute(new StringBuilder("select structure_id,parent_id,name from ")
				.append(name).append("(?)").toString(), id);
	}

	public String documentsCount(String column, Long actiontypeId) {
		// Example: column b.batch_id and type 16 give a subquery counting active log rows with
		// parent_id=b.batch_id and actiontype_id=16, ending in "as documents, " so more select
		// items can follow.
		return new StringBuilder(
				"(select count(*) from USE_ActionLog ald where ald.parent_id=")
				.append(column).append(" and ald.actiontype_id=").append(actiontypeId)
				.append(" and ald.active=true) as documents, ").toString();
	}

	public String containerPath(Long plateId) {
		StringBuilder path = new StringBuilder();
		// The recursive query starts at the plate with depth 0 and follows parent_id upward,
		// adding 1 per step; depth descending puts the root first, so a plate in Freezer gives
		// Freezer/Plate.
		ResultSet rs = execute(
				"with recursive up(structure_id,parent_id,name,depth) as (select structure_id,parent_id,name,0 from USE_Structure where structure_id=? union all select st.structure_id,st.parent_id,st.name,up.depth+1 from USE_Structure st,up where st.structure_id=up.parent_id) select name from up order by depth desc",
				plateId);
		try {
			while (rs.next()) {
				// Slashes go only between names; a plate id with no row yields an empty string.
				if (path.length() != 0)
					path.append("/");
				path.append(rs.getString("name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return path.toString();
	}

	// a USE_Action row for the user, now
	private Long action(Long userId) {
		// insert ... returning gives the new action id in the same statement; the time comes from
		// the database's now().
		return ((Number) entityManager.createNativeQuery(
				"insert into USE_Action(actiondate,user_id) values (now(),:user_id) returning action_id")
				.setParameter("user_id", userId).getSingleResult()).longValue();
	}

	@Transactional
	public Long addReason(Reason reason, Long divisionId, Long userId) {
		// Division and action are set before persist so the insert carries them; persist then
		// fills reason_id, seen as 4 in the reason test.
		reason.setDivision_id(divisionId);
		reason.setAction_id(action(userId));
		entityManager.persist(reason);
		return reason.getReason_id();
	}

	@Transactional
	public void editReason(Reason reason) {
		// merge copies every field of the given reason onto the stored row, so the caller must
		// pass a fully populated reason.
		entityManager.merge(reason);
	}

	@Transactional
	public void supressReason(Reason reason, Long userId) {
		// Each call inserts a new USE_Action and overwrites action_off_id with its id; the row
		// itself stays.
		reason.setAction_off_id(action(userId));
		entityManager.merge(reason);
	}

	@Transactional
	public void editBatch(Batch batch, HBatch hbatch, Long actiontypeId, Long userId) {
		// The action comes first to get its id; persisting the history row before the log insert
		// fills hbatch_id, which becomes the log's structure_id.
		Long action_id = action(userId);
		entityManager.persist(hbatch);
		// merge writes the new values; the history row already holds the old ones.
		entityManager.merge(batch);
		// The log row links batch, history row and action, with active true so documentsCount
		// counts it.
		entityManager.createNativeQuery(
				"insert into USE_ActionLog(parent_id,structure_id,actiontype_id,active,action_id) values (:parent_id,:structure_id,:actiontype_id,true,:action_id)")
				.setParameter("parent_id", batch.getBatch_id())
				.setParameter("structure_id", hbatch.getHbatch_id())
				.setParameter("actiontype_id", actiontypeId)
				.setParameter("action_id", action_id).executeUpdate();
	}
}
