/*
 * Checked exception that carries an IxvinixError, with constructors that either take a ready error
 * or build one from an ID and source fields, with or without a cause.
 */
package de.ixvinix.errorhandling;

/**
 * Checked exception whose details live entirely in the wrapped IxvinixError.
 */
public class IxvinixException extends Exception {
	
	private IxvinixError ixvinixError;

	public IxvinixException(IxvinixError ixvinixError) {
		this.ixvinixError = ixvinixError;
	}
	
	public IxvinixException(IxvinixErrorID ixvinixErrorID, String errorSourceLayer, String errorSourceLogical
			, String errorSourcePhysical) {
		
		// The cast selects the Throwable constructor of IxvinixError; a bare null would be
		// ambiguous with the String detail-message overload.
		this.ixvinixError = new IxvinixError(ixvinixErrorID, errorSourceLayer, errorSourceLogical, errorSourcePhysical, (Throwable ) null);
	}
	
	public IxvinixException(IxvinixErrorID ixvinixErrorID, String errorSourceLayer, String errorSourceLogical
			, String errorSourcePhysical, Throwable e) {
		
		// The cause is not passed to super, so getCause() stays null, and its message and stack
		// trace survive only as text in the error.
		this.ixvinixError = new IxvinixError(ixvinixErrorID, errorSourceLayer, errorSourceLogical, errorSourcePhysical, e);
	}
	
	public IxvinixError getIxvinixError() {
		return ixvinixError;
	}

	/**
	 * Always returns fixed text; read the real message through getIxvinixError().
	 */
	public String getMessage() {
		return "getMessage is not supported in class IxvinixException";
	}


}
