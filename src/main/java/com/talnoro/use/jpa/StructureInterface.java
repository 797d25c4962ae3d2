package com.talnoro.use.jpa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.persistence.EntityManager;

import com.talnoro.fwa.model.Batch;
import com.talnoro.fwa.model.HBatch;
import com.talnoro.fwa.model.Reason;
import com.talnoro.jqGrid.GridInfo;

public interface StructureInterface {
	EntityManager getEntityManager();

	// stores the page last visited on the user's division row
	void lastVisited(String path, Long divisionId, Long userId);

	// each row becomes a GridInfo holding every column as text
	void gridInfo(String sql, List<GridInfo> infoList);

	void gridInfo(PreparedStatement statement, List<GridInfo> infoList) throws SQLException;

	Number getValue(String sql);

	// an open ResultSet, null on error
	ResultSet query(String sql);

	ResultSet query(String sql, String param);

	<T> List<T> get(String hql);

	// the first result or null
	Object find(String hql);

	// the rows of the set-returning function name(id)
	ResultSet procedure(String name, Long id);

	// a select-list item: the count of active log rows of that type under the column
	String documentsCount(String column, Long actiontypeId);

	// the names of the plate and the containers above it, root first
	String containerPath(Long plateId);

	Long addReason(Reason reason, Long divisionId, Long userId);

	void editReason(Reason reason);

	void supressReason(Reason reason, Long userId);

	void editBatch(Batch batch, HBatch hbatch, Long actiontypeId, Long userId);
}
