package de.ixvinix.security.jwt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The claims of a token of the IxviNix auth server: the subject ({@literal <user>@<system>}) and the
 * expiry time. Other claims of a token are ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DsJWTPayload extends JWTPayload
{
  private String sub;

  /** Expiry time in epoch seconds (UTC). */
  private long exp;

  public String getSub()
  {
    return sub;
  }

  public void setSub(final String sub)
  {
    this.sub = sub;
  }

  public long getExp()
  {
    return exp;
  }

  public void setExp(final long exp)
  {
    this.exp = exp;
  }
}
