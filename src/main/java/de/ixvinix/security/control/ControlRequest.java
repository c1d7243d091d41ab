/*
 * Carries one control call as a mutable JSON bean: a ControlCommand plus an optional lock id,
 * change listener id, topic keys, environments and permissions, filled in by the caller as the
 * command needs. The setters of the optional fields carry NON_NULL, so those fields are left out
 * of written JSON while they are null.
 */
package de.ixvinix.security.control;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.ixvinix.entity.environment.Environments;
import de.ixvinix.entity.permission.Permissions;

import java.util.Set;

public class ControlRequest
{

  private ControlCommand command;

  private Long lockId;

  private Long changeListenerId;

  private Set<String> topicKeySet;

  private Environments environments;

  private Permissions permissions;

  /**
   * Lets Jackson create an empty instance before its setters fill in the fields.
   */
  public ControlRequest()
  {
    // no op
  }

  /**
   * Sets only the command; every other field stays null until its setter is called.
   */
  public ControlRequest(ControlCommand command)
  {
    this.command = command;
  }

  public ControlCommand getCommand()
  {
    return command;
  }

  public void setCommand(ControlCommand command)
  {
    this.command = command;
  }

  public Long getLockId()
  {
    return lockId;
  }

  /**
   * Jackson applies this annotation to the whole lockId property, so a null lock id is not
   * written.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public void setLockId(Long lockId)
  {
    this.lockId = lockId;
  }

  public Long getChangeListenerId()
  {
    return changeListenerId;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public void setChangeListenerId(Long changeListenerId)
  {
    this.changeListenerId = changeListenerId;
  }

  public Set<String> getTopicKeySet()
  {
    return topicKeySet;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public void setTopicKeySet(Set<String> topicKeySet)
  {
    this.topicKeySet = topicKeySet;
  }

  public Environments getEnvironments()
  {
    return environments;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public void setEnvironments(Environments environments)
  {
    this.environments = environments;
  }

  public Permissions getPermissions()
  {
    return permissions;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public void setPermissions(Permissions permissions)
  {
    this.permissions = permissions;
  }
}
