/*
 * Carries the result of one transformation request: its id, an error code, source and message, and
 * the processed row count. It also holds statistics, an error position, a rewritten statement and
 * physical-action dependencies. Three constructors fill different subsets of these, and any field
 * a constructor leaves out gets a fixed default. toJSONString and fromJSONString map the private
 * fields directly to and from JSON, using a new Jackson mapper on each call.
 */
package de.galvevel.ixvinix.modules;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class ixvinixTransformationAnswer {

	/*
	 * identifies the request this answer belongs to
	 */
	private long requestId;

	// the code for the success or error reason
	private long errorCode;

	/*
	 * serves to find out about the source of the error it tells if the error is a
	 * programm error or if something is wrong with the ixvinix stuff
	 */
	private String errorSource;

	/*
	 * human readable error-message if available
	 */
	private String errorMessage;

	/*
	 * number of processed rows
	 */
	private long rowsProcessed;

	/*
	 * statlist.items are the statistic returns
	 */
	private List<ixvinixStatistic> statistics;

	/*
	 * in case of error facilitate error highlighting
	 */
	private long errorPosition;

	/*
	 * the changed statement, if the statement was changed
	 */
	private String resultingStatement;

	/*
	 * physical actions and the tables they depend on
	 */
	private List<ixvinixPhysActionDep> dependencyList;

	/**
	 * Needed by fromJSONString, which lets Jackson create the object before setting fields;
	 * numbers start at 0 and references at null here, so errorPosition is 0, not -1.
	 */
	public ixvinixTransformationAnswer() {
	}

	/**
	 * Statistics form: errorPosition is set to -1, and the statement and dependency list are set
	 * to null.
	 */
	public ixvinixTransformationAnswer(long requestId, long errorCode, String errorSource, String errorMessage,
			long rowsProcessed, List<ixvinixStatistic> statistics) {
		super();
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.errorSource = errorSource;
		this.errorMessage = errorMessage;
		this.rowsProcessed = rowsProcessed;
		this.statistics = statistics;
		this.errorPosition = -1;
		this.resultingStatement = null;
		this.dependencyList = null;
	}

	/**
	 * Statement form: rowsProcessed is 0 and statistics is null, while errorPosition comes from
	 * the caller.
	 */
	public ixvinixTransformationAnswer(long requestId, long errorCode, String errorSource, String errorMessage,
			long errorPosition, String resultingStatement, List<ixvinixPhysActionDep> dependencyList) {
		super();
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.errorSource = errorSource;
		this.errorMessage = errorMessage;
		this.rowsProcessed = 0;
		this.statistics = null;
		this.errorPosition = errorPosition;
		this.resultingStatement = resultingStatement;
		this.dependencyList = dependencyList;
	}

	/**
	 * Sets every field from its argument, with no defaults.
	 */
	public ixvinixTransformationAnswer(long requestId, long errorCode, String errorSource, String errorMessage,
			long rowsProcessed, List<ixvinixStatistic> statistics, long errorPosition, String resultingStatement,
			List<ixvinixPhysActionDep> dependencyList) {
		super();
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.errorSource = errorSource;
		this.errorMessage = errorMessage;
		this.rowsProcessed = rowsProcessed;
		this.statistics = statistics;
		this.errorPosition = errorPosition;
		this.resultingStatement = resultingStatement;
		this.dependencyList = dependencyList;
	}

	public long getRequestId() {
		return this.requestId;
	}

	public long getErrorCode() {
		return this.errorCode;
	}

	public String getErrorSource() {
		return this.errorSource;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public long getErrorPosition() {
		return this.errorPosition;
	}

	public long getRowsProcessed() {
		return this.rowsProcessed;
	}

	public String getResultingStatement() {
		return this.resultingStatement;
	}

	public List<ixvinixStatistic> getStatistics() {
		return this.statistics;
	}

	public List<ixvinixPhysActionDep> getDependencyList() {
		return this.dependencyList;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorSource(String errorSource) {
		this.errorSource = errorSource;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setErrorPosition(long errorPosition) {
		this.errorPosition = errorPosition;
	}

	public void setRowsProcessed(long rowsProcessed) {
		this.rowsProcessed = rowsProcessed;
	}

	public void setResultingStatement(String resultingStatement) {
		this.resultingStatement = resultingStatement;
	}

	public void setStatistics(List<ixvinixStatistic> statistics) {
		this.statistics = statistics;
	}

	public void setDependencyList(List<ixvinixPhysActionDep> dependencyList) {
		this.dependencyList = dependencyList;
	}

	/**
	 * Field visibility lets Jackson read the private fields, and the getters name the same
	 * properties, so each appears once. No inclusion rule is set, so null fields are written as
	 * null, unlike the shared JsonMapper settings. Any Jackson error reaches the caller as an
	 * Exception.
	 */
	public String toJSONString() throws Exception {
		ObjectMapper toJSON = new ObjectMapper();
		toJSON.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		return toJSON.writeValueAsString(this);
	}

	/**
	 * A plain mapper fails on unknown properties by default, so input with extra fields throws.
	 * Fields missing from the input keep the no-argument constructor's defaults.
	 */
	public static ixvinixTransformationAnswer fromJSONString(String jsonRespond) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		return mapper.readValue(jsonRespond, ixvinixTransformationAnswer.class);
	}
}
