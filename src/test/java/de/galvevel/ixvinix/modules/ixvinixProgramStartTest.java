/*
 * Checks the answer JSON that init writes for one successful module run and three failures. The
 * helper swaps stdin and stderr, then restores stdin, stdout and stderr in finally, so any
 * redirection init makes is undone before the next test. The successful module's stdout, stderr
 * and log output are expected back in the response's debug data, with the log filtered at the
 * request's INFO level. A wrong argument count, a throwing module and unparsable input each
 * produce an error answer.
 */
package de.galvevel.ixvinix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galvevel.ixvinix.serverinterface.ServerResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Drives ixvinixProgramStart.init as the scheduler does: request on stdin, answer on stderr.
 */
class ixvinixProgramStartTest {

	/**
	 * The request ID 7 and the command appear both in the outer envelope and in the payload. The
	 * test module appends the variable value x to the action text.
	 */
	static final String REQUEST = "{\"requestId\":7,\"command\":\"Run\",\"loglevel\":\"INFO\",\"payload\":"
			+ "{\"requestId\":7,\"command\":\"Run\",\"action\":{\"action\":\"select 1\"},"
			+ "\"variableList\":[{\"variableName\":\"v\",\"variableType\":\"STRING\",\"variableValue\":\"x\"}]}}";

	/** Runs init with the given stdin and returns what it wrote to the original stderr. */
	static String run(String[] args, String stdin, ixvinixProgram pgm) {
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
			System.setErr(new PrintStream(answer, true, StandardCharsets.UTF_8));
			ixvinixProgramStart.init(args, pgm);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		// The answer is decoded as UTF-8, matching the PrintStream that captured it.
		return answer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void requestOnStdinIsAnsweredOnStderrWithCapturedOutput() throws Exception {
		String json = run(new String[0], REQUEST, new ixvinixProgram() {
			@Override
			public ixvinixTransformationAnswer transform(ixvinixTransformationRequest request) {
				System.out.println("out-text");
				System.err.println("err-text");
				Logger.getLogger(getClass().getName()).info("log-text");
				Logger.getLogger(getClass().getName()).fine("fine-text");
				// The error message field carries action plus variable, for example "select 1x",
				// to show that the request reached the module intact. 5 is read back as the rows
				// processed.
				return new ixvinixTransformationAnswer(request.getRequestId(), 0, null,
						request.getAction().getAction() + request.getVariableList().get(0).getVariableValue(), 5, null);
			}
		});
		ServerResponse response = ServerResponse.fromJson(json);
		assertEquals(7, response.getRequestId());
		assertEquals(false, response.hasErrorOnServerOccurred());
		ixvinixTransformationAnswer answer = response.getPayload(ixvinixTransformationAnswer.class);
		assertEquals("select 1x", answer.getErrorMessage());
		assertEquals(5, answer.getRowsProcessed());
		// The module's prints come back under stdOut and stdError in the debug data, each ending
		// with its newline.
		assertEquals("out-text\n", response.getDebugData().get("stdOut"));
		assertEquals("err-text\n", response.getDebugData().get("stdError"));
		String log = response.getDebugData().get("log");
		assertTrue(log.contains("log-text"), log);
		// FINE is below the request's INFO log level, so fine-text must be absent from the log.
		assertTrue(!log.contains("fine-text"), log);
	}

	@Test
	void argumentsFailingModulesAndBrokenRequestsAnswerErrors() throws Exception {
		// With one argument, init writes a bare answer, not a ServerResponse. Its request ID is -1
		// although stdin holds request 7, so the request is not used.
		ixvinixTransformationAnswer args = ixvinixTransformationAnswer
				.fromJSONString(run(new String[] { "x" }, REQUEST, request -> null).trim());
		assertEquals(-1, args.getRequestId());
		assertEquals("invalid count of arguments (java): Got 1", args.getErrorMessage());

		// An exception from transform becomes error code -2, with the exception class and message
		// in the text and "boom" also in the log debug data.
		ServerResponse failed = ServerResponse.fromJson(run(new String[0], REQUEST, request -> {
			throw new IllegalStateException("boom");
		}));
		assertEquals(7, failed.getRequestId());
		assertEquals(-2, failed.getError().getErrorCode());
		assertEquals("Module returned Error:class java.lang.IllegalStateException:boom",
				failed.getError().getErrorMessage());
		assertTrue(failed.getDebugData().get("log").contains("boom"));

		// Unparsable stdin gives request ID -1 and error code -1, because no ID can be read from
		// it.
		ServerResponse broken = ServerResponse.fromJson(run(new String[0], "no json", request -> null));
		assertEquals(-1, broken.getRequestId());
		assertEquals(-1, broken.getError().getErrorCode());
	}
}
