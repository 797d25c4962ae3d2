/*
 * Drives the fwa actions end to end: before each test the public schema is rebuilt from SQL
 * scripts, one EntityManager is bound, and each call fills the mock request as alice and runs an
 * action through Struts. Results are read from the JSON body, the forwarded JSP, the last action's
 * properties or the tables directly. Helpers reduce jqGrid answers to lists of cells, autocomplete
 * answers to one field per item, and graph answers to sorted date:label=value text, so each
 * assertion compares plain values.
 */
package com.talnoro.fwa.action;

import static org.junit.Assert.assertEquals;

import com.talnoro.cellculture.mapping.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import org.apache.struts2.StrutsSpringJUnit4TestCase;
import org.apache.struts2.json.JSONUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.support.TransactionSynchronizationManager;

// Each page and handler through struts.xml, Spring and the database (schema.sql, stubs/users.sql, fixture.sql), signed in as alice.
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Sql(statements = { "drop schema public cascade", "create schema public" })
@Sql({ "classpath:schema.sql", "file:stubs/users.sql", "classpath:fixture.sql" })
public class SamplesTest extends StrutsSpringJUnit4TestCase<Samples> {
	// Kept from setup so teardown unbinds the same key.
	private EntityManagerFactory factory;

	// one EntityManager for the test, as OpenEntityManagerInViewFilter keeps one per request
	@Before
	public void bindEntityManager() {
		factory = applicationContext.getBean(EntityManagerFactory.class);
		// With a holder bound under the factory, Spring's shared EntityManager, and so
		// StructureService, uses this one for every call in the test.
		TransactionSynchronizationManager.bindResource(factory, new EntityManagerHolder(factory.createEntityManager()));
	}

	@After
	public void closeEntityManager() {
		((EntityManagerHolder) TransactionSynchronizationManager.unbindResource(factory)).getEntityManager().close();
	}

	private String run(String uri, String... params) throws Exception {
		// One test may run several actions on the reused request, so parameters are cleared and a
		// new response taken each time.
		request.removeAllParameters();
		response = new MockHttpServletResponse();
		// Base.getUser matches this name against screenname.
		request.setRemoteUser("alice");
		// Base.getServletPath reads this, and page expects it stored as lastvisited.
		request.setServletPath(uri);
		// params come as name, value pairs; an odd count throws on the missing value.
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		// executeAction returns the response body, the JSON for handlers.
		return executeAction(uri);
	}

	private Object json(String uri, String... params) throws Exception {
		// JSONUtil.deserialize yields Maps, Lists, Strings, Longs and nulls, which callers cast.
		return JSONUtil.deserialize(run(uri, params));
	}

	// the cells of a jqGrid answer, row by row; records must count the rows
	@SuppressWarnings("unchecked")
	private List<List<String>> grid(String uri, String... params) throws Exception {
		// Every grid asks for page 1 of 10 rows sorted by id; a test's own params are set later,
		// and setParameter replaces, so its sidx wins.
		List<String> all = new ArrayList<String>(Arrays.asList("rows", "10", "page", "1", "sidx", "id"));
		all.addAll(Arrays.asList(params));
		Map<String, Object> answer = (Map<String, Object>) json(uri, all.toArray(new String[0]));
		List<List<String>> rows = new ArrayList<List<String>>();
		for (Object row : (List<Object>) answer.get("rows")) {
			rows.add((List<String>) ((Map<String, Object>) row).get("cell"));
		}
		// records deserializes as a Long, hence the cast; any answer over 10 rows would fail here.
		assertEquals((long) rows.size(), answer.get("records"));
		return rows;
	}

	// Picks one cell from every row; index 0 of the batch rows gives 1, 2, 3.
	private List<String> column(List<List<String>> rows, int index) {
		List<String> values = new ArrayList<String>();
		for (List<String> row : rows) {
			values.add(row.get(index));
		}
		return values;
	}

	// Collects one key from each object of a JSON array; a missing key gives null.
	private List<Object> values(String uri, String key, String... params) throws Exception {
		List<Object> values = new ArrayList<Object>();
		for (Object item : (List<?>) json(uri, params)) {
			values.add(((Map<?, ?>) item).get(key));
		}
		return values;
	}

	private List<Map<String, Object>> sql(String query) {
		// Reads the tables through the DataSource; each row comes back as a column-name map.
		return new JdbcTemplate(applicationContext.getBean(javax.sql.DataSource.class)).queryForList(query);
	}

	// a page answers its JSP and stores itself as alice's last page
	private void page(String name) throws Exception {
		run("/fwa/" + name + ".action");
		assertEquals("/WEB-INF/jsp/" + name + ".jsp", response.getForwardedUrl());
		// User 1 and division 1 are alice and her first division in the fixture.
		assertEquals("/fwa/" + name + ".action", sql("select lastvisited from USE_UserCategoryDivision where user_id=1 and division_id=1").get(0).get("lastvisited"));
	}

