package de.galvevel.ixvinix.serverinterface;

/**
 * Commands the server answers without a payload class of their own.
 */
public enum ServerCommand {
	SERVER_VERSION("serverVersion");

	private final String command;

	ServerCommand(String command) {
		this.command = command;
	}

	/**
	 * @return the value of the "command" field of a request
	 */
	public String getCommand() {
		return command;
	}
}
