package de.ixvinix.security.client;

/**
 * Supplies the Bearer token for outgoing calls to the IxviNix server; a Spring application may
 * provide one as a bean to {@link WebClientDiscovery}.
 */
public interface BearerTokenProvider
{
  /**
   * @return the Bearer token (a JWT), or null to send none.
   */
  String getBearerToken();
}
