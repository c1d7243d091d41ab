package de.galvevel.ixvinix.variables;

import de.galvevel.ixvinix.entity.variable.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds variables by name; a name not found here is searched in the outer manager, if any.
 */
public class VariableManager {

	private final VariableManager outer;
	private final Map<String, Variable> variables = new HashMap<>();

	public VariableManager(VariableManager outer) {
		this.outer = outer;
	}

	/**
	 * Adds the variables; one with the name of an own variable replaces it.
	 */
	public void addVariables(List<Variable> variableList) {
		for (Variable variable : variableList) {
			variables.put(variable.getVariableName(), variable);
		}
	}

	public Variable findVariable(String name) {
		Variable variable = variables.get(name);
		if (variable == null && outer != null) {
			variable = outer.findVariable(name);
		}
		return variable;
	}

	public boolean hasVariables() {
		return !variables.isEmpty() || (outer != null && outer.hasVariables());
	}
}