	@Test
	public void startPage() throws Exception {
		// Only the forward is checked here; unlike page, lastvisited is not.
		run("/fwa/samples.action");
		assertEquals("/WEB-INF/jsp/samples.jsp", response.getForwardedUrl());
	}

	@Test
	public void subjectsSumsBatchesPerCellLine() throws Exception {
		page("subjects");
		assertEquals(Arrays.asList(Arrays.asList("CHO", "CHO", "1", "0", "0", "0"), Arrays.asList("HeLa", "HeLa", "2", "3", "1", "2")),
				grid("/fwa/allSubjects.action"));
		// A partial value filters the cell line: He keeps HeLa and drops CHO.
		assertEquals(Arrays.asList("HeLa"), column(grid("/fwa/allSubjects.action", "cellline", "He"), 0));
	}

	@Test
	public void cellLinesCountRemainingSamplesWithAndWithoutBatch() throws Exception {
		// CHO stays listed although its remaining count is 0.
		assertEquals(Arrays.asList(Arrays.asList("CHO", "CHO", "0"), Arrays.asList("HeLa", "HeLa", "1"), Arrays.asList("Vero", "Vero", "1")),
				grid("/fwa/allCellLines.action"));
	}

	@Test
	public void batchesListTheDivisionsBatches() throws Exception {
		page("batches");
		// findValueAfterExecute reads a property of the last action run; open_id is 0 when no
		// parameter is sent.
		assertEquals(0L, findValueAfterExecute("open_id"));
		List<List<String>> rows = grid("/fwa/allBatches.action");
		// Thirteen cells in column order, all strings, with an empty string where batch 1 has no
		// value.
		assertEquals(Arrays.asList("1", "HeLa", "C-1", "B1", "", "Yes", "Master", "alice", "2026-12-01 10:00", "1", "2", "1", "1"), rows.get(0));
		assertEquals(Arrays.asList("1", "2", "3"), column(rows, 0));
	}

	@Test
	public void batchesFilters() throws Exception {
		// Each case is parameter, value and expected ids joined by commas; the parameter also
		// serves as the failure message. Util.formatOrder turns an empty or non-name sidx into 1,
		// so both keep id order and FWA_Batch keeps its rows; an unparsable actiondate is ignored;
		// sord desc reverses; type_id 9 matches nothing.
		String[][] cases = { { "cellline", "HeLa", "1,2" }, { "catalognumber", "C-3", "3" }, { "batchname", "B3", "3" },
				{ "parent", "B1", "2" }, { "parent", "B", "2" }, { "qcrequired", "1", "1" }, { "type_id", "9", "" }, { "technician", "2", "2" },
				{ "actiondate", "2026-12-03", "3" }, { "actiondate", "junk", "1,2,3" }, { "open_id", "3", "3" },
				{ "batch", "B2", "1,2" }, { "sidx", "", "1,2,3" }, { "sord", "desc", "3,2,1" }, { "sidx", "1;delete from FWA_Batch", "1,2,3" } };
		for (String[] filter : cases) {
			// Going through grid, every case also checks records against its row count.
			assertEquals(filter[0], filter[2], String.join(",", column(grid("/fwa/allBatches.action", filter[0], filter[1]), 0)));
		}
	}

	@Test
	public void editBatchKeepsTheOldValues() throws Exception {
		// jqGrid's oper edit with id 2 answers the row id and a null message.
		assertEquals("{\"row_id\":2,\"message\":null}", run("/fwa/editBatch.action", "oper", "edit", "id", "2", "batch", "B2x", "cellline", "Vero", "catalognumber", "C-9"));
		assertEquals("B2x Vero C-9", sql("select batch||' '||cellline||' '||catalognumber as v from FWA_Batch where batch_id=2").get(0).get("v"));
		// The history row keeps the pre-edit values, so the HBatch was built before the batch
		// changed.
		assertEquals("B2 HeLa C-2", sql("select batch||' '||cellline||' '||catalognumber as v from FWA_HBatch where batch_id=2").get(0).get("v"));
		// Exactly one log row of type 16, made by an action of user 1, points at batch 2.
		assertEquals(1, sql("select * from USE_ActionLog al,USE_Action an where al.parent_id=2 and al.actiontype_id=16 and al.action_id=an.action_id and an.user_id=1").size());
	}

	@Test
	public void batchTreeGivesTheLineage() throws Exception {
		// Lineage runs root first: B1 is the parent of B2.
		assertEquals(Arrays.asList("B1", "B2"), values("/fwa/batchTree.action", "name", "batch_id", "2"));
	}

