/*
 * Holds one repository's version string and seven section objects, and converts the whole object
 * to and from JSON with Jackson. Reading binds private fields directly, while writing goes through
 * the public getters. The class-level NON_EMPTY rule leaves null fields and empty strings out of
 * the output, so a sparse repository serialises to a short document.
 */
package de.galvevel.ixvinix.repository;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.ixvinix.repository.dsartifact.DsArtifactData;
import de.galvevel.ixvinix.repository.dsauthorisationdata.DsAuthorisationData;
import de.galvevel.ixvinix.repository.dsbatch.DsBatchData;
import de.galvevel.ixvinix.repository.dsconnection.DsConnectionData;
import de.galvevel.ixvinix.repository.dsmasterdatageneral.DsMasterDataGeneralData;
import de.galvevel.ixvinix.repository.dsmasterdatamodule.DsMasterDataModuleData;
import de.galvevel.ixvinix.repository.dstransformation.DsTransformationData;

/**
 * Representation of a Repository
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class DsRepository {

	private String version;
	private DsConnectionData connectionData;
	private DsTransformationData transformationData;
	private DsBatchData batchData;
	/**
	 * The getter names match these fields, so reading and writing use the same JSON keys, such as
	 * dsAuthorisationData here but connectionData above.
	 */
	private DsAuthorisationData dsAuthorisationData;
	private DsMasterDataModuleData dsMasterDataModuleData;
	private DsMasterDataGeneralData dsMasterDataGeneralData;
	private DsArtifactData dsArtifactData;

	/**
	 * @param jsonString Json Representation of a Repository
	 * @return Repository Object
	 * @throws Exception Mapping Error
	 */
	public static DsRepository fromJSONString(String jsonString) throws Exception {
		// Each call builds its own mapper, so calls share no configuration or state.
		ObjectMapper mapper = new ObjectMapper();
		// With field visibility ANY, a field is filled straight from the JSON even when it has no
		// setter.
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		// Malformed JSON, or a key with no matching field, makes Jackson's default mapper throw
		// instead of returning a partial object.
		return mapper.readValue(jsonString, DsRepository.class);
	}
	
	/**
	 * @return Json String
	 * @throws JsonProcessingException
	 */
	public String toJSONString() throws JsonProcessingException {
		// This mapper keeps Jackson's default visibility, so a private field is written only if it
		// has a public getter; a field without one is dropped on write even though the reader
		// would accept it.
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(this);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public DsConnectionData getConnectionData() {
		return connectionData;
	}

	public void setConnectionData(DsConnectionData connectionData) {
		this.connectionData = connectionData;
	}

	public DsTransformationData getTransformationData() {
		return transformationData;
	}

	public void setTransformationData(DsTransformationData transformationData) {
		this.transformationData = transformationData;
	}

	public DsBatchData getBatchData() {
		return batchData;
	}

	public void setBatchData(DsBatchData batchData) {
		this.batchData = batchData;
	}

	public DsAuthorisationData getDsAuthorisationData() {
		return dsAuthorisationData;
	}

	public void setDsAuthorisationData(DsAuthorisationData dsAuthorisationData) {
		this.dsAuthorisationData = dsAuthorisationData;
	}

	public DsMasterDataModuleData getDsMasterDataModuleData() {
		return dsMasterDataModuleData;
	}

	public void setDsMasterDataModuleData(DsMasterDataModuleData dsMasterDataModuleData) {
		this.dsMasterDataModuleData = dsMasterDataModuleData;
	}

	public DsMasterDataGeneralData getDsMasterDataGeneralData() {
		return dsMasterDataGeneralData;
	}

	public void setDsMasterDataGeneralData(DsMasterDataGeneralData dsMasterDataGeneralData) {
		this.dsMasterDataGeneralData = dsMasterDataGeneralData;
	}

	public DsArtifactData getDsArtifactData() {
		return dsArtifactData;
	}

	public void setDsArtifactData(DsArtifactData dsArtifactData) {
		this.dsArtifactData = dsArtifactData;
	}

}
