package de.galvevel.ixvinix.entity.validate;

/**
 * A named attribute of an {@link Action}; the value may hold template text.
 */
public class ActionAttribute {

	private String name;
	private String value;
	private String type;

	public ActionAttribute() {
	}

	public ActionAttribute(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}
}
