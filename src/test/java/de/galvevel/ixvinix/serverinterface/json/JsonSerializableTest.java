package de.galvevel.ixvinix.serverinterface.json;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;

class JsonSerializableTest {

	static class Message extends JsonSerializable {
		Message() {
			super((Object) null);
		}

		Message(Object payload) {
			super(payload);
		}
	}

	static class Item {
		private String name;
		private long count;
	}

	@Test
	void payloadReadBackAsClassListMapAndSet() throws Exception {
		Item item = new Item();
		item.name = "x";
		item.count = 3;
		String json = new Message(item).toJson();
		assertEquals("{\"payload\":{\"name\":\"x\",\"count\":3}}", json);
		Item read = JsonSerializable.getPayload(json, Message.class, Item.class);
		assertEquals("x", read.name);
		assertEquals(3, read.count);

		Message list = JsonSerializable.fromJson(new Message(List.of(item, item)).toJson(), Message.class);
		assertEquals(2, list.getPayload(new TypeReference<List<Item>>() {}).size());

		Message map = new Message(Map.of("7", "seven"));
		assertEquals(Map.of(7L, "seven"), map.getMapPayload(new TypeReference<Map<Long, String>>() {}));
		assertThrows(Exception.class, () -> new Message(Map.of("x", "y")).getMapPayload(new TypeReference<Map<Long, String>>() {}));

		Message set = new Message(List.of("a", "b", "a"));
		assertEquals(Set.of("a", "b"), set.getSetPayload(new TypeReference<Set<String>>() {}));
		assertEquals("[\"a\",\"b\",\"a\"]", set.payloadToJson());
		assertNull(new Message().getPayload(Item.class));
	}
}
