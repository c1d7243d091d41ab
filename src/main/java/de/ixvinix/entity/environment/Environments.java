package de.ixvinix.entity.environment;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The system environments carried by the control protocol, kept as given.
 */
public class Environments extends JsonDocument {
}
