/*
 * Checks that TestUtil merges hjson template files into one map and builds a transformation
 * request whose action, run through FmVariableManager with the request's variables, expands its
 * include directives and ${request_id}.
 */
package de.ixvinix.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.galvevel.ixvinix.modules.ixvinixTransformationRequest;
import de.galvevel.ixvinix.variables.FmVariableManager;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TestUtilTest {

	@Test
	void dsdbTemplatesAndRequestVariablesExpandTheAction() throws Exception {
		Map<String, String> templates = TestUtil.createTemplateMap("src/test/resources/mod_dsdb/a.hjson",
				"src/test/resources/mod_dsdb/b.hjson");
		assertEquals(Map.of("tab", "customer_${request_id}", "cols", "id"), templates);

		ixvinixTransformationRequest request = TestUtil.createRequest("select [#include \"cols\"] from [#include \"tab\"]",
				"SQL", templates, Map.of("Loop Query", ""), "load", "Run");
		FmVariableManager fm = new FmVariableManager();
		fm.addVariables(request.getVariableList());
		// Each include is replaced by its template, and ${request_id} by the request's own
		// variable.
		assertEquals("select id from customer_62074", fm.processTemplate(request.getAction().getAction()));
		assertEquals(2, request.getAction().getSources().size());
	}
}
