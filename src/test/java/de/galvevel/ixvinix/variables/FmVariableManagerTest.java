/*
 * Checks that FmVariableManager expands FreeMarker templates written in square-bracket syntax. Its
 * own variables come before those of the outer manager. An include names a variable whose value is
 * used as the included template, and an unknown name in either place raises a TemplateException.
 */
package de.galvevel.ixvinix.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.galvevel.ixvinix.entity.variable.Variable;

import freemarker.template.TemplateException;

import java.util.List;

import org.junit.jupiter.api.Test;

class FmVariableManagerTest {

	@Test
	void templatesExpandOwnThenOuterVariablesAndIncludes() throws Exception {
		// The outer manager is given a null parent, which makes it the end of the chain.
		VariableManager outer = new VariableManager(null);
		outer.addVariables(List.of(new Variable("name", "STRING", "outer"), new Variable("only", "STRING", "o"),
				new Variable("tpl", "STRING", "<${name}>")));
		FmVariableManager fm = new FmVariableManager(outer);
		fm.addVariables(List.of(new Variable("name", "STRING", "inner")));

		// Worked case: ${name} gives "inner", because the own value hides "outer"; ${only} is
		// found only in the outer manager and gives "o"; the include loads the variable tpl,
		// "<${name}>", and expands it as "<inner>".
		assertEquals("inner-o <inner>", fm.processTemplate("${name}-${only} [#include \"tpl\"]"));
		// An undefined variable must fail instead of expanding to an empty string.
		assertThrows(TemplateException.class, () -> fm.processTemplate("${missing}"));
		assertThrows(TemplateException.class, () -> fm.processTemplate("[#include \"missing\"]"));
	}

	@Test
	void includeServesTheCurrentValueOfItsVariable() throws Exception {
		FmVariableManager fm = new FmVariableManager();
		fm.addVariables(List.of(new Variable("part", "STRING", "old")));
		assertEquals("old", fm.processTemplate("[#include \"part\"]"));
		// Redefining part must change what a later include returns, so the included text is not
		// served from an earlier read.
		fm.addVariables(List.of(new Variable("part", "STRING", "new")));
		assertEquals("new new", fm.processTemplate("[#include \"part\"] ${part}"));
	}
}
