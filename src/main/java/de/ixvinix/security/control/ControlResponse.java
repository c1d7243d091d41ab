/*
 * Holds the answer to a control call as a JSON bean: an optional error with an HTTP code and
 * response text, and any result data a command returns, such as a lock id, change listener id,
 * topic keys, environments, permissions or users. The class-level NON_NULL rule covers every
 * property, so only the fields that were set appear in written JSON.
 */
package de.ixvinix.security.control;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.ixvinix.entity.environment.Environments;
import de.ixvinix.entity.permission.Permissions;
import de.ixvinix.entity.permission.User;
import de.ixvinix.errorhandling.IxvinixError;

import java.util.Map;
import java.util.Set;

/**
 * Covers all nine properties, so a reply built with the three-argument constructor is written with
 * just its error, code and response text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ControlResponse
{

  private IxvinixError ixvinixError;

  private Integer httpCode;

  private String httpResponse;

  private Long lockId;

  private Long changeListenerId;

  private Set<String> topicKeySet;

  private Environments environments;

  private Permissions permissions;

  /**
   * Users keyed by a Long id; it stays null, and so is not written, unless setUser is called.
   */
  private Map<Long, User> user;

  public ControlResponse()
  {
    // no op
  }

  /**
   * Fills only the error part; every result field stays null.
   */
  public ControlResponse(IxvinixError ixvinixError, Integer httpCode, String httpResponse)
  {
    this.ixvinixError = ixvinixError;
    this.httpCode = httpCode;
    this.httpResponse = httpResponse;
  }

  public IxvinixError getIxvinixError()
  {
    return ixvinixError;
  }

  public void setIxvinixError(IxvinixError ixvinixError)
  {
    this.ixvinixError = ixvinixError;
  }

  public Integer getHttpCode()
  {
    return httpCode;
  }

  public void setHttpCode(Integer httpCode)
  {
    this.httpCode = httpCode;
  }

  public String getHttpResponse()
  {
    return httpResponse;
  }

  public void setHttpResponse(String httpResponse)
  {
    this.httpResponse = httpResponse;
  }

  public Long getLockId()
  {
    return lockId;
  }

  public void setLockId(Long lockId)
  {
    this.lockId = lockId;
  }

  public Long getChangeListenerId()
  {
    return changeListenerId;
  }

  public void setChangeListenerId(Long changeListenerId)
  {
    this.changeListenerId = changeListenerId;
  }

  public Set<String> getTopicKeySet()
  {
    return topicKeySet;
  }

  public void setTopicKeySet(Set<String> topicKeySet)
  {
    this.topicKeySet = topicKeySet;
  }

  public Environments getEnvironments()
  {
    return environments;
  }

  public void setEnvironments(Environments environments)
  {
    this.environments = environments;
  }

  public Permissions getPermissions()
  {
    return permissions;
  }

  public void setPermissions(Permissions permissions)
  {
    this.permissions = permissions;
  }

  public Map<Long, User> getUser()
  {
    return user;
  }

  public void setUser(Map<Long, User> user)
  {
    this.user = user;
  }
}
