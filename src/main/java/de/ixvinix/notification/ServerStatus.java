package de.ixvinix.notification;

/**
 * The states the server announces on {@link NotificationTopic#SERVER_STATUS}; a frame carries the
 * constant's name as its body.
 */
public enum ServerStatus
{
  SHUTDOWN
}
