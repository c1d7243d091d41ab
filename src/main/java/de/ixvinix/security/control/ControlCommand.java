package de.ixvinix.security.control;

/**
 * Operations of the control protocol. Each constant carries a lowerCamelCase name that getCommand
 * returns.
 */
public enum ControlCommand
{
  /**
   * Receive the list of users.
   */
  GET_USER_LIST("getUserList"),
  /**
   * Receive the environments of a user.
   */
  GET_USER_ENVIRONMENTS("getUserEnvironments"),
  /**
   * Receive the full list of system environments.
   */
  GET_ENVIRONMENTS("getEnvironments"),
  /**
   * Lock the system environments.
   */
  LOCK_ENVIRONMENTS("lockEnvironments"),
  /**
   * Unlock the lock to the system environments.
   */
  UN_LOCK_ENVIRONMENTS("unLockEnvironments"),
  /**
   * Renew the lock to the system environments.
   */
  RENEW_LOCK_ENVIRONMENTS("renewLockEnvironments"),
  /**
   * Update the system environments.
   */
  PUT_ENVIRONMENTS("putEnvironments"),
  /**
   * Receive the full list of system permissions.
   */
  GET_PERMISSIONS("getPermissions"),
  /**
   * Lock the system permissions.
   */
  LOCK_PERMISSIONS("lockPermissions"),
  /**
   * Unlock the lock to the system permissions.
   */
  UN_LOCK_PERMISSIONS("unLockPermissions"),
  /**
   * Renew the lock to the system permissions.
   */
  RENEW_LOCK_PERMISSIONS("renewLockPermissions"),
  /**
   * Update the system permissions.
   */
  PUT_PERMISSIONS("putPermissions"),
  /**
   * Start a change listener to the given topics.
   * @see #ADD_TOPIC
   */
  START_LISTENING("startListening"),
  /**
   * Add one topic to a change listener.
   * @see #START_LISTENING
   */
  ADD_TOPIC("addTopic"),
  /**
   * Remove one topic from a change listener.
   * @see #START_LISTENING
   */
  REMOVE_TOPIC("removeTopic"),
  /**
   * Remove all topics from a change listener.
   * @see #START_LISTENING
   */
  REMOVE_ALL_TOPICS("removeAllTopics"),
  /**
   * Remove the change listener.
   * @see #START_LISTENING
    */
  STOP_LISTENING("stopListening"),
  /**
   * Block and wait for an topic event on a change listener.
   */
  WAIT_FOR_EVENT("waitForEvent"),
  /**
   * The lone semicolon ends the constant list, so adding a command needs only one new line above
   * it.
   */
  ;


  /**
   * Each constant has its own distinct name, so the name identifies the command.
   */
  private final String command;

  ControlCommand(final String command)
  {
    this.command = command;
  }

  public String getCommand()
  {
    return command;
  }

}