	@Test
	public void findBatchTreeRefusesClosedPathAndUnknownParent() throws Exception {
		// B2 descends from batch 1, so making it the parent would close a loop; an unknown name
		// gets its own message; B3 passes with a null code.
		assertEquals("{\"code\":\"Closed Path is not allowed, Parent Batch: B2\"}", run("/fwa/findBatchTree.action", "batch_id", "1", "parent_id", "B2"));
		assertEquals("{\"code\":\"Incorrect Parent Batch: B9\"}", run("/fwa/findBatchTree.action", "batch_id", "1", "parent_id", "B9"));
		assertEquals("{\"code\":null}", run("/fwa/findBatchTree.action", "batch_id", "1", "parent_id", "B3"));
	}

	@Test
	public void shipmentsListAllOrTheOpenInTransit() throws Exception {
		page("shipments");
		List<List<String>> rows = grid("/fwa/allShipments.action");
		// Unlike the empty strings, the last two cells stay null in the JSON.
		assertEquals(Arrays.asList("1", "to Annex", "2026-12-02", "", "Courier", "bob", "2026-12-02 10:00", "1", "1", null, null), rows.get(0));
		assertEquals(Arrays.asList("1", "2"), column(rows, 0));
		// Extra parameters narrow the list: technician 1 keeps shipment 2, reason 1 keeps shipment
		// 1.
		assertEquals(Arrays.asList("2"), column(grid("/fwa/allShipments.action", "stechnician", "1"), 0));
		assertEquals(Arrays.asList("1"), column(grid("/fwa/allShipments.action", "reason_id", "1"), 0));
	}

	@Test
	public void shippingPages() throws Exception {
		// Each shipping page must forward to its JSP and store its path as lastvisited.
		for (String name : new String[] { "intransit", "arrival", "shipping" }) {
			page(name);
		}
	}

	@Test
	public void reasonsOfAType() throws Exception {
		// Only type 2 reasons, in id order, with the flags sent as Yes or No text.
		assertEquals(Arrays.asList(Arrays.asList("2", "Courier", "sent", "alice", "2026-12-01 10:00", "Yes", "Yes"), Arrays.asList("3", "Sold", "gone", "alice", "2026-12-01 10:00", "No", "No")),
				grid("/fwa/allReasons.action", "type_id", "2"));
		// reasonRemove lists the same reasons by name.
		assertEquals(Arrays.asList("Courier", "Sold"), values("/fwa/reasonRemove.action", "name", "type_id", "2"));
	}

	@Test
	public void editReasonAddsEditsAndDeletes() throws Exception {
		// A jqGrid add sends id _empty; the new reason gets id 4 after the fixture's three.
		assertEquals("{\"row_id\":4,\"message\":null}", run("/fwa/editReason.action", "oper", "add", "id", "_empty", "type_id", "1", "name", "Lost", "description", "gone", "intransit", "Yes", "sendmail", "No"));
		run("/fwa/editReason.action", "oper", "edit", "id", "4", "name", "Missing", "description", "not found", "intransit", "No", "sendmail", "Yes");
		// After the edit: division 1, new name and text, state_id 0 for intransit No, sendmail t
		// for Yes, and the creating action's user 1 kept.
		assertEquals("1 Missing not found 0 t 1", sql("select concat_ws(' ',re.division_id,name,description,state_id,sendmail,an.user_id) as v from FWA_Reason re,USE_Action an where reason_id=4 and re.action_id=an.action_id").get(0).get("v"));
		run("/fwa/editReason.action", "oper", "del", "id", "4");
		Object off = sql("select action_off_id from FWA_Reason where reason_id=4").get(0).get("action_off_id");
		// A second del must leave the first action_off_id in place.
		run("/fwa/editReason.action", "oper", "del", "id", "4");
		assertEquals(off, sql("select action_off_id from FWA_Reason where reason_id=4").get(0).get("action_off_id"));
		// The suppressed reason 4 drops out of type 1's list, leaving reason 1.
		assertEquals(Arrays.asList("1"), column(grid("/fwa/allReasons.action", "type_id", "1"), 0));
	}

	@Test
	public void lookUps() throws Exception {
		// Lookups match part of a value, ignoring case: b finds B1 to B3, E finds HeLa and Vero,
		// c-1 finds C-1, mas finds Master.
		assertEquals(Arrays.asList("B1", "B2", "B3"), values("/fwa/batch.action", "label", "term", "b"));
		assertEquals(Arrays.asList("HeLa", "Vero"), values("/fwa/cellline.action", "value", "term", "E"));
		assertEquals(Arrays.asList("C-1"), values("/fwa/catalognumber.action", "value", "term", "c-1"));
		assertEquals(Arrays.asList("Master"), values("/fwa/columnValue.action", "value", "id", "1", "term", "mas"));
	}

