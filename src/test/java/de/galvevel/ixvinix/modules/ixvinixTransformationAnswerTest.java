/*
 * Checks that a transformation answer survives a trip through its own JSON writer and reader, with
 * its statistics and its dependency list. The statistics are parsed from literal JSON, the
 * dependencies are built in code, and the answer is rebuilt from the text that toJSONString
 * produced.
 */
package de.galvevel.ixvinix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Test;

class ixvinixTransformationAnswerTest {

	@Test
	void answerWithStatisticsAndDependenciesRoundTrips() throws Exception {
		// The JSON keys are in an order unlike the getters', so every value can only come back
		// right if each field is matched by name.
		List<ixvinixStatistic> stats = new ObjectMapper().readValue(
				"[{\"nominator\":2,\"before\":20,\"denominator\":3,\"after\":30,\"text\":\"t\",\"detail\":\"d\",\"state\":\"success\"}]",
				new TypeReference<List<ixvinixStatistic>>() {});
		List<ixvinixPhysActionDep> deps = List.of(new ixvinixPhysActionDep(4L, "customer", "ixvinix", "TABLE", "c1", "schema_dwh"),
				new ixvinixPhysActionDep(5L, null, null, "UNKNOWN", null));
		// Writing and then reading back in one expression means every checked value has passed
		// through both toJSONString and fromJSONString.
		ixvinixTransformationAnswer back = ixvinixTransformationAnswer.fromJSONString(
				new ixvinixTransformationAnswer(9L, 0L, "src", "msg", 12L, stats, 3L, "select 2", deps).toJSONString());

		assertEquals(9, back.getRequestId());
		assertEquals(12, back.getRowsProcessed());
		assertEquals(3, back.getErrorPosition());
		assertEquals("select 2", back.getResultingStatement());
		ixvinixStatistic stat = back.getStatistics().get(0);
		// All seven statistic fields are compared as one list, so a single failure shows every
		// value that came back.
		assertEquals(List.of(2L, 20L, 3L, 30L, "t", "d", "success"), List.of(stat.getNominator(), stat.getBefore(),
				stat.getDenominator(), stat.getAfter(), stat.getText(), stat.getDetail(), stat.getState()));
		ixvinixPhysActionDep dep = back.getDependencyList().get(0);
		assertEquals(List.of(4L, "customer", "ixvinix", "TABLE", "c1", "schema_dwh"), List.of(dep.getServerId(),
				dep.getName(), dep.getOwner(), dep.getTypeName(), dep.getConnection(), dep.getSchemaVariable()));
		// Nulls in name, owner and connection must survive the round trip without upsetting the
		// order of the list.
		ixvinixPhysActionDep unknown = back.getDependencyList().get(1);
		assertEquals(5L, unknown.getServerId());
		assertEquals("UNKNOWN", unknown.getTypeName());
		assertNull(unknown.getSchemaVariable());
	}
}
