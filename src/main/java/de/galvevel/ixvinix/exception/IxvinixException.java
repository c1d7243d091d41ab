package de.galvevel.ixvinix.exception;

/**
 * Checked exception of the module framework; the cause carries the details.
 */
public class IxvinixException extends Exception {

	private static final long serialVersionUID = 1L;

	public IxvinixException(String message, Throwable cause) {
		super(message, cause);
	}
}
