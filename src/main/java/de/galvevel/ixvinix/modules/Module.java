package de.galvevel.ixvinix.modules;

import de.galvevel.ixvinix.serverinterface.ServerRequest;
import de.galvevel.ixvinix.serverinterface.ServerResponse;

/**
 * A module answers one server request.
 */
public interface Module {

	ServerResponse execute(ServerRequest request) throws Exception;
}
