package de.ixvinix.security.jwt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;

/**
 * Abstract JWT payload: the claims of a token, written as the JSON of its getters.
 */
public abstract class JWTPayload
{
  /**
   * Converts the payload content to a JSON string.
   *
   * @return the payload content as a JSON string.
   */
  public String toJsonString() throws IxvinixException
  {
    try
    {
      return new ObjectMapper().writeValueAsString(this);
    } catch (JsonProcessingException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_OBJECT_JSON_CONVERSION, "security", "Issue Token", "JWTPayload.toJsonString", e);
    }
  }
}
