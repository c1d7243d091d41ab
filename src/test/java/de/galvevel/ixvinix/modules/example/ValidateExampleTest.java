/*
 * Runs the ValidateExample program end to end on the example request file. The database settings
 * are passed as system properties, and stdin is replaced by the file. The program answers on
 * stderr, which is captured and parsed as a ServerResponse. The answer must carry no error and
 * list the two information-schema views as dependencies. The replaced streams and properties are
 * restored in finally, so later tests see the normal console and no leftover settings.
 */
package de.galvevel.ixvinix.modules.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.galvevel.ixvinix.modules.ixvinixTransformationAnswer;
import de.galvevel.ixvinix.serverinterface.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ValidateExampleTest {

	@Test
	void answersTheExampleRequestWithItsDependencies() throws Exception {
		Map<String, String> settings = Map.of("ixvinix.jdbc.url", "jdbc:postgresql://localhost:5432/ixvinix",
				"ixvinix.jdbc.user", "ixvinix", "ixvinix.jdbc.password", "ixvinix", "ixvinix.jdbc.databaseId", "4",
				"ixvinix.jdbc.schema.info", "INFORMATION_SCHEMA");
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		try (InputStream request = new FileInputStream("examples/validate-request.json")) {
			settings.forEach(System::setProperty);
			System.setIn(request);
			System.setErr(new PrintStream(stderr, true, StandardCharsets.UTF_8));
			// main runs in this JVM, so it has to return normally for the assertions below to run.
			ValidateExample.main(new String[0]);
		} finally {
			settings.keySet().forEach(System::clearProperty);
			System.setIn(in);
			// System.out is restored as well, so any redirection made during main does not outlive
			// the test.
			System.setOut(out);
			System.setErr(err);
		}
		ServerResponse response = ServerResponse.fromJson(stderr.toString(StandardCharsets.UTF_8));
		assertEquals(1, response.getRequestId());
		ixvinixTransformationAnswer answer = response.getPayload(ixvinixTransformationAnswer.class);
		assertEquals(0, answer.getErrorCode(), answer.getErrorMessage());
		List<String> deps = answer.getDependencyList().stream()
				.map(d -> d.getName() + " " + d.getOwner() + " " + d.getTypeName() + " " + d.getServerId() + " " + d.getSchemaVariable())
				.sorted().collect(Collectors.toList());
		// Server ID 4 matches the databaseId setting. The owner INFORMATION_SCHEMA and the schema
		// variable info match the ixvinix.jdbc.schema.info setting and its key.
		assertEquals(List.of("columns INFORMATION_SCHEMA VIEW 4 info", "tables INFORMATION_SCHEMA VIEW 4 info"), deps);
	}
}
