/*
 * Plain mutable holder for one action of a module request. Every field starts null, is filled
 * through its setter, and is read back unchanged through its getter, with no checks or conversion.
 * The validate example takes the SQL it validates from getAction.
 */
package de.galvevel.ixvinix.entity.validate;

import java.util.List;

/**
 * The action a module request executes: its text (e.g. SQL), attributes, sources and targets.
 */
public class Action {

	private Long sqtsActionId;
	private String actionName;
	private String actionType;
	private String moduleCommand;
	/**
	 * The executable text itself, for example an SQL statement. getAction returns this field, not
	 * actionName.
	 */
	private String action;
	private Long executingServerId;
	private Long executingHostId;
	/**
	 * The three lists are stored and returned as the same reference, so adding to a returned list
	 * changes this action. Each list is null until its setter is called.
	 */
	private List<ActionAttribute> attributes;
	private List<ObjectDs> sources;
	private List<ObjectDs> targets;

	public Long getSqtsActionId() {
		return sqtsActionId;
	}

	public void setSqtsActionId(Long sqtsActionId) {
		this.sqtsActionId = sqtsActionId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getModuleCommand() {
		return moduleCommand;
	}

	public void setModuleCommand(String moduleCommand) {
		this.moduleCommand = moduleCommand;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Long getExecutingServerId() {
		return executingServerId;
	}

	public void setExecutingServerId(Long executingServerId) {
		this.executingServerId = executingServerId;
	}

	public Long getExecutingHostId() {
		return executingHostId;
	}

	public void setExecutingHostId(Long executingHostId) {
		this.executingHostId = executingHostId;
	}

	public List<ActionAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ActionAttribute> attributes) {
		this.attributes = attributes;
	}

	public List<ObjectDs> getSources() {
		return sources;
	}

	public void setSources(List<ObjectDs> sources) {
		this.sources = sources;
	}

	public List<ObjectDs> getTargets() {
		return targets;
	}

	public void setTargets(List<ObjectDs> targets) {
		this.targets = targets;
	}
}
