package de.ixvinix.notification;

/**
 * The STOMP destinations on which the IxviNix server sends notifications.
 */
public enum NotificationTopic
{
  /** Carries the {@link ServerStatus} of the server, e.g. SHUTDOWN before it stops. */
  SERVER_STATUS("/topic/server-status");

  private final String topicName;

  NotificationTopic(final String topicName)
  {
    this.topicName = topicName;
  }

  public String getTopicName()
  {
    return topicName;
  }
}
