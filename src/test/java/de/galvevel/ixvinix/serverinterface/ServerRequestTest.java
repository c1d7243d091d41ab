/*
 * Checks that a ServerRequest payload, once sent through toJson and fromJson, reads back as a
 * plain class, a list, a map with Long keys and a set. It also checks that a request without a
 * payload still reads its own fields.
 */
package de.galvevel.ixvinix.serverinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.core.type.TypeReference;

import de.galvevel.ixvinix.entity.validate.ActionAttribute;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ServerRequestTest {

	/**
	 * Helper that wraps the payload in a request and parses the request back from its JSON, as a
	 * receiver would.
	 */
	static ServerRequest sent(Object payload) throws Exception {
		return ServerRequest.fromJson(new ServerRequest(payload).toJson());
	}

	@Test
	void payloadReadsBackAsClassListMapAndSet() throws Exception {
		ActionAttribute attribute = sent(new ActionAttribute("n", "v", "String")).getPayload(ActionAttribute.class);
		assertEquals(List.of("n", "v", "String"), List.of(attribute.getName(), attribute.getValue(), attribute.getType()));

		// A generic list loses its element type in JSON, so the TypeReference is needed to get
		// ActionAttribute objects rather than maps.
		List<ActionAttribute> list = sent(List.of(new ActionAttribute("a", "1", "String"), new ActionAttribute("b", "2", "String")))
				.getPayload(new TypeReference<List<ActionAttribute>>() {});
		assertEquals("b", list.get(1).getName());

		// JSON object keys are always strings, so the Long keys 3 and 40 only come back as Long
		// through the typed map reader.
		Map<Long, String> map = sent(Map.of(3L, "three", 40L, "forty")).getMapPayload(new TypeReference<Map<Long, String>>() {});
		assertEquals(Map.of(3L, "three", 40L, "forty"), map);

		Set<Long> set = sent(Set.of(1L, 2L)).getSetPayload(new TypeReference<Set<Long>>() {});
		assertEquals(Set.of(1L, 2L), set);

		// The JSON has no payload key, so getPayload must return null instead of throwing.
		ServerRequest empty = ServerRequest.fromJson("{\"requestId\":5,\"command\":\"c\",\"loglevel\":\"FINE\"}");
		assertEquals(5, empty.getRequestId());
		assertEquals("FINE", empty.getLoglevel());
		assertNull(empty.getPayload(ActionAttribute.class));
	}
}
