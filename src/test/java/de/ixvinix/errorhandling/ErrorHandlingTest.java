/*
 * Checks IxvinixError and IxvinixException: turning a line and column into a position in the
 * object text, and how an exception builds its error from an ID and a cause. It also checks that
 * every error code maps back to its own ID, and that each control command's name is the lower
 * camel case of its constant.
 */
package de.ixvinix.errorhandling;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import de.ixvinix.security.control.ControlCommand;

class ErrorHandlingTest {

	@Test
	void positionOfLineAndColumn() {
		IxvinixError error = new IxvinixError(IxvinixErrorID.ERR_UNKNOWN);
		error.defineErrorCausingObjectDetails("ab\ncd", null, 2, 2);
		assertEquals(4, error.getErrorCausingObjectPosition());
		error.defineErrorCausingObjectDetails("abc", null, 1, 3);
		assertEquals(2, error.getErrorCausingObjectPosition());
		error.defineErrorCausingObjectDetails("ab\ncd", null, 3, 1);
		assertNull(error.getErrorCausingObjectPosition());
		error.defineErrorCausingObjectDetails("ab", null, 0, 1);
		assertNull(error.getErrorCausingObjectPosition());
		// The object text is stored even when no position can be found.
		assertEquals("ab", error.getErrorCausingObject());
	}

	@Test
	void exceptionCarriesErrorWithCauseAndMessage() {
		IxvinixException e = new IxvinixException(IxvinixErrorID.ERR_JSON_PROCESSING, IxvinixError.LAYER_MODULE,
				"logical", "physical", new IllegalStateException("boom"));
		IxvinixError error = e.getIxvinixError();
		// The exception's own getMessage returns a fixed text; the real message is on its
		// IxvinixError.
		assertEquals("getMessage is not supported in class IxvinixException", e.getMessage());
		// The message comes from the error ID, here the text for ERR_JSON_PROCESSING.
		assertEquals("Invalid JSON format", error.getMessage());
		assertEquals("boom", error.getExceptionMessage());
		// The detail message is the cause's message, a line break, then its stack trace, whose
		// first frame is this test class.
		assertTrue(error.getErrorDetailMessage().startsWith("boom\n" + getClass().getName()));
		error.setMessage("own text");
		assertEquals("own text", error.getMessage());

		// Without a cause, the detail and exception messages both stay null.
		IxvinixError noCause = new IxvinixException(IxvinixErrorID.ERR_UNKNOWN, "l", "lo", "p").getIxvinixError();
		assertNull(noCause.getErrorDetailMessage());
		assertNull(noCause.getExceptionMessage());
	}

	@Test
	void errorIdLookupByUniqueCode() {
		assertEquals(IxvinixErrorID.ERR_JSON_PROCESSING, IxvinixErrorID.getErrorID(1000));
		assertEquals(IxvinixErrorID.ERR_NO_ERROR, IxvinixErrorID.getErrorID(0));
		// A code that belongs to no ID gives ERR_UNKNOWN instead of null.
		assertEquals(IxvinixErrorID.ERR_UNKNOWN, IxvinixErrorID.getErrorID(-12345));
		for (IxvinixErrorID id : IxvinixErrorID.values()) {
			// Each ID must come back from its own code, so no two IDs share a code.
			assertSame(id, IxvinixErrorID.getErrorID(id.getErrorCode()), id.name());
		}
	}

	@Test
	void controlCommandNamesAreLowerCamelCaseOfTheConstants() {
		for (ControlCommand command : ControlCommand.values()) {
			// Worked case: PUT_PERMISSIONS splits into "put" and "permissions", capitalised to
			// "PutPermissions", and expected as "putPermissions".
			String camel = Arrays.stream(command.name().toLowerCase(Locale.ROOT).split("_"))
					.map(part -> Character.toUpperCase(part.charAt(0)) + part.substring(1))
					.collect(Collectors.joining());
			assertEquals(Character.toLowerCase(camel.charAt(0)) + camel.substring(1), command.getCommand());
		}
	}
}
