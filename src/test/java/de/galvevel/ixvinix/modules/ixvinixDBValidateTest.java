/*
 * Tests ixvinixDBValidate against a local PostgreSQL database, an in-memory H2 database and a
 * local MariaDB database. It covers validating SQL statements and procedure calls and recording
 * the objects a statement depends on in a transformation answer. A schema with a table, a view and
 * a procedure is created once on the shared PostgreSQL connection before all tests and dropped
 * after them. Each test builds a fresh answer, calls the validator, and compares the error fields
 * or a compact text of the dependency list.
 */
package de.galvevel.ixvinix.modules;

import static org.junit.jupiter.api.Assertions.*;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.h2.DsProxyH2Connection;
import de.ixvinix.dsproxy.mysql.DsProxyMySQLConnection;
import de.ixvinix.test.TestUtil;

import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ixvinixDBValidateTest {

	static final String PG = "jdbc:postgresql://localhost:5432/ixvinix";
	static DsProxyConnection pg;

	/**
	 * Starts from the fixed test credentials and adds the arguments as key-value pairs. An odd
	 * number of arguments indexes past the end and throws ArrayIndexOutOfBoundsException.
	 */
	static Properties props(String... keyValues) {
		Properties p = new Properties();
		p.setProperty("user", "ixvinix");
		p.setProperty("password", "ixvinix");
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	static ixvinixTransformationAnswer answer() {
		// Each test gets its own answer with request ID 62074, error code 0 and no dependency
		// list, so results cannot leak between tests.
		return new ixvinixTransformationAnswer(62074L, 0L, null, null, 0L, null);
	}

	// "name owner type serverId schemaVariable" of each entry, for compact comparison
	static List<String> deps(ixvinixTransformationAnswer a) {
		return a.getDependencyList().stream().map(d -> d.getName() + " " + d.getOwner() + " " + d.getTypeName() + " "
				+ d.getServerId() + " " + d.getSchemaVariable()).collect(Collectors.toList());
	}

	@BeforeAll
	static void setUp() throws Exception {
		// the driver turns {call ...} into CALL (a procedure) rather than SELECT (a function)
		pg = new DsProxyConnection(PG, PG, props("databaseId", "7", "schema.src", "VAL_SRC",
				"escapeSyntaxCallMode", "callIfNoReturn"));
		try (Statement s = pg.createStatement()) {
			// Dropping with CASCADE first clears a schema left over from an earlier run, together
			// with its objects.
			s.execute("DROP SCHEMA IF EXISTS val_src CASCADE");
			s.execute("CREATE SCHEMA val_src");
			s.execute("CREATE TABLE val_src.val_t (a int)");
			s.execute("CREATE VIEW val_src.val_v AS SELECT a FROM val_src.val_t");
			// This is a procedure, not a function, which is why the connection sets
			// escapeSyntaxCallMode above.
			s.execute("CREATE PROCEDURE val_src.val_proc(p int) LANGUAGE sql AS $$ SELECT p $$");
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		try (Statement s = pg.createStatement()) {
			s.execute("DROP SCHEMA val_src CASCADE");
		}
		// The shared connection is closed only after the schema has been dropped through it.
		pg.close();
	}

	@Test
	void validatesOnPostgres() {
		ixvinixTransformationAnswer ok = answer();
		assertTrue(ixvinixDBValidate.validateSQLStatement(pg, ok, "SELECT a FROM val_src.val_v"));
		// On success the statement is stored unchanged as the resulting statement, and the error
		// fields stay at 0 and null.
		assertEquals("SELECT a FROM val_src.val_v", ok.getResultingStatement());
		assertEquals(0L, ok.getErrorCode());
		assertNull(ok.getErrorMessage());

		String sql = "SELECT a\n  FROM val_src.val_missing";
		ixvinixTransformationAnswer bad = answer();
		assertFalse(ixvinixDBValidate.validateSQLStatement(pg, bad, sql));
		assertEquals(-1L, bad.getErrorCode());
		assertEquals("validatePostgresSQLStatement", bad.getErrorSource());
		assertTrue(bad.getErrorMessage().contains("relation \"val_src.val_missing\" does not exist"), bad.getErrorMessage());
		// The position is the zero-based index of the missing name, counted across the newline.
		// Here that is 8 for "SELECT a", 1 for the newline and 7 more, giving 16.
		assertEquals(sql.indexOf("val_src.val_missing"), bad.getErrorPosition());
	}

	@Test
	void validatesThroughPrepareOnH2AndMariaDB() throws Exception {
		try (DsProxyConnection h2 = new DsProxyH2Connection("jdbc:h2:mem:val_", "jdbc:h2:mem:val_", new Properties());
				DsProxyConnection my = new DsProxyMySQLConnection("jdbc:mariadb://localhost:3306/ixvinix",
						"jdbc:mariadb://localhost:3306/ixvinix", props())) {
			// H2 and MariaDB are validated by preparing the statement, so their error source and
			// error codes differ from the PostgreSQL branch.
			for (DsProxyConnection con : List.of(h2, my)) {
				ixvinixTransformationAnswer ok = answer();
				assertTrue(ixvinixDBValidate.validateSQLStatement(con, ok, "SELECT 1"), ok.getErrorMessage());
				assertEquals(0L, ok.getErrorCode());

				ixvinixTransformationAnswer bad = answer();
				assertFalse(ixvinixDBValidate.validateSQLStatement(con, bad, "SELEC 1"));
				assertEquals("validateSQLStatement", bad.getErrorSource());
				// the vendor's error code: H2's and MariaDB's syntax errors
				assertEquals(con == h2 ? 42001L : 1064L, bad.getErrorCode());
				assertTrue(bad.getErrorMessage().contains("SELEC"), bad.getErrorMessage());
			}
		}
	}

	@Test
	void validatesProcedureCallOnPostgres() {
		ixvinixTransformationAnswer ok = answer();
		assertTrue(ixvinixDBValidate.validateProcedureCall(pg, ok, "val_src.val_proc(1)"), ok.getErrorMessage());
		// The call gets a lowercase call prefix. An unknown procedure is reported with the
		// argument types PostgreSQL resolved, here integer.
		assertEquals("call val_src.val_proc(1)", ok.getResultingStatement());
		assertEquals(0L, ok.getErrorCode());

		ixvinixTransformationAnswer bad = answer();
		assertFalse(ixvinixDBValidate.validateProcedureCall(pg, bad, "val_src.val_nope(1)"));
		assertEquals(-1L, bad.getErrorCode());
		assertEquals("validateProcedureCall", bad.getErrorSource());
		assertTrue(bad.getErrorMessage().contains("val_src.val_nope(integer) does not exist"), bad.getErrorMessage());
	}

	@Test
	void findsDependenciesOnPostgres() {
		ixvinixTransformationAnswer a = answer();
		// the ds-replace markers put their own text in place of what they enclose
		ixvinixDBValidate.setStatementDependency(pg, a, "SELECT t.a FROM /*ds-replace-start val_src.val_t*/val_missing/*ds-replace-end*/ t"
				+ " JOIN val_src.val_v v ON v.a = t.a -- a trailing comment");
		// Both the replacement table and the joined view are found, and the trailing comment is
		// ignored. The owner matches the schema.src value VAL_SRC, the variable is src, and the
		// server ID is 7 from databaseId.
		assertEquals(List.of("val_t VAL_SRC TABLE 7 src", "val_v VAL_SRC VIEW 7 src"), deps(a).stream().sorted().toList());

		ixvinixDBValidate.setStatementDependency(pg, a, "INSERT INTO val_src.val_t VALUES (1)");
		// The INSERT replaces the earlier two entries with a single UNKNOWN entry for server 7
		// instead of adding to them.
		assertEquals(List.of("null null UNKNOWN 7 null"), deps(a));
	}

	@Test
	void givesUnknownWithoutProductBranch() throws Exception {
		try (DsProxyConnection h2 = new DsProxyH2Connection("jdbc:h2:mem:val_", "jdbc:h2:mem:val_", props("databaseId", "3"))) {
			ixvinixTransformationAnswer a = answer();
			ixvinixDBValidate.setStatementDependency(h2, a, "SELECT 1");
			// H2 gives an UNKNOWN entry here, with server ID 3 taken from its databaseId property.
			assertEquals(List.of("null null UNKNOWN 3 null"), deps(a));
		}
	}

	@Test
	void marksSourcesUnknownAndAddsDependencies() {
		// the loop query adds a second source on the same server: still one entry
		ixvinixTransformationRequest request = TestUtil.createRequest("SELECT a FROM val_src.val_t", "SQL", Map.of(),
				Map.of("Loop Query", "SELECT 1"), "val_action", "Run");
		ixvinixTransformationAnswer a = answer();
		// The entry carries server ID 1 although pg is set to 7, so marking sources takes the ID
		// from the request and does not use a connection.
		ixvinixDBValidate.markSourcesAsValidateUnknown(request, a);
		assertEquals(List.of("null null UNKNOWN 1 null"), deps(a));

		ixvinixDBValidate.updateStatementDependency(pg, a, request.getAction().getAction());
		// The update calls add to the list: the UNKNOWN entry stays, and val_t appears once
		// although both statements name it.
		ixvinixDBValidate.updateStatementDependency(pg, a, "SELECT a FROM val_src.val_t UNION SELECT a FROM val_src.val_v");
		assertEquals(List.of("null null UNKNOWN 1 null", "val_t VAL_SRC TABLE 7 src", "val_v VAL_SRC VIEW 7 src"), deps(a));

		ixvinixTransformationAnswer none = answer();
		ixvinixDBValidate.updateStatementDependency(pg, none, "SELECT 1");
		// A statement that names no objects leaves the list null instead of creating an empty one.
		assertNull(none.getDependencyList());
	}
}
