/*
 * ServerResponse.errorResponse builds this through the full constructor. The no-argument
 * constructor lets a JSON mapper create one when it reads a response.
 */
package de.galvevel.ixvinix.serverinterface;

/**
 * The error part of a {@link ServerResponse}.
 */
public class ServerError {

	private int errorCode;
	private String errorSource;
	private String errorMessage;
	/**
	 * The array is stored and returned as the same reference; it is not copied.
	 */
	private StackTraceElement[] stackTrace;

	public ServerError() {
	}

	public ServerError(int errorCode, String errorSource, String errorMessage, StackTraceElement[] stackTrace) {
		this.errorCode = errorCode;
		this.errorSource = errorSource;
		this.errorMessage = errorMessage;
		this.stackTrace = stackTrace;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorSource() {
		return errorSource;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}
}
