package de.galvevel.ixvinix.serverinterface;

/**
 * The output channels of a module whose captured text is returned as debug data of a response.
 */
public enum ChannelType {
	stdError, stdOut, log
}
