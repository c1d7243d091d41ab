/*
 * Runs a versioned deployment repository through a DsProxyDeployer against an in-memory H2
 * database and a local PostgreSQL database. It checks the version each deploy reports and the rows
 * and objects it leaves behind. The test drops its view and tables first and then deploys from
 * nothing. It then deploys again at the reached version, appends an always-run repository, and
 * finally drops a column to redeploy from an older version. The same drops run in finally, so a
 * failed assertion leaves no objects for the next run.
 */
package de.galvevel.ixvinix.deployment;

import static de.galvevel.ixvinix.deployment.RepositoryTest.resource;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyResultSet;
import de.ixvinix.dsproxy.DsProxyStatement;
import de.ixvinix.dsproxy.h2.DsProxyH2Connection;

class DsProxyDeployerTest {

	/**
	 * For "h2" the connection is a private in-memory database with empty properties. Any other
	 * value gives a PostgreSQL connection with the fixed test user and password.
	 */
	static DsProxyConnection connect(String db) throws SQLException {
		Properties info = new Properties();
		if (db.equals("h2")) {
			return new DsProxyH2Connection("dsproxy:h2", "jdbc:h2:mem:dep_test", info);
		}
		info.setProperty("user", "ixvinix");
		info.setProperty("password", "ixvinix");
		return new DsProxyConnection("dsproxy:postgresql", "jdbc:postgresql://localhost:5432/ixvinix", info);
	}

	static String rows(DsProxyConnection con) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (DsProxyStatement stmt = con.createStatement(); DsProxyResultSet rs = stmt.executeQuery("SELECT id, name FROM dep_t ORDER BY id")) {
			while (rs.next()) {
				// Each row becomes "id name", and rows are joined by '|'. getString returns null
				// for a SQL NULL, which is appended as the text null, for example "1 null|2
				// O'Brien".
				sb.append(sb.length() == 0 ? "" : "|").append(rs.getInt(1)).append(' ').append(rs.getString(2));
			}
		}
		return sb.toString();
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgresql" })
	void deployRedeployAlwaysAndUpgrade(String db) throws Exception {
		try (DsProxyConnection con = connect(db)) {
			Deployer deployer = new DsProxyDeployer(con);
			String[] drops = { "DROP VIEW IF EXISTS dep_v", "DROP TABLE IF EXISTS dep_t_version", "DROP TABLE IF EXISTS dep_t" };
			for (String drop : drops) {
				deployer.executeStatement(null, drop);
			}
			try {
				// an older dep_t, removed by optionalDrop
				deployer.executeStatement(null, "CREATE TABLE dep_t (x INT)");
				Repository rep = Repository.read(resource("dep_repository.hjson"));
				// Deploying from a null current version is expected to return 1.10, the highest
				// version in the file. It must also drop the old single-column dep_t before
				// creating the new one.
				assertEquals("1.10", rep.deploy(deployer, null));
				assertEquals("1 null|2 O'Brien", rows(con));
				assertTrue(con.objectExists("view", null, "dep_v", null));
				assertTrue(con.objectExists("column", "public", "dep_t_version", "note"));

				// 1.9 is below 1.10: its CREATE TABLE would fail, and the data would be inserted again
				assertNull(rep.deploy(deployer, "1.10"));
				assertEquals("1 null|2 O'Brien", rows(con));

				// append returns the same repository, so the chained deploy covers both files.
				// With 1.10 already reached, only the appended part adds row 3 and reports "1".
				assertEquals("1", rep.append(Repository.read(resource("dep_always.hjson"))).deploy(deployer, "1.10"));
				assertEquals("1 null|2 O'Brien|3 null", rows(con));

				// back at 1.9: only the version 1.10 runs, the existing view is not created again
				deployer.executeStatement(null, "ALTER TABLE dep_t DROP COLUMN note");
				assertEquals("1.10", rep.deploy(deployer, "1.9"));
				assertTrue(con.objectExists("column", null, "dep_t", "note"));
				// Row 3 appears twice because the appended part runs again on this deploy.
				assertEquals("1 null|2 O'Brien|3 null|3 null", rows(con));
			} finally {
				for (String drop : drops) {
					deployer.executeStatement(null, drop);
				}
			}
		}
	}
}
