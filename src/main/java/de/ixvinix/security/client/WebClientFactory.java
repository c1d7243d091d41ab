package de.ixvinix.security.client;

import org.springframework.stereotype.Component;

/**
 * Creates {@link WebClient} instances.
 */
@Component
public class WebClientFactory
{

  /**
   * Create a new {@link WebClient} for the given remote URL and request parameters.
   *
   * @param url         the remote base URL.
   * @param contentType the HTTP content type to send.
   * @param accept      the accepted response content type.
   * @param layer       the security layer.
   * @param bearer      an already-resolved Bearer token, or {@code null}.
   *
   * @return the configured, not-yet-run {@link WebClient}.
   */
  public WebClient createWebClient(final String url, final String contentType, final String accept, final String layer, final String bearer)
  {
    // A new client is built on every call. Reuse is handled by WebClientDiscovery's cache.
    return new WebClient(url, contentType, accept, layer, bearer);
  }

}