	@Test
	public void sampleHistoryShowsWhereASampleWent() throws Exception {
		// One history row for sample 4, read from its cell key; the first cell is a slash-joined
		// container path like containerPath builds.
		assertEquals(Arrays.asList(Arrays.asList("Freezer/Plate", "B", "3", "to Annex", "2026-12-02", "", "Courier", "2026-12-02 10:00", "bob", null, null)),
				values("/fwa/sampleHistory.action", "cell", "id", "4"));
	}

	// the graph's points as date:label=vials, sorted
	@SuppressWarnings("unchecked")
	private String statistics(String... params) throws Exception {
		// Every call uses the same four-day window unless a later enddate replaces it.
		List<String> all = new ArrayList<String>(Arrays.asList("startdate", "2026-12-01", "enddate", "2026-12-04"));
		all.addAll(Arrays.asList(params));
		Map<String, Object> graph = (Map<String, Object>) json("/fwa/vialStatistics.action", all.toArray(new String[0]));
		// ykeys names each series and labels gives its text, matched by index.
		List<String> labels = (List<String>) graph.get("labels"), ykeys = (List<String>) graph.get("ykeys");
		List<String> points = new ArrayList<String>();
		for (Object row : (List<Object>) graph.get("graph")) {
			// Each graph row is a list of Selects: the first holds the date, each later one a
			// series key and its count.
			List<Map<String, Object>> values = (List<Map<String, Object>>) ((Map<String, Object>) row).get("row");
			for (Map<String, Object> value : values.subList(1, values.size())) {
				points.add(values.get(0).get("value") + ":" + labels.get(ykeys.indexOf(value.get("name"))) + "=" + value.get("value"));
			}
		}
		// Every series must have a color.
		assertEquals(labels.size(), ((List<String>) graph.get("lineColors")).size());
		// Sorting makes the text independent of the order of rows and series in the answer.
		points.sort(null);
		return String.join(" ", points);
	}

	@Test
	public void statisticsCountSamplesAddedRemovedAndShipped() throws Exception {
		page("statistics");
		// The page presets startdate as yyyy-MM-dd text, ten characters.
		assertEquals(10, ((String) findValueAfterExecute("startdate")).length());
		assertEquals("2026-12-01:Lab=2 2026-12-02:Lab=2 2026-12-03:Annex=1", statistics("reasonType", "all"));
		// inHouse and shipping each keep one reason type, where all keeps every point.
		assertEquals("2026-12-03:Lab=1", statistics("reasonType", "inHouse"));
		assertEquals("2026-12-02:Lab=1", statistics("reasonType", "shipping"));
		// An enddate on the shipping point's own day leaves that point out.
		assertEquals("", statistics("reasonType", "shipping", "enddate", "2026-12-02"));
	}

	@Test
	public void statisticsBySiteAndByUser() throws Exception {
		// The non-numeric x is ignored, so only site 2, Annex, remains.
		assertEquals("2026-12-03:Annex=1", statistics("reasonType", "all", "siteParameters", "2,x"));
		// With userParameters the series become users, labelled by name.
		assertEquals("2026-12-01:alice=2 2026-12-03:alice=1", statistics("reasonType", "all", "userParameters", "1"));
		assertEquals("2026-12-03:Lab=1", statistics("reasonType", "inHouse", "siteParameters", "1"));
		assertEquals("2026-12-02:Bob=1", statistics("reasonType", "shipping", "userParameters", "2"));
	}

	@SuppressWarnings("unchecked")
	private List<String> names(String list) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object item : (List<Object>) findValueAfterExecute(list)) {
			// The list property holds Search beans; the names come from value.
			names.add(((Search) item).getValue());
		}
		return names;
	}

	@Test
	public void reportsListSitesAndTheSitesUsers() throws Exception {
		page("reports");
		// Sites come sorted by name.
		assertEquals(Arrays.asList("Annex", "Lab"), names("reportlocations"));
		assertEquals(Arrays.asList("alice", "bob"), names("reportusers"));
		// With no reportuser parameter the page selects alice's id, 1.
		assertEquals(1L, findValueAfterExecute("reportuser"));
	}

	@Test
	public void activityListsAllUsers() throws Exception {
		run("/fwa/activity.action", "reportuser", "2");
		assertEquals("/WEB-INF/jsp/activity.jsp", response.getForwardedUrl());
		// Given reportuser 2, the page keeps it and lists all three users, carol included, where
		// reports lists alice and bob.
		assertEquals(Arrays.asList("alice", "bob", "carol"), names("reportusers"));
		assertEquals(2L, findValueAfterExecute("reportuser"));
	}
}
