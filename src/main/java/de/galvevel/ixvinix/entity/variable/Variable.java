package de.galvevel.ixvinix.entity.variable;

/**
 * A named, typed value that templates refer to; the value is kept as text.
 */
public class Variable {

	private String variableName;
	private String variableType;
	private String variableValue;

	public Variable() {
	}

	public Variable(String variableName, String variableType, String variableValue) {
		this.variableName = variableName;
		this.variableType = variableType;
		this.variableValue = variableValue;
	}

	public String getVariableName() {
		return variableName;
	}

	public String getVariableType() {
		return variableType;
	}

	public String getVariableValue() {
		return variableValue;
	}
}
