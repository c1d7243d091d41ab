package de.ixvinix.entity.permission;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * A user carried by the control protocol, kept as given.
 */
public class User extends JsonDocument {
}
