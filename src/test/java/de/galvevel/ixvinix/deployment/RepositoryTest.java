/*
 * Reads the sample deployment repository from test resources and checks the parsed version
 * entries, drops and data rows. It also checks that persisting and rereading it gives identical
 * JSON, and that append merges another repository into the same instance.
 */
package de.galvevel.ixvinix.deployment;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galvevel.ixvinix.json.JsonMapper;

class RepositoryTest {

	static String resource(String name) throws Exception {
		// Resolves a name under /deployment/ on the test classpath to a file-system path string.
		// getResource returns null for a missing name, so toURI then throws a
		// NullPointerException.
		return Path.of(RepositoryTest.class.getResource("/deployment/" + name).toURI()).toString();
	}

	@Test
	void readPersistAndAppend(@TempDir Path dir) throws Exception {
		Repository rep = Repository.read(resource("dep_repository.hjson"));
		Repository.VersionEntry current = rep.objectList.get(0).getCurrent();
		assertEquals("CREATE TABLE dep_t (id INT, name VARCHAR(20), note VARCHAR(20))", current.getStatements().get(0));
		assertEquals("dep_t", current.getOptionalDrop().get(0).getObject());
		// A null cell in a data row stays null after reading and does not become a string.
		assertNull(current.getData().get(0).getRows().get(0).get(1));
		assertEquals("O'Brien", current.getData().get(0).getRows().get(1).get(1));
		assertEquals("current", rep.objectList.get(1).getDeploymentType());
		assertEquals("1.9", rep.objectList.get(0).getVersions().get(1).getVersion());

		String file = dir.resolve("out.hjson").toString();
		rep.persist(file);
		// Comparing the JSON of both objects checks the round trip field by field without relying
		// on equals in Repository.
		assertEquals(JsonMapper.toJson(rep), JsonMapper.toJson(Repository.read(file)));

		Repository always = Repository.read(resource("dep_always.hjson"));
		// append returns the receiver itself and adds the other repository's entries after the
		// existing two, keeping the very same entry objects.
		assertSame(rep, rep.append(always));
		assertEquals(3, rep.objectList.size());
		assertSame(always.objectList.get(0), rep.objectList.get(2));
	}
}
