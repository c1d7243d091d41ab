package de.galvevel.ixvinix.modules;

import de.galvevel.ixvinix.serverinterface.ServerRequest;
import de.galvevel.ixvinix.serverinterface.ServerResponse;

/**
 * Runs an {@link ixvinixProgram} as a {@link Module}: the request payload is read as an
 * {@link ixvinixTransformationRequest}, and the program's answer becomes the response payload.
 */
public class WrapperModule implements Module {

	private final ixvinixProgram program;

	public WrapperModule(ixvinixProgram program) {
		this.program = program;
	}

	@Override
	public ServerResponse execute(ServerRequest request) throws Exception {
		ixvinixTransformationAnswer answer = program.transform(request.getPayload(ixvinixTransformationRequest.class));
		return new ServerResponse(request.getRequestId(), answer);
	}
}
