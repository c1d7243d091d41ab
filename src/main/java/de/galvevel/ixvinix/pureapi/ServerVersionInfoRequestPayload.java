package de.galvevel.ixvinix.pureapi;

/**
 * Payload of the connectivity probe; it carries no data and is written as {}.
 */
public class ServerVersionInfoRequestPayload {
}
