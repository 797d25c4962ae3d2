/*
 * Serves the sample-tracking screens as XWork action methods that return "success". Page actions
 * record the visited path. Grid actions fill gridRows with one page of rows plus totals. Lookup
 * actions fill search with autocomplete matches. Request values come in through the public fields,
 * and results go back out through fields such as gridRows, infoList, search, graphs and
 * uploadInfo. All database work goes through the injected structureService, which mixes entity
 * lookups, HQL strings and native SQL run on the Hibernate session's JDBC connection. Batch
 * lineage comes from named procedures whose rows collect in graphs; batchTree, trackLineage and
 * findBatchTree share that list through the batch_id field.
 */
package com.talnoro.fwa.action;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.cellculture.mapping.Search;
import com.talnoro.fwa.model.Batch;
import com.talnoro.fwa.model.HBatch;
import com.talnoro.fwa.model.Reason;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.Select;
import com.talnoro.jqGrid.TableRow;
import com.talnoro.pts.model.User;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Count;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.mapping.container.Graph;
import com.opensymphony.xwork2.Action;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

/**
 * Implements the XWork Action interface; the framework binds request parameters to these public
 * fields by name before it invokes an action method, and the result page reads the fields back.
 */
public class Samples extends Base implements Action {
	public String id;
	/**
	 * Page size for the grid queries; it is the divisor in the page-count formula, so it must not
	 * be zero.
	 */
	public long rows;
	/**
	 * One-based page number; the SQL offset is (page - 1) * rows, so page 3 with 20 rows skips 40
	 * records.
	 */
	public long page;
	/**
	 * sidx and sord become the ORDER BY column and direction only after passing through
	 * Util.formatOrder and Util.formatOrderDir.
	 */
	public String sidx = "";
	public String sord = "asc";
	public String name = "";
	public String description = "";
	/**
	 * In allBatches, 0 means no type filter; allReasons and reasonRemove append the value
	 * unconditionally.
	 */
	public Long type_id = 0L;
	public List<Search> reportlocations;
	public String batch;
	public String batchname;
	public String cellline;
	public String catalognumber;
	public String parent;
	public Long qcrequired;
	public String technician;
	public String actiondate;
	public String sactiondate;
	public String shipping;
	public String removal;
	public String reason;
	public Long stechnician;
	public String startdate;
	public String enddate;
	/**
	 * Grid operation name: editReason handles "add", "edit" and "del", and editBatch handles only
	 * "edit"; any other value changes nothing.
	 */
	public String oper;
	/**
	 * Id of the row that was just added, edited or suppressed, returned so the grid can locate it.
	 */
	public Long row_id = 0L;
	public GridRows gridRows;
	public List<GridInfo> infoList;
	public List<Reason> reasons; // reasons when batch will be removed
	/**
	 * intransit and sendmail: "Yes" maps to 1 or true and any other non-null text maps to 0 or
	 * false; null leaves the entity field untouched.
	 */
	public String intransit;
	public String sendmail;
	public List<Search> reportusers;
	public Long reportuser;
	public List<Search> search = null;
	public String term;
	/**
	 * Root id for the batchTree procedures; trackLineage overwrites it with the id of the batch
	 * named in batch.
	 */
	public Long batch_id;
	public String parent_id;
	public List<Graph> graphs;
	public Long reason_id;
	/**
	 * When non-null, allBatches limits the grid to this single batch id; batches() replaces null
	 * with 0 for the page.
	 */
	public Long open_id; // please open this batch
	/**
	 * Comma-separated selections for vialStatistics; a non-empty siteParameters takes precedence
	 * over userParameters.
	 */
	public String siteParameters = "";
	public String userParameters = "";
	/**
	 * Selects the vialStatistics query: "all", "inHouse" or "shipping".
	 */
	public String reasonType = "";
	/**
	 * findBatchTree writes its error text into the code field; when the parent is accepted, no
	 * code is set.
	 */
	public UploadInfo uploadInfo;
	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}

	public String execute() {
		return "success";
	}

	public String shipments() {
		// Records the servlet path as last visited for the current division and user before the
		// page renders; the shipment, subject, batch, report and statistics pages make the same
		// call.
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		return "success";
	}

	public String shipping() {
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		return "success";
	}

	public String intransit() {
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		return "success";
	}

	public String arrival() {
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		return "success";
	}

	/**
	 * Returns one grid page of active reasons (action_off_id is null) of the requested type in the
	 * current division, each with the screen name and time of its creating action. The count query
	 * repeats the division, type and active filters, so the total matches the listed rows.
	 */
	public String allReasons() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// Example: page 2 with 25 rows gives offset 25.
		long from = (page - 1) * rows;
		structureService
				.gridInfo(
						new StringBuilder(
								"select re.reason_id as id,re.name,re.description, us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate, case when re.state_id=0 then 'No' else 'Yes' end as intransit, case when re.sendmail=true then 'Yes' else 'No' end as sendmail from FWA_Reason re,USE_Action an,USE_User us where re.division_id=")
								.append(getResearchId())
								.append(" and type_id=")
								.append(type_id)
								.append(" and re.action_off_id is null and re.action_id=an.action_id and an.user_id=us.user_id ")
								.append("order by ")
								.append(Util.formatOrder(sidx)).append(" ")
								.append(Util.formatOrderDir(sord))
								.append(" limit ").append(rows)
								.append(" offset ").append(from).toString(),
						infoList);
		// getValue returns a number that is narrowed to long for the paging arithmetic.
		long records = structureService.getValue(
				new StringBuilder("select count(*) from FWA_Reason where division_id=")
						.append(getResearchId())
						.append(" and type_id=").append(type_id)
						.append(" and action_off_id is null").toString())
				.longValue();
		gridRows.setPage(page);
		// The page count rounds up. 45 records at 20 rows gives 44 / 20 + 1 = 3. 0 records gives
		// -1 / 20 + 1 = 1, because Java integer division truncates toward zero, so an empty grid
		// still reports one page.
		gridRows.setTotal((records - 1) / rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return "success";
	}

	/**
	 * Applies one grid edit to a Reason. "add" creates a reason of type_id through addReason.
	 * "edit" loads the entity by id and changes name, description and flags but never the type.
	 * "del" suppresses the reason through supressReason.
	 */
	public String editReason() {
		try {
			if (oper.equals("add")) {
				Reason reason = new Reason();
				reason.setName(name);
				reason.setDescription(description);
				reason.setType_id(type_id);
				if (intransit != null) {
					// state_id 1 is what allReasons shows as in transit "Yes" and what
					// allShipments selects when reason_id is set.
					reason.setState_id(intransit.equals("Yes") ? 1L : 0L);
				}
				if (sendmail != null) {
					reason.setSendmail(sendmail.equals("Yes"));
				}
				row_id = structureService.addReason(reason, getResearchId(),
						getUser().getUser_id());
			} else if (oper.equals("edit")) {
				Reason reason = structureService.getEntityManager().find(
						Reason.class, Long.valueOf(id));
				reason.setName(name);
				reason.setDescription(description);
				if (intransit != null) {
					reason.setState_id(intransit.equals("Yes") ? 1L : 0L);
				}
				if (sendmail != null) {
					reason.setSendmail(sendmail.equals("Yes"));
				}
				structureService.editReason(reason);
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				Reason reason = structureService.getEntityManager().find(
						Reason.class, Long.valueOf(id));
				// Deleting a reason that is already suppressed skips the service call but still
				// returns its id in row_id.
				if (reason.getAction_off_id() == null) {
					structureService.supressReason(reason, getUser()
							.getUser_id());
				}
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return "success";
	}

	public String editBatch() {
		try {
			if (oper.equals("edit")) {
				Batch tmp = structureService.getEntityManager().find(
						Batch.class, Long.valueOf(id));
				// The HBatch snapshot is taken before the setters run, so it keeps the previous
				// cell line, catalog number and batch name; editBatch receives it together with
				// the changed entity and the fixed code 16.
				HBatch hbatch = new HBatch(tmp);
				tmp.setCellline(cellline);
				tmp.setCatalognumber(catalognumber);
				tmp.setBatch(batch);
				structureService.editBatch(tmp, hbatch, 16L, getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}

		return "success";
	}

	/**
	 * Validates a proposed parent for the batch in batch_id. It finds the active batch named
	 * parent_id in the current division, then loads the tree of batch_id with the BatchTreeId
	 * procedure. If the parent occurs in that tree, it rejects the parent, because the message
	 * reports that a closed path would result.
	 */
	public String findBatchTree() {
		uploadInfo = new UploadInfo();
		try {
			Batch batch = (Batch) structureService.find(new StringBuilder(
					"from Batch where batch='").append(String.valueOf(parent_id).replace("'", "''"))
					.append("' and division_id=").append(getResearchId())
					.append(" and action_off_id is null").toString());
			graphs = new ArrayList<Graph>();
			// Calls the one-argument overload directly, so graphs holds only the tree rows and not
			// the path rows that batchTree() also adds.
			batchTree("BatchTreeId");
			for (int i = 0; i < graphs.size(); i++) {
				if (graphs.get(i).getStructure_id().equals(batch.getBatch_id())) {
					uploadInfo.setCode(new StringBuilder(
							"Closed Path is not allowed, Parent Batch: ")
							.append(parent_id).toString());
					return "success";
				}
			}
		} catch (Exception e) {
			// An exception from the lookup, the procedure, or from reading the id of a parent that
			// was not found is reported as an incorrect parent.
			uploadInfo.setCode(new StringBuilder("Incorrect Parent Batch: ")
					.append(parent_id).toString());
		}
		return "success";
	}

	// builds the condition that limits batches to the lineage of the given batch
	private String trackLineage() {
		// The text "Type Batch" is treated like an empty value and yields no lineage condition.
		if (batch == null || batch.equals("") || batch.equals("Type Batch"))
			return "";
		Batch tmp = (Batch) structureService.find(new StringBuilder(
				"from Batch where batch='").append(batch.replace("'", "''")).append("'")
				.toString());
		if (tmp == null) {
			return "";
		}
		// batchTree() reads batch_id, so the field must be set before that call.
		batch_id = tmp.getBatch_id();
		batchTree();
		StringBuilder str = new StringBuilder();
		for (Graph graph : graphs) {
			if (str.length() != 0)
				str.append(",");
			str.append(graph.getStructure_id());
		}
		// Example: graph ids 4, 7 and 9 yield " ba.batch_id in (4,7,9) and ". The trailing "and"
		// joins the ba.division_id condition that callers append next.
		return new StringBuilder(" ba.batch_id in (").append(str)
				.append(") and ").toString();
	}

	public String subjects() {
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		return "success";
	}

	/**
	 * Summarises batches per cell line for one grid page. The inner query works per batch: it
	 * counts action type 21 links as samples, the linked samples that also have an active type 9
	 * entry as remaining, and those with an active type 22 or 28 entry as shipped. The outer query
	 * sums these counts per cell line.
	 */
	public String allSubjects() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		long from = (page - 1) * rows;
		StringBuilder str = new StringBuilder();
		// str is shared by the grid query and the count query, so its placeholders must be bound
		// in the same order in both.
		if (cellline != null) {
			str.append(" and ba.cellline like ?");
		}
		try {
			PreparedStatement statement = ((HibernateEntityManager) structureService
					.getEntityManager()).getSession().connection()
					.prepareStatement(
							new StringBuilder(
									"select tmp.cellline as id,tmp.cellline as cellline,sum(tmp.batches) as batches,sum(samples) as total,sum(remaining) as remaining,sum(shipped) as shipped from ( select ba.division_id as division_id, ba.cellline as cellline, count(ba.batch_id) as batches, (select count(*) from USE_ActionLog al21 where al21.parent_id=ba.batch_id and al21.actiontype_id=21 and al21.active=true) as samples, (select count(al9.structure_id) from USE_ActionLog al21, USE_ActionLog al9 where al21.parent_id=ba.batch_id and al21.actiontype_id=21 and al21.active=true and al21.structure_id=al9.structure_id and al9.actiontype_id=9 and al9.active=true) as remaining, (select count(al22.structure_id) from USE_ActionLog al21, USE_ActionLog al22 where al21.parent_id=ba.batch_id and al21.actiontype_id=21 and al21.active=true and al21.structure_id=al22.structure_id and al22.actiontype_id in (22,28) and al22.active=true) as shipped from FWA_Batch ba where ba.division_id=")
									.append(getResearchId())
									.append(" ")
									.append(str)
									.append(" ")
									.append("group by ba.division_id,ba.cellline,ba.batch_id ")
									.append(") tmp ")
									.append("group by tmp.division_id,tmp.cellline ")
									.append("order by ")
									.append(Util.formatOrder(sidx)).append(" ")
									.append(Util.formatOrderDir(sord))
									.append(" limit ").append(rows)
									.append(" offset ").append(from)
									.toString());
			int stt = 1;
			if (cellline != null) {
				// The value is wrapped in % signs so LIKE matches it anywhere in the cell line.
				statement.setString(stt++, new StringBuilder("%").append(cellline).append("%").toString());
			}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			// If the grid query fails, the exception is only printed; infoList stays empty while
			// the count query still runs.
			e.printStackTrace();
		}
		// Counts distinct cell lines with the same filter, which matches the number of groups the
		// outer query produces.
		Query query = structureService.getEntityManager().createNativeQuery(
				new StringBuilder(
						"select count(distinct ba.cellline) from FWA_Batch ba where ba.division_id=")
						.append(getResearchId()).append(" ").append(str)
						.toString());
		int stt = 1;
		if (cellline != null) {
			query.setParameter(stt++, new StringBuilder("%").append(cellline).append("%").toString());
		}
		long records = ((BigInteger) query.getSingleResult()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal((records - 1) / rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return "success";
	}

	public String batches() {
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		// The page gets 0 instead of null when no batch was requested to open.
		if (open_id == null)
			open_id = 0L;
		return "success";
	}

	/**
	 * Returns one grid page of active batches with creator, type value, document count and sample
	 * totals. Text filters become LIKE placeholders. qcrequired, type_id and technician are
	 * written into the SQL as literals and use no placeholder index.
	 */
	public String allBatches() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		long from = (page - 1) * rows;
		StringBuilder str = new StringBuilder();
		if (open_id != null) {
			str.append(" and ba.batch_id = ?");
		}
		if (cellline != null) {
			str.append(" and ba.cellline like ?");
		}
		if (catalognumber != null) {
			str.append(" and ba.catalognumber like ?");
		}
		if (batchname != null) {
			str.append(" and ba.batch like ?");
		}
		if (parent != null) {
			str.append(" and ba.parent_id in (select ba1.batch_id from FWA_Batch ba1 where ba1.batch like ?)");
		}
		if (qcrequired != null) {
			// qcrequired 1 becomes the literal true; any other non-null value becomes false.
			str.append(" and ba.qcrequired=").append(qcrequired == 1);
		}
		if (type_id != 0) {
			str.append(" and al26.structure_id=").append(type_id);
		}
		if (technician != null) {
			// A non-numeric technician throws NumberFormatException here, outside the try block,
			// so the exception leaves the method.
			str.append(" and us.user_id=").append(Long.valueOf(technician));
		}
		// The date filter is added only when Util.validateDate returns a non-null value, and that
		// returned value is the one bound later.
		actiondate = Util.validateDate(actiondate);
		if (actiondate != null) {
			str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		}
		try {
			PreparedStatement statement = ((HibernateEntityManager) structureService
					.getEntityManager()).getSession()
					.connection()
					.prepareStatement(
							new StringBuilder(
									"select ba.batch_id as id,ba.cellline,ba.catalognumber,ba.batch as batchname,coalesce((select ba1.batch from FWA_Batch ba1 where ba.parent_id=ba1.batch_id),'') as parent,case when ba.qcrequired=false then 'No' else 'Yes' end as qcrequired,cv1.value as type_id, us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate, ")
									.append(structureService.documentsCount(
											"ba.batch_id", 29L))
									.append("(select count(*) from USE_ActionLog al21 where al21.parent_id=ba.batch_id and al21.actiontype_id=21 and al21.active=true) as total, ")
									.append("(select count(al9.structure_id) from USE_ActionLog al21, USE_ActionLog al9 where al21.parent_id=ba.batch_id and al21.actiontype_id=21 and al21.active=true and al21.structure_id=al9.structure_id and al9.actiontype_id=9 and al9.active=true) as remaining, ")
									.append("(select count(al22.structure_id) from USE_ActionLog al21, USE_ActionLog al22 where al21.parent_id=ba.batch_id and al21.actiontype_id=21 and al21.active=true and al21.structure_id=al22.structure_id and al22.actiontype_id in (22,28) and al22.active=true) as shipped ")
									.append("from FWA_Batch ba,USE_Action an,USE_User us,USE_ActionLog al26,USE_ActionLog al1,USE_ColumnValue cv1 ")
									.append("where ")
									.append(trackLineage())
									.append(" ba.division_id=")
									.append(getResearchId())
									.append(" and ba.action_off_id is null and ba.action_id=an.action_id and an.user_id=us.user_id and ")
									.append("ba.batch_id=al26.parent_id and al26.actiontype_id=26 and al26.active=true and al26.structure_id=al1.parent_id and al1.actiontype_id=2 and al1.active=true and al1.structure_id=cv1.columnvalue_id and cv1.columnstyle_id=1 ")
									.append(str).append(" ")
									.append("order by ")
									.append(Util.formatOrder(sidx)).append(" ")
									.append(Util.formatOrderDir(sord))
									.append(" limit ").append(rows)
									.append(" offset ").append(from)
									.toString());
			// Binding order follows the append order of the filters: open_id, cellline,
			// catalognumber, batchname, parent, then actiondate.
			int stt = 1;
			if (open_id != null) {
				statement.setLong(stt++, open_id);
			}
			if (cellline != null) {
				statement.setString(stt++, new StringBuilder("%").append(cellline).append("%").toString());
			}
			if (catalognumber != null) {
				statement.setString(stt++, new StringBuilder("%").append(catalognumber).append("%").toString());
			}
			if (batchname != null) {
				statement.setString(stt++, new StringBuilder("%").append(batchname).append("%").toString());
			}
			if (parent != null) {
				statement.setString(stt++, new StringBuilder("%").append(parent).append("%").toString());
			}
			if (actiondate != null) {
				statement.setString(stt++, actiondate);
			}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The count query repeats the lineage, division, active and al26 joins and the same filter
		// string, but does not join al1 and cv1.
		Query query = structureService.getEntityManager().createNativeQuery(
				new StringBuilder(
						"select count(*) from FWA_Batch ba,USE_Action an,USE_User us,USE_ActionLog al26 where ")
						.append(trackLineage())
						.append(" ba.division_id=")
						.append(getResearchId())
						.append(" and ba.action_off_id is null and ba.action_id=an.action_id and an.user_id=us.user_id and ")
						.append("ba.batch_id=al26.parent_id and al26.actiontype_id=26 and al26.active=true ")
						.append(str).toString());
		// The count query binds the same values in the same order as the grid statement above.
		int stt = 1;
		if (open_id != null) {
			query.setParameter(stt++, open_id);
		}
		if (cellline != null) {
			query.setParameter(stt++, new StringBuilder("%").append(cellline).append("%").toString());
		}
		if (catalognumber != null) {
			query.setParameter(stt++, new StringBuilder("%").append(catalognumber).append("%").toString());
		}
		if (batchname != null) {
			query.setParameter(stt++, new StringBuilder("%").append(batchname).append("%").toString());
		}
		if (parent != null) {
			query.setParameter(stt++, new StringBuilder("%").append(parent).append("%").toString());
		}
		if (actiondate != null) {
			query.setParameter(stt++, actiondate);
		}
		long records = ((BigInteger) query.getSingleResult()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal((records - 1) / rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return "success";
	}

	// sums remaining samples per cell line
	private void cellLines(Map<String, Count> lines, ResultSet rs) {
		if (rs == null)
			return;
		try {
			while (rs.next()) {
				String cellline = rs.getString("cellline");
				// getLong returns 0 for SQL NULL, so a row without a count adds nothing.
				Long remaining = rs.getLong("remaining");
				Count tmp = lines.get(cellline);
				// The first occurrence of a cell line creates its Count; later rows increment it.
				if (tmp == null) {
					lines.put(cellline, new Count(remaining));
				} else {
					tmp.increment(remaining);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the cell line grid from two sources: the remaining samples of each batch, and samples
	 * that carry a cell line value but are not linked to any batch. Both sources are merged into
	 * one sorted map.
	 */
	public String allCellLines() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// TreeMap orders the grid rows by cell line name and merges a cell line that appears in
		// both sources; a null cell line would make put throw, and that exception ends reading of
		// the current result set through the catch.
		Map<String, Count> lines = new TreeMap<String, Count>();

		// remaining samples of batches
		ResultSet rs = structureService
						.query(new StringBuilder(
								"select ba.cellline as cellline, (select count(al9.structure_id) from USE_ActionLog al21, USE_ActionLog al9 where al21.parent_id=ba.batch_id and al21.actiontype_id=21 and al21.active=true and al21.structure_id=al9.structure_id and al9.actiontype_id=9 and al9.active=true) as remaining from FWA_Batch ba where ba.division_id=")
										.append(getResearchId()).toString());
		cellLines(lines, rs);

		// samples with a cell line that belong to no batch
		rs = structureService
				.query(new StringBuilder(
						"select cv32.value as cellline, case when al9.active then 1 else 0 end as remaining from USE_Structure st,USE_ColumnValue cv32,USE_ActionLog al32,USE_ActionLog al9 where st.division_id=")
						.append(getResearchId())
						.append(" and st.structure_id=al32.parent_id and al32.actiontype_id=32 and al32.active=true and al32.structure_id=cv32.columnvalue_id and cv32.columnstyle_id=32 and ")
						.append("al32.parent_id=al9.structure_id and al9.actiontype_id=9 and al9.structure_id not in (select structure_id from USE_ActionLog al21 where al21.actiontype_id=21 and al21.active=true)")
						.toString());
		cellLines(lines, rs);

		for (Entry<String, Count> entry : lines.entrySet()) {
			GridInfo gridInfo = new GridInfo();
			gridInfo.setCell(new ArrayList<String>());
			// The cell line fills both the id column and the name column of the grid row.
			gridInfo.getCell().add(entry.getKey());
			gridInfo.getCell().add(entry.getKey());
			gridInfo.getCell().add(entry.getValue().getCount().toString());
			infoList.add(gridInfo);
		}

		// Every cell line is sent in a single response: page is echoed, but no offset or limit is
		// applied to infoList.
		long records = infoList.size();
		gridRows.setPage(page);
		gridRows.setTotal((records - 1) / rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return "success";
	}

	/**
	 * Returns one grid page of shipments, each with its reason, creator, document count and linked
	 * sample count. When reason_id is null, all shipments are listed, including removed ones
	 * together with who removed them and when. Otherwise only active shipments whose reason has
	 * state_id 1 are listed.
	 */
	public String allShipments() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		long from = (page - 1) * rows;
		StringBuilder str = new StringBuilder();
		// description defaults to "", so the empty string means no filter here, unlike the null
		// checks used for the other fields.
		if (!description.equals("")) {
			str.append(" and sh.description like ?");
		}
		if (shipping != null) {
			str.append(" and sh.cdate like ?");
		}
		if (removal != null) {
			str.append(" and sh.removal like ?");
		}
		if (reason != null) {
			str.append(" and re.name like ?");
		}
		if (technician != null) {
			str.append(" and us.user_id=").append(Long.valueOf(technician));
		}
		if (stechnician != null) {
			str.append(" and ous.user_id=").append(stechnician);
		}
		actiondate = Util.validateDate(actiondate);
		if (actiondate != null) {
			str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		}
		sactiondate = Util.validateDate(sactiondate);
		if (sactiondate != null) {
			str.append(" and oan.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		}
		StringBuilder save = new StringBuilder();
		// Only whether reason_id is null matters; the id list contains every active reason of the
		// division with state_id 1.
		if (reason_id != null) {
			List<Long> ids = structureService
					.get(new StringBuilder(
							"select reason_id from Reason where division_id=")
							.append(getResearchId())
							.append(
									" and action_off_id is null and state_id=1")
							.toString());
			for (Long id : ids) {
				if (save.length() != 0) {
					save.append(",");
				}
				save.append(id);
			}
		}
		// The placeholder 0 keeps the IN list syntactically valid when no reason qualifies.
		if (save.length() == 0) {
			save.append("0");
		}

		try {
			PreparedStatement statement = ((HibernateEntityManager) structureService
					.getEntityManager())
					.getSession()
					.connection()
					.prepareStatement(
							new StringBuilder(
									"select sh.shipping_id as id,sh.description as description,sh.cdate as shipping,sh.removal as removal,re.name as reason, us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate, ")
									.append(structureService.documentsCount(
											"sh.shipping_id", 33L))
									.append(reason_id == null ? "(select count(*) from USE_ActionLog where parent_id=sh.shipping_id and actiontype_id=22) as total, ous.screenname as stechnician,to_char(oan.actiondate,'YYYY-MM-DD HH24:MI') as sactiondate from FWA_Shipping sh left join USE_Action oan on sh.action_off_id=oan.action_id left join USE_User ous on oan.user_id=ous.user_id, "
											: "(select count(*) from USE_ActionLog where parent_id=sh.shipping_id and actiontype_id=22 and active=true) as total from FWA_Shipping sh,")
									.append("FWA_Reason re,USE_Action an,USE_User us ")
									.append("where sh.division_id=")
									.append(getResearchId())
									.append(" and ")
									.append(reason_id == null ? ""
											: new StringBuilder(
													"sh.action_off_id is null and sh.reason_id in (")
													.append(save).append(") and ")
													.toString())
									.append("sh.reason_id=re.reason_id and sh.action_id=an.action_id and an.user_id=us.user_id ")
									.append(str).append(" ").append("order by ")
									.append(Util.formatOrder(sidx)).append(" ")
									.append(Util.formatOrderDir(sord))
									.append(" limit ").append(rows)
									.append(" offset ").append(from).toString());
			// Binding order follows the append order of the filters: description, shipping,
			// removal, reason, actiondate, sactiondate. technician and stechnician are literals.
			int stt = 1;
			if (!description.equals("")) {
				statement.setString(stt++, new StringBuilder("%").append(description).append("%").toString());
			}
			if (shipping != null) {
				statement.setString(stt++, new StringBuilder("%").append(shipping).append("%").toString());
			}
			if (removal != null) {
				statement.setString(stt++, new StringBuilder("%").append(removal).append("%").toString());
			}
			if (reason != null) {
				statement.setString(stt++, new StringBuilder("%").append(reason).append("%").toString());
			}
			if (actiondate != null) {
				statement.setString(stt++, actiondate);
			}
			if (sactiondate != null) {
				statement.setString(stt++, sactiondate);
			}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The count query repeats the same FROM form and WHERE conditions as the grid query, so
		// both agree for either value of reason_id.
		Query query = structureService.getEntityManager().createNativeQuery(
				new StringBuilder("select count(*) ")
						.append(reason_id == null ? "from FWA_Shipping sh left join USE_Action oan on sh.action_off_id=oan.action_id left join USE_User ous on oan.user_id=ous.user_id, "
								: "from FWA_Shipping sh,")
						.append("FWA_Reason re,USE_Action an,USE_User us ")
						.append("where sh.division_id=")
						.append(getResearchId())
						.append(" and ")
						.append(reason_id == null ? ""
								: new StringBuilder("sh.action_off_id is null and sh.reason_id in (").append(save).append(") and ")
										.toString())
						.append("sh.reason_id=re.reason_id and sh.action_id=an.action_id and an.user_id=us.user_id ")
						.append(str).toString());
		int stt = 1;
		if (!description.equals("")) {
			query.setParameter(stt++, new StringBuilder("%").append(description).append("%").toString());
		}
		if (shipping != null) {
			query.setParameter(stt++, new StringBuilder("%").append(shipping).append("%").toString());
		}
		if (removal != null) {
			query.setParameter(stt++, new StringBuilder("%").append(removal).append("%").toString());
		}
		if (reason != null) {
			query.setParameter(stt++, new StringBuilder("%").append(reason).append("%").toString());
		}
		if (actiondate != null) {
			query.setParameter(stt++, actiondate);
		}
		if (sactiondate != null) {
			query.setParameter(stt++, sactiondate);
		}
		long records = ((BigInteger) query.getSingleResult()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal((records - 1) / rows + 1);
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return "success";
	}

	public String reasonRemove() {
		// Fills reasons with the active reasons of type_id in the current division, sorted by
		// name, for the removal form.
		reasons = structureService.get(new StringBuilder(
				"from Reason where division_id=").append(getResearchId())
				.append(" and type_id=").append(type_id)
				.append(" and action_off_id is null ").append("order by name")
				.toString());
		return "success";
	}

	/**
	 * Runs the named procedure for batch_id and appends one Graph per returned row to graphs; it
	 * does not clear the list, so callers start with a new list.
	 */
	private void batchTree(String str) {
		ResultSet rs = structureService.procedure(str, batch_id);
		// A null result set leaves graphs as it was.
		if (rs == null)
			return;
		try {
			while (rs.next()) {
				Graph graph = new Graph();
				graph.setStructure_id(rs.getLong("structure_id"));
				graph.setParent_id(rs.getLong("parent_id"));
				graph.setName(rs.getString("name"));
				graphs.add(graph);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the full lineage of batch_id: the path rows come first, then the tree rows are
	 * appended to the same list.
	 */
	public String batchTree() {
		graphs = new ArrayList<Graph>();
		batchTree("BatchPathId");

		for (int i = 0; i < graphs.size(); i++) {
			// Only the first path row whose structure_id equals batch_id is removed before the
			// tree rows are added; if batch_id is null, no row is removed.
			if (graphs.get(i).getStructure_id().equals(batch_id)) {
				graphs.remove(i);
				break;
			}
		}

		batchTree("BatchTreeId");
		return "success";
	}

	/**
	 * Prepares the report form: the location choices come from locationsQuery, whose rows must
	 * supply id and title columns, and the user choices are the active members of the current
	 * division.
	 */
	public String reports() {
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		reportlocations = new ArrayList<Search>();
		ResultSet rs = structureService.query(locationsQuery());
		if (rs != null) {
			try {
				while (rs.next()) {
					Search search = new Search();
					search.setId(rs.getString("id"));
					search.setValue(rs.getString("title"));
					reportlocations.add(search);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A missing range defaults to 14 days back through tomorrow; ending on tomorrow means that
		// today's actions fall inside a midnight-based end bound.
		if (startdate == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -14);
			startdate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if (enddate == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			enddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}

		reportusers = new ArrayList<Search>();
		List<User> users = structureService
				.get(new StringBuilder(
						"select us from UserCategoryDivision ucd,User us where ucd.division_id=")
						.append(getResearchId())
						.append(" and ucd.action_off_id is null and us.user_id=ucd.user_id ")
						.append("order by us.screenname").toString());
		for (User user : users) {
			Search search = new Search();
			search.setId(user.getUser_id().toString());
			search.setValue(user.getScreenname());
			reportusers.add(search);
		}

		// The current user is preselected when no report user was chosen.
		if (reportuser == null) {
			reportuser = getUser().getUser_id();
		}

		return "success";
	}

	/**
	 * Same date defaults as reports, but the user list contains every user rather than only
	 * members of the division.
	 */
	public String activity() {
		if (startdate == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -14);
			startdate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if (enddate == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			enddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}

		reportusers = new ArrayList<Search>();
		List<User> users = structureService
				.get("from User order by screenname");
		for (User user : users) {
			Search search = new Search();
			search.setId(user.getUser_id().toString());
			search.setValue(user.getScreenname());
			reportusers.add(search);
		}

		if (reportuser == null) {
			reportuser = getUser().getUser_id();
		}

		return "success";
	}

	/*
	 * Batch number look up
	 */
	public String batch() {
		search = new ArrayList<Search>();
		ResultSet rs = structureService
				.query(new StringBuilder(
						"select ba.batch_id,ba.batch from FWA_Batch ba where ba.division_id=")
						.append(getResearchId())
						.append(" and ")
						.append(Constants.CASE_SENSITIVE ? "ba.batch "
								: "lower(ba.batch) ").append("like ? limit 40")
						.toString(), new StringBuilder("%").append(Constants.CASE_SENSITIVE ? term
						: term.toLowerCase()).append("%").toString());
		if (rs == null)
			return "success";
		try {
			while (rs.next()) {
				Search s = new Search();
				String value = rs.getString("batch");
				s.setId(Long.toString(rs.getLong("batch_id")));
				s.setLabel(value);
				s.setValue(value);
				search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "success";
	}

	public String cellline() {
		// Suggests cell lines from batches first and then from sample column values. Each query
		// returns at most 40 values, so the list can hold up to 80 suggestions.
		search = new ArrayList<Search>();
		// Remembers the names taken from batches so the second source adds only new ones.
		Set<String> values = new HashSet<String>();
		ResultSet rs = structureService
				.query(new StringBuilder(
						"select distinct ba.cellline as value from FWA_Batch ba where ba.division_id=")
						.append(getResearchId())
						.append(" and ")
						.append(Constants.CASE_SENSITIVE ? "ba.cellline "
								: "lower(ba.cellline) ").append("like ? limit 40")
						.toString(), new StringBuilder("%").append(Constants.CASE_SENSITIVE ? term
						: term.toLowerCase()).append("%").toString());
		if (rs == null)
			return "success";
		try {
			while (rs.next()) {
				String value = rs.getString("value");
				values.add(value);
				Search s = new Search();
				s.setId(value);
				s.setLabel(value);
				s.setValue(value);
				search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		rs = structureService
				.query(new StringBuilder(
						"select distinct cv32.value as value from USE_Structure st,USE_ActionLog al32,USE_ColumnValue cv32 where st.division_id=")
						.append(getResearchId())
						.append(" and st.structure_id=al32.parent_id and ")
						.append("al32.actiontype_id=32 and al32.active=true and al32.structure_id=cv32.columnvalue_id and ")
						.append("cv32.columnstyle_id=32 and ").append(Constants.CASE_SENSITIVE ? "cv32.value " : "lower(cv32.value) ")
						.append("like ? limit 40").toString(),
						new StringBuilder("%").append(Constants.CASE_SENSITIVE ? term : term.toLowerCase()).append("%").toString());
		// If the second query yields no result set, the batch-based suggestions found so far are
		// still returned.
		if (rs == null)
			return "success";
		try {
			while (rs.next()) {
				String value = rs.getString("value");
				if (values.contains(value))
					continue;

				Search s = new Search();
				s.setId(value);
				s.setLabel(value);
				s.setValue(value);
				search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "success";
	}

	/**
	 * Distinct catalog numbers of the current division, with the same case rule and the same limit
	 * of 40 as the other lookups.
	 */
	public String catalognumber() {
		search = new ArrayList<Search>();
		ResultSet rs = structureService.query(new StringBuilder(
				"select distinct ba.catalognumber from FWA_Batch ba where ba.division_id=")
				.append(getResearchId())
				.append(" and ")
				.append(Constants.CASE_SENSITIVE ? "ba.catalognumber " : "lower(ba.catalognumber) ")
				.append("like ? limit 40").toString(), new StringBuilder("%")
				.append(Constants.CASE_SENSITIVE ? term : term.toLowerCase()).append("%").toString());
		if (rs == null)
			return "success";
		try {
			while (rs.next()) {
				Search s = new Search();
				String value = rs.getString("catalognumber");
				s.setId(rs.getString("catalognumber"));
				s.setLabel(value);
				s.setValue(value);
				search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "success";
	}

	/**
	 * id is the column style to search; Long.valueOf throws on non-numeric text before any SQL is
	 * built.
	 */
	public String columnValue() {
		search = new ArrayList<Search>();
		ResultSet rs = structureService
				.query(new StringBuilder(
						"select distinct cv.value from USE_ColumnValue cv where cv.columnstyle_id=")
						.append(Long.valueOf(id))
						.append(" and ")
						.append(Constants.CASE_SENSITIVE ? "cv.value " : "lower(cv.value) ")
						.append("like ? limit 40").toString(),
						new StringBuilder("%").append(Constants.CASE_SENSITIVE ? term : term.toLowerCase()).append("%").toString());
		if (rs == null)
			return "success";
		try {
			while (rs.next()) {
				Search s = new Search();
				String value = rs.getString("value");
				s.setId(value);
				s.setLabel(value);
				s.setValue(value);
				search.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "success";
	}

	/**
	 * Lists the shipping history of the sample whose id is given. Each row has the plate position
	 * from the matching active type 31 entry of the same action, the shipment details and reason,
	 * and the creating and removing actions.
	 */
	public String sampleHistory() {
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						new StringBuilder(
								"select vp.plate_id as plate_id,vp.row as row,vp.col as col,sh.description,sh.cdate,sh.removal,re.name,to_char(an.actiondate,'YYYY-MM-DD HH24:MI'),us.screenname,to_char(oan.actiondate,'YYYY-MM-DD HH24:MI'),ous.screenname from USE_ActionLog al22,USE_ActionLog al31,V_VialPosition vp,FWA_Shipping sh left join USE_Action oan on sh.action_off_id=oan.action_id left join USE_User ous on oan.user_id=ous.user_id,FWA_Reason re,USE_Action an,USE_User us where al22.structure_id=")
								.append(Long.valueOf(id)).append(
										" and al22.actiontype_id=22 and al22.structure_id=al31.structure_id ")
								.append("and al22.action_id=al31.action_id and al31.actiontype_id=31 and al31.active=true and al31.parent_id=vp.vial_id ")
								.append("and al22.parent_id=sh.shipping_id ")
								.append("and sh.reason_id=re.reason_id and sh.action_id=an.action_id and an.user_id=us.user_id").toString(),
						infoList);
		// Caches each plate's container path so that containerPath runs once per distinct plate,
		// even when several rows share a plate.
		Map<Long, String> names = new TreeMap<Long, String>();
		for (GridInfo info : infoList) {
			Long plate_id = Long.valueOf(info.getCell().get(0));
			String path = names.get(plate_id);
			if (path == null) {
				path = structureService.containerPath(plate_id);
				names.put(plate_id, path);
			}
			info.getCell().set(0, path);
			// The zero-based row index picks a character from the letter sequence, so index 0
			// shows "A" and 1 shows "B".
			info.getCell().set(1,
					Character.toString(("ABCDEFGHIJKLMNOPQRSTVXYZA"
							+ "BCDEFGHIJKLMNOPQRSTVXYZA"
							+ "BCDEFGHIJKLMNOPQRSTVXYZ").charAt(
							Integer.parseInt(info.getCell().get(1)))));
			// Columns become one-based for display, so a stored 3 is shown as 4.
			info.getCell().set(2,
					String.valueOf(Integer
							.parseInt(info.getCell().get(2)) + 1));
		}
		return "success";
	}

	/**
	 * Returns " in (subquery) " listing the divisions where the current user has an active
	 * membership; callers put a division column in front of it.
	 */
	private String inDivision() {
		return new StringBuilder(
				" in (select ucd.division_id from USE_UserCategoryDivision ucd where ucd.user_id=")
				.append(getUser().getUser_id())
				.append(" and ucd.action_off_id is null").append(") ")
				.toString();
	}

	public String statistics() {
		structureService.lastVisited(getServletPath(), getResearch()
				.getDivision_id(), getUser().getUser_id());
		if (startdate == null) {
			Calendar cal = Calendar.getInstance();
			// Statistics default to the last 30 days; the end is tomorrow because vialStatistics
			// compares with <= against midnight of enddate.
			cal.add(Calendar.DATE, -30);
			startdate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if (enddate == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			enddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		return "success";
	}

	/**
	 * Builds the selection filter for the statistics queries from checkParameters output. Site
	 * selections take precedence, and when neither list is set it returns "". The result ends with
	 * a space so the next fragment can start with "and".
	 */
	private String statisticParameters() {
		StringBuilder str = new StringBuilder("");
		if (!siteParameters.equals("")) {
			str.append(" dv.division_id in (").append(
					checkParameters(siteParameters)).append(") ");
		} else if (!userParameters.equals("")) {
			str.append(" us.user_id in (").append(
					checkParameters(userParameters)).append(") ");
		}
		return str.toString();
	}

	/**
	 * Builds the removal statistics query for reasons of the given type, counting removed vials
	 * per day. Vials are grouped per division for site selections and when nothing is selected,
	 * and per user for user selections. str carries the date conditions, each starting with "and".
	 */
	private String statisticsRemoval(int type_id, StringBuilder str) {
		if (!siteParameters.equals("")) {
			return new StringBuilder(
					"select dv.name as name,count(st.structure_id) as vials,to_char(an.actiondate,'YYYY-MM-DD') as actiondate from FWA_Shipping sh,FWA_Reason re,USE_ActionLog al,USE_Structure st,USE_Division dv,USE_StructureGroup sg,USE_Action an where sh.division_id ")
					.append(inDivision())
					.append(" and sh.reason_id=re.reason_id and ")
					.append("re.type_id=").append(type_id).append(" and ")
					.append("an.action_id=sh.action_id and al.parent_id=sh.shipping_id and al.actiontype_id=22 and ")
					.append("st.structure_id=al.structure_id and dv.division_id=st.division_id and ")
					.append(statisticParameters())
					.append("and st.parent_id=sg.structure_id and sg.structuregroupname_id=12 ")
					.append(str)
					.append("group by dv.name,to_char(an.actiondate,'YYYY-MM-DD')")
					.toString();
		} else if (!userParameters.equals("")) {
			return new StringBuilder(
					"select us.name as name,count(st.structure_id) as vials,to_char(an.actiondate,'YYYY-MM-DD') as actiondate from FWA_Shipping sh,FWA_Reason re,USE_ActionLog al,USE_Structure st,USE_StructureGroup sg,USE_Action an,USE_User us where sh.division_id ")
					.append(inDivision())
					.append(" and sh.reason_id=re.reason_id and ")
					.append("re.type_id=").append(type_id).append(" and ")
					.append("an.action_id=sh.action_id and us.user_id=an.user_id and ")
					.append(statisticParameters())
					.append("and al.parent_id=sh.shipping_id and al.actiontype_id=22 and ")
					.append("st.structure_id=al.structure_id and ")
					.append("st.parent_id=sg.structure_id and sg.structuregroupname_id=12 ")
					.append(str)
					.append("group by us.name,to_char(an.actiondate,'YYYY-MM-DD')")
					.toString();
		} else {
			return new StringBuilder(
					"select dv.name as name,count(st.structure_id) as vials,to_char(an.actiondate,'YYYY-MM-DD') as actiondate from FWA_Shipping sh,FWA_Reason re,USE_ActionLog al,USE_Structure st,USE_Division dv,USE_StructureGroup sg,USE_Action an where sh.division_id ")
					.append(inDivision())
					.append(" and sh.reason_id=re.reason_id and ")
					.append("re.type_id=").append(type_id).append(" and ")
					.append("an.action_id=sh.action_id and al.parent_id=sh.shipping_id and al.actiontype_id=22 and ")
					.append("st.structure_id=al.structure_id and dv.division_id=st.division_id and st.parent_id=sg.structure_id and sg.structuregroupname_id=12 ")
					.append(str)
					.append("group by dv.name,to_char(an.actiondate,'YYYY-MM-DD')")
					.toString();
		}
	}

	/**
	 * Counts vials per day and per series name, then pivots the counts into chart rows. Each row
	 * has an x date plus one v<index> value per series; the labels, ykeys and colors describe
	 * those series.
	 */
	public String vialStatistics() {
		gridRows = new GridRows();
		StringBuilder str = new StringBuilder();
		// Each date bound adds a placeholder only when set and non-empty, and the same checks
		// decide the binding below, which keeps the placeholder indexes aligned.
		if (startdate != null && !startdate.equals("")) {
			str.append("and an.actiondate >= to_timestamp(?,'YYYY-MM-DD') ");
		}
		if (enddate != null && !enddate.equals("")) {
			str.append("and an.actiondate <= to_timestamp(?,'YYYY-MM-DD') ");
		}
		String query = "";
		if (reasonType.equals("all")) {
			// For "all", created vials are counted per creation date, from structures in group
			// name 12 within the user's divisions, grouped by site or by user.
			if (!siteParameters.equals("")) {
				query = new StringBuilder(
						"select dv.name as name,count(st.structure_id) as vials,to_char(an.actiondate,'YYYY-MM-DD') as actiondate from USE_Structure st,USE_Division dv,USE_StructureGroup sg,USE_Action an where ")
						.append(statisticParameters())
						.append(" and st.division_id ")
						.append(inDivision())
						.append(" and dv.division_id=st.division_id and st.parent_id=sg.structure_id and sg.structuregroupname_id=12 and st.action_id=an.action_id ")
						.append(str)
						.append("group by dv.name,to_char(an.actiondate,'YYYY-MM-DD')")
						.toString();
			} else if (!userParameters.equals("")) {
				query = new StringBuilder(
						"select us.screenname as name,count(st.structure_id) as vials,to_char(an.actiondate,'YYYY-MM-DD') as actiondate from USE_User us,USE_Action an,USE_Structure st,USE_StructureGroup sg where ")
						.append(statisticParameters())
						.append(" and an.user_id=us.user_id and st.action_id=an.action_id and st.division_id ")
						.append(inDivision())
						.append(" and st.parent_id=sg.structure_id and sg.structuregroupname_id=12 ")
						.append(str)
						.append("group by us.screenname,to_char(an.actiondate,'YYYY-MM-DD')").toString();
			} else {
				query = new StringBuilder(
						"select dv.name as name,count(st.structure_id) as vials,to_char(an.actiondate,'YYYY-MM-DD') as actiondate from USE_Structure st,USE_Division dv,USE_StructureGroup sg,USE_Action an where st.division_id ")
						.append(inDivision())
						.append(" and dv.division_id=st.division_id and st.parent_id=sg.structure_id and sg.structuregroupname_id=12 and st.action_id=an.action_id ")
						.append(str)
						.append("group by dv.name,to_char(an.actiondate,'YYYY-MM-DD')")
						.toString();
			}
		} else if (reasonType.equals("inHouse")) {
			// "inHouse" uses reason type 1 and "shipping" uses reason type 2; any other reasonType
			// leaves query as "".
			query = statisticsRemoval(1, str);
		} else if (reasonType.equals("shipping")) {
			query = statisticsRemoval(2, str);
		}
		try {
			PreparedStatement statement = ((HibernateEntityManager) structureService
					.getEntityManager()).getSession().connection()
					.prepareStatement(query);
			int stt = 1;
			if (startdate != null && !startdate.equals("")) {
				statement.setString(stt++, startdate);
			}
			if (enddate != null && !enddate.equals("")) {
				statement.setString(stt++, enddate);
			}
			ResultSet rs = statement.executeQuery();
			Map<String, Map<String, Long>> points = new HashMap<String, Map<String, Long>>();
			Map<String, Integer> mapping = new HashMap<String, Integer>();
			int position = 0;

			if (rs != null) {
				while (rs.next()) {
					String division = rs.getString("name");
					Long vials = rs.getLong("vials");
					String actiondate = rs.getString("actiondate");
					// Series indexes are assigned in the order names first appear: the first name
					// gets v0, the next new name gets v1.
					if (mapping.get(division) == null) {
						mapping.put(division, position++);
					}
					// points maps each date to its per-series counts; a later row with the same
					// date and name overwrites the earlier value.
					Map<String, Long> x = points.get(actiondate);
					if (x == null) {
						x = new HashMap<String, Long>();
						points.put(actiondate, x);
					}
					x.put(division, vials);
				}
			}
			statement.close();
			List<String> ykeys = new ArrayList<String>();
			gridRows.setYkeys(ykeys);
			List<String> labels = new ArrayList<String>();
			gridRows.setLabels(labels);
			List<String> lineColors = new ArrayList<String>();
			gridRows.setLineColors(lineColors);
			List<TableRow> rows = new ArrayList<TableRow>();
			// Date order in the chart follows HashMap iteration, so rows are not sorted by date.
			for (Entry<String, Map<String, Long>> top : points.entrySet()) {
				TableRow r = new TableRow();
				List<Select> nv = new ArrayList<Select>();
				r.setRow(nv);
				rows.add(r);
				nv.add(new Select("x", top.getKey()));
				Map<String, Long> x = top.getValue();
				for (Entry<String, Long> entry : x.entrySet()) {
					Long y = entry.getValue();
					// Example: 12 vials for a name with index 1 on one date give a row with x set
					// to that date and v1 set to 12.
					nv.add(new Select(new StringBuilder("v").append(
							mapping.get(entry.getKey())).toString(), y));
				}
			}
			gridRows.setGraph(rows);
			// labels, ykeys and lineColors are filled in the same loop, so position i in each list
			// describes the same series.
			for (Entry<String, Integer> entry : mapping.entrySet()) {
				labels.add(entry.getKey());
				ykeys.add(new StringBuilder("v").append(entry.getValue())
						.toString());
				// Colors cycle through Constants.GraphsColors; with five colors, series 6 gets
				// color 6 % 5 = 1.
				lineColors.add(Constants.GraphsColors[entry.getValue()
						% Constants.GraphsColors.length]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "success";
	}

}
