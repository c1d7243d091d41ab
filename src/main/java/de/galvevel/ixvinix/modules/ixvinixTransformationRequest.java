package de.galvevel.ixvinix.modules;

import de.galvevel.ixvinix.entity.validate.Action;
import de.galvevel.ixvinix.entity.variable.Variable;

import java.util.List;

/**
 * The payload of a request to a module program: the action to execute and the variables its
 * templates use.
 */
public class ixvinixTransformationRequest {

	private long requestId;
	private String command;
	private Action action;
	private List<Variable> variableList;

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public List<Variable> getVariableList() {
		return variableList;
	}

	public void setVariableList(List<Variable> variableList) {
		this.variableList = variableList;
	}
}
