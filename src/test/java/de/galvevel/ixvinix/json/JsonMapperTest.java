/*
 * Pins down JsonMapper's settings: which fields it writes, how it treats unknown properties and
 * LocalDate values, what number type an untyped map gets, and its pretty-printing layout.
 */
package de.galvevel.ixvinix.json;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;

class JsonMapperTest {

	static class Entry {
		private String name;
		private String empty;
		private LocalDate day;
	}

	@Test
	void mapperRules() throws Exception {
		Entry entry = new Entry();
		entry.name = "a";
		entry.day = LocalDate.of(2026, 12, 17);
		String json = JsonMapper.toJson(entry);
		// The private fields are written without getters. The null field empty is left out, and
		// the LocalDate becomes a year, month, day array.
		assertEquals("{\"name\":\"a\",\"day\":[2026,12,17]}", json);

		// The unknown property is skipped instead of failing the read.
		Entry read = JsonMapper.fromJson("{\"name\":\"b\",\"unknown\":1,\"day\":[2026,1,2]}", Entry.class);
		assertEquals("b", read.name);
		assertEquals(LocalDate.of(2026, 1, 2), read.day);

		Map<String, Object> map = new JsonMapper().readValue("{\"n\":1}", new TypeReference<Map<String, Object>>() {});
		// An integral number read into an untyped map comes back as Long, not Integer.
		assertEquals(Long.valueOf(1), map.get("n"));
		// An object with no properties is written as an empty object instead of raising an error.
		assertEquals("{ }", new JsonMapper().writeValueAsString(new Object()));
		// Removing \r makes the expected text hold whatever line separator the printer uses.
		assertEquals("{\n  \"name\" : \"a\"\n}", JsonMapper.toPrettyJson(Map.of("name", "a")).replace("\r", ""));
	}
}
