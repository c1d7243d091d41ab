/*
 * Holds the details of one error: its enum ID, the layer and logical and physical source,
 * messages, and optionally the text of the object that caused it with its parameters and a
 * character offset. The Throwable constructor keeps the exception's message and also builds a
 * detail text of that message followed by the stack trace, one frame per line. getMessage prefers
 * an override from setMessage and otherwise falls back to the ID's default text. The line/column
 * overload of defineErrorCausingObjectDetails turns a position into a zero-based offset through
 * findPosition before storing it.
 */
package de.ixvinix.errorhandling;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class IxvinixError {
	
	/**
	 * Intended values for errorSourceLayer; the constructors accept any string.
	 */
	public final static String LAYER_AUTH_SERVICE = "auth service";
	public final static String LAYER_AUTH_CONTROL_SERVICE = "auth control service";
	public final static String LAYER_GUI = "gui";
	public final static String LAYER_MODULE = "java module";
	public final static String LAYER_SECURITY = "security";
	public final static String LAYER_SHELL = "ixvinix scheduler";
	public final static String LAYER_SERVICE = "ixvinix service";
	public final static String LAYER_SCHEDULER = "scheduler";
	
	private IxvinixErrorID ixvinixErrorID;
	
	private String errorSourceLayer;
	private String errorSourceLogical;
	private String errorSourcePhysical;
	private String errorMessage;
	private String errorDetailMessage;
	private String exceptionMessage;
	
	private String errorCausingObject;
	private String[] errorCausingObjectParams;
	/**
	 * Zero-based character offset into errorCausingObject, or null when no position is known.
	 */
	private Integer errorCausingObjectPosition;
	
	public IxvinixError() {}

	public IxvinixError(IxvinixErrorID ixvinixErrorID) {
		this.ixvinixErrorID = ixvinixErrorID;
	}

	public IxvinixError(IxvinixErrorID ixvinixErrorID, String errorSourceLayer, String errorSourceLogical
			, String errorSourcePhysical, String errorDetailMessage) {
		this.ixvinixErrorID = ixvinixErrorID;
		this.errorSourceLayer = errorSourceLayer;
		this.errorSourceLogical = errorSourceLogical;
		this.errorSourcePhysical = errorSourcePhysical;
		this.errorDetailMessage = errorDetailMessage;
	}
	
	public IxvinixError(IxvinixErrorID ixvinixErrorID, String errorSourceLayer, String errorSourceLogical
			, String errorSourcePhysical, Throwable e) {
		this.ixvinixErrorID = ixvinixErrorID;
		this.errorSourceLayer = errorSourceLayer;
		this.errorSourceLogical = errorSourceLogical;
		this.errorSourcePhysical = errorSourcePhysical;
		// With a null cause, exceptionMessage and errorDetailMessage stay null; IxvinixException
		// relies on this for its cause-less constructor.
		if (e != null) {
			this.exceptionMessage = e.getMessage(); 
			this.errorDetailMessage = e.getMessage() + "\n" +
					Arrays.stream(e.getStackTrace())
				      .map(StackTraceElement::toString)
				      .collect(Collectors.joining("\n")); 
		}
	}
	
	public void defineErrorCausingObjectDetails(String errorCausingObject, String[] errorCausingObjectParams, Integer errorCausingObjectPosition) {
		this.errorCausingObject = errorCausingObject;
		this.errorCausingObjectParams = errorCausingObjectParams;
		this.errorCausingObjectPosition = errorCausingObjectPosition;
	}
	
	/**
	 * Converts a 1-based line and column into a zero-based offset, and returns null if any input
	 * is null, a value is below 1, or the text has fewer than line-1 newlines.
	 */
	private Integer findPosition(String errorCausingObject, Integer line, Integer column) {
		if (errorCausingObject == null || line == null || column == null || line < 1 || column < 1) return null;
		
		int pos = 0;
		if (line > 1) {
			Pattern p = Pattern.compile("(.*\\n){" + (line-1) + "}");
			Matcher m = p.matcher(errorCausingObject);
			if (!m.find()) return null;
			pos = m.end();
		}
		return pos + column - 1;
	}
	
	public void defineErrorCausingObjectDetails(String errorCausingObject, String[] errorCausingObjectParams, Integer line, Integer column) {
		defineErrorCausingObjectDetails(errorCausingObject, errorCausingObjectParams, findPosition(errorCausingObject, line, column));
	}
	
	public IxvinixErrorID getIxvinixErrorID() {
		return ixvinixErrorID;
	}

	public String getErrorSourcePhysical() {
		return errorSourcePhysical;
	}
	
	public String getErrorDetailMessage() {
		return errorDetailMessage;
	}
	
	public String getMessage() {
		// Without an override, the ID must be set, since its default text is read.
		return errorMessage==null?this.ixvinixErrorID.getErrorMessage():errorMessage;
	}

	public void setMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public String getErrorSourceLayer() {
		return errorSourceLayer;
	}

	public String getErrorSourceLogical() {
		return errorSourceLogical;
	}

	/**
	 * Unlike getMessage, this returns only the override, so it is null unless setMessage was
	 * called.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorCausingObject() {
		return errorCausingObject;
	}

	public String[] getErrorCausingObjectParams() {
		return errorCausingObjectParams;
	}

	public Integer getErrorCausingObjectPosition() {
		return errorCausingObjectPosition;
	}



}
