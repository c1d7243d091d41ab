/*
 * Checks that the JSON documents of ixvinix read back and write out unchanged: the repository
 * export, control requests and responses, and the folder tree. It checks section content, key
 * order, enum and error fields, and that a tree read as the base type rebuilds its Folder and
 * Artifact subtypes.
 */
package de.ixvinix.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import de.galvevel.ixvinix.repository.DsRepository;
import de.ixvinix.entity.environment.Environments;
import de.ixvinix.entity.permission.Permissions;
import de.ixvinix.entity.permission.User;
import de.ixvinix.entity.tree.CustomJsonMapper;
import de.ixvinix.entity.tree.Folder;
import de.ixvinix.entity.tree.TreeElement;
import de.ixvinix.entity.tree.artifact.Artifact;
import de.ixvinix.errorhandling.IxvinixError;
import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.security.control.ControlCommand;
import de.ixvinix.security.control.ControlRequest;
import de.ixvinix.security.control.ControlResponse;

class DocumentsTest {

	/**
	 * One plain ObjectMapper serves the control types and compares documents as trees.
	 */
	private final ObjectMapper om = new ObjectMapper();

	@Test
	void repositoryExportRoundTripsAllSectionsAndRejectsUnknownKey() throws Exception {
		// Every section holds a different JSON shape (object, array, number, boolean, null), so
		// each must pass through untouched.
		String json = """
				{"version":"5.1","connectionData":{"connections":[{"id":1,"url":"jdbc:x"}],"members":{"a":null}},
				 "transformationData":{"t":[1,2.5,true]},"batchData":{"b":{}},"dsAuthorisationData":{"roles":["r"]},
				 "dsMasterDataModuleData":{"m":"x"},"dsMasterDataGeneralData":{"g":[]},"dsArtifactData":{"z":1,"a":2}}""";
		DsRepository rep = DsRepository.fromJSONString(json);
		assertEquals("5.1", rep.getVersion());
		String written = rep.toJSONString();
		// Comparing trees ignores key order and spacing, so this checks content only.
		assertEquals(om.readTree(json), om.readTree(written));
		// This string check adds order: dsArtifactData is written last, and its keys keep the
		// order z, a.
		assertTrue(written.endsWith("\"dsArtifactData\":{\"z\":1,\"a\":2}}"), written);

		// An unknown top-level key such as jobData makes reading fail instead of being dropped.
		assertThrows(UnrecognizedPropertyException.class,
				() -> DsRepository.fromJSONString("{\"version\":\"1\",\"jobData\":{}}"));
	}

	@Test
	void controlRequestAndResponseRoundTrip() throws Exception {
		ControlRequest req = new ControlRequest(ControlCommand.PUT_PERMISSIONS);
		req.setLockId(42L);
		req.setTopicKeySet(Set.of("env"));
		req.setPermissions(om.readValue("{\"grants\":[{\"user\":\"u\",\"right\":\"read\"}]}", Permissions.class));
		String reqJson = om.writeValueAsString(req);
		// The command is written under its constant name, PUT_PERMISSIONS.
		assertTrue(reqJson.contains("\"command\":\"PUT_PERMISSIONS\""), reqJson);
		ControlRequest req2 = om.readValue(reqJson, ControlRequest.class);
		assertEquals(ControlCommand.PUT_PERMISSIONS, req2.getCommand());
		assertEquals(42L, req2.getLockId());
		// Writing the request that was read back gives the same text, so nothing is lost or
		// reordered.
		assertEquals(reqJson, om.writeValueAsString(req2));

		// The error holds ID, layer, logical and physical names, and detail text; 409 and
		// "conflict" are the HTTP code and text.
		ControlResponse res = new ControlResponse(new IxvinixError(IxvinixErrorID.ERR_OBJECT_NOT_FOUND,
				IxvinixError.LAYER_AUTH_CONTROL_SERVICE, "control", "host", "no lock"), 409, "conflict");
		res.setEnvironments(om.readValue("{\"dev\":{\"url\":\"http://localhost\"}}", Environments.class));
		res.setPermissions(req.getPermissions());
		res.setUser(Map.of(7L, om.readValue("{\"name\":\"anna\",\"groups\":[\"g\"]}", User.class)));
		String resJson = om.writeValueAsString(res);
		ControlResponse res2 = om.readValue(resJson, ControlResponse.class);
		assertEquals(IxvinixErrorID.ERR_OBJECT_NOT_FOUND, res2.getIxvinixError().getIxvinixErrorID());
		assertEquals("no lock", res2.getIxvinixError().getErrorDetailMessage());
		assertEquals(409, res2.getHttpCode());
		// User entries read back with their fields in members(), keyed by the Long user id 7.
		assertEquals("anna", res2.getUser().get(7L).members().get("name"));
		assertEquals(om.readTree(om.writeValueAsString(res.getEnvironments())),
				om.readTree(om.writeValueAsString(res2.getEnvironments())));
		assertEquals(om.readTree(resJson).get("permissions"), om.readTree(om.writeValueAsString(res2)).get("permissions"));
		// The response JSON has no lockId key.
		assertNull(om.readTree(resJson).get("lockId"));
	}

	@Test
	void treeReadsBackIntoSubtypes() throws Exception {
		Folder root = new Folder();
		root.setName("root");
		Artifact a = new Artifact();
		a.setName("a");
		Folder sub = new Folder();
		sub.setName("sub");
		sub.getChildren().add(new Artifact());
		root.getChildren().add(a);
		root.getChildren().add(sub);

		String json = CustomJsonMapper.mapper.writeValueAsString(root);
		// Reading as the base type TreeElement must still give Folder and Artifact objects at each
		// level.
		TreeElement back = CustomJsonMapper.mapper.readValue(json, TreeElement.class);
		Folder f = assertInstanceOf(Folder.class, back);
		assertEquals("root", f.getName());
		assertInstanceOf(Artifact.class, f.getChildren().get(0));
		Folder s = assertInstanceOf(Folder.class, f.getChildren().get(1));
		assertInstanceOf(Artifact.class, s.getChildren().get(0));
		// The tree read back writes the same JSON, so no subtype or field is lost on the way.
		assertEquals(json, CustomJsonMapper.mapper.writeValueAsString(back));
	}
}
