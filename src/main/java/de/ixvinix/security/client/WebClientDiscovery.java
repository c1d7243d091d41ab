package de.ixvinix.security.client;

import de.ixvinix.errorhandling.IxvinixException;
import de.galvevel.ixvinix.pureapi.ServerVersionInfoRequestPayload;
import de.galvevel.ixvinix.serverinterface.ServerRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Evaluates a list of potential remote Ds* urls and returns the first
 * that can successfully be connected to.
 */
@Service
public class WebClientDiscovery
{
  private static final Logger LOGGER = Logger.getLogger(WebClientDiscovery.class.getName());

  public static final String CONTENT_TYPE = "application/json";

  public static final String ACCEPT = "application/json";

  /**
   * The interval is 2 * 60 * 1000 = 120000 ms. One timestamp covers every cached entry, so a probe
   * for any url list restarts the interval for all of them.
   */
  public static final int CHECK_INTERVAL_MS = 2 * 60 * 1000; // two minutes

  /**
   * Keyed by the first url of each list, so lists that start with the same url share one client.
   * The synchronized wrapper makes each single get and put atomic, since the singleton service is
   * shared between callers.
   */
  private final Map<String, WebClient> chosenWebclients = Collections.synchronizedMap(new HashMap<>());

  /**
   * Http-Timeout (see "ixvinix.rest.timeout").
   */
  @Value("${ixvinix.rest.timeout}")
  private int timeout;
  
  @Autowired
  private WebClientFactory webClientFactory;

  /** Optional provider of the Bearer token for outgoing calls. */
  @Autowired(required = false)
  private BearerTokenProvider bearerTokenProvider;

  /** Timestamp of the last url check. After check interval an url check is performed for all previously successful urls. */
  private long lastCheck = 0;

  /**
   * Resolve the Bearer token to use for outgoing upstream calls.
   * <p>
   * Precedence: the explicitly passed {@code bearerToken} first; otherwise the token of the
   * injected {@link BearerTokenProvider}, if present.
   *
   * @param bearerToken token explicitly passed by the caller; may be null.
   * @return the Bearer token to use; may be null.
   */
  private String resolveBearerToken(final String bearerToken)
  {
    // A token passed by the caller takes precedence over the provider.
    if(bearerToken != null)
    {
      return bearerToken;
    }
    // The provider bean is optional, so with neither token nor provider no bearer is sent.
    return bearerTokenProvider != null ? bearerTokenProvider.getBearerToken() : null;
  }

  /**
   * Gets the first working rest url to the server endpoint.
   * If no url has already been used connectivities are checked in the order of the defined urls.
   * After a successful check the result is stored for CHECK_INTERVAL_MS before the url will
   * be checked again.
   *
   * @param restUrls list of potential urls for the Ixvinix webserver
   * @param layer the security layer for the request.
   * @param bearerToken optional JWT Bearer token to present on each call; {@code null} to use the {@link BearerTokenProvider}, if any.
   *
   * @return {@link #getFirstWorkingRestUrl(List, String, String, String, String) a working WebClient or null if nothing was found}
   */
  public WebClient getFirstWorkingRestUrl(final List<String> restUrls, final String layer, final String bearerToken)
  {
    // The overload resolves the token again, which changes nothing because a non-null token is
    // returned unchanged.
    return getFirstWorkingRestUrl(restUrls, CONTENT_TYPE, ACCEPT, layer, resolveBearerToken(bearerToken));
  }

  /**
   * Gets the first working rest url to the server endpoint.
   * If no url has already been used connectivities are checked in the order of the defined urls.
   * After a successful check the result is stored for CHECK_INTERVAL_MS before the url will
   * be checked again.
   *
   * @param restUrls list of potential urls for the Ixvinix webserver
   * @param contentType the content type for the client, e.g. application/json
   * @param accept the accept type for the client, e.g. application/json
   * @param layer the security layer for the request.
   * @param bearerToken optional JWT Bearer token to present on each call; {@code null} to use the {@link BearerTokenProvider}, if any.
   *
   * @return a working WebClient or null if nothing was found
   */
  public WebClient getFirstWorkingRestUrl(final List<String> restUrls, final String contentType, final String accept, final String layer, final String bearerToken)
  {
    final String bearer = resolveBearerToken(bearerToken);
    // restUrls needs at least one entry, because get(0) throws IndexOutOfBoundsException on an
    // empty list. The first url stays the cache key even when a later url answered.
    final String originalRestUrl = restUrls.get(0);
    // A missing entry or an elapsed interval triggers a probe. Otherwise the cached client is
    // returned without any network call.
    WebClient webClient = this.chosenWebclients.get(originalRestUrl);

    // check entry
    if (webClient == null || System.currentTimeMillis() > (this.lastCheck + CHECK_INTERVAL_MS)) {
      final ServerVersionInfoRequestPayload serverVersionInfoRequestPayload = new ServerVersionInfoRequestPayload();
      final ServerRequest serverRequest = new ServerRequest(serverVersionInfoRequestPayload);
      // Stamped before probing, so a slow or failing probe still starts a new interval.
      this.lastCheck = System.currentTimeMillis();

      LOGGER.fine("Checking connectivity to " + originalRestUrl);

      boolean found = false;
      // The search always restarts at the first url, even when the cached client belonged to a
      // later one.
      int i = 0;

      // The cached client is tried first so that a still-reachable server keeps its existing
      // client.
      if(webClient != null)
      {
        // check a copy of the cached client that carries this caller's bearer token
        webClient = webClient.withBearer(bearer);
        try
        {
          found = webClient.run(serverRequest, this.timeout);
        } catch (IxvinixException e)
        {
          LOGGER.warning("Could not connect to " + webClient + ": " + e.getIxvinixError().getMessage());
        }
      }

      // explore urls if needed
      while (i < restUrls.size() && !found)
      {
        final String url = restUrls.get(i++);

        // This covers instances whose factory field was not injected.
        if(webClientFactory == null)
        {
          webClientFactory = new WebClientFactory();
        }
        // Every attempt builds a fresh client carrying the already resolved bearer.
        webClient = webClientFactory.createWebClient(url, contentType, accept, layer, bearer);

        try
        {
          found = webClient.run(serverRequest, this.timeout);
          if (found)
          {
            this.chosenWebclients.put(originalRestUrl, webClient);
          }
        } catch (IxvinixException e)
        {
          LOGGER.warning("Could not connect to " + url + ": " + e.getIxvinixError().getExceptionMessage());
        }
      }

      if (!found)
      {
        // Null tells callers that none of the urls answered; no client stays cached for them.
        this.chosenWebclients.remove(originalRestUrl);
        webClient = null;
      }
    }
    else
    {
      // cached client is still valid; this caller gets a copy with its own bearer token
      webClient = webClient.withBearer(bearer);
    }

    return webClient;
  }

  /**
   * Gets the first working rest url to the server endpoint.
   * If no url has already been used connectivities are checked in the order of the defined urls.
   * After a successful check the result is stored for CHECK_INTERVAL_MS before the url will
   * be checked again.
   *
   * @param restUrls list of potential urls for the Ixvinix webserver
   * @param layer the security layer for the request.
   *
   * @return {@link #getFirstWorkingRestUrl(List, String, String, String, String) a working WebClient or null if nothing was found}
   */
  public WebClient getFirstWorkingRestUrl(final List<String> restUrls, final String layer)
  {
    // A null token means the provider's token is used, if a provider is present.
    return getFirstWorkingRestUrl(restUrls, layer, null);
  }

  /**
   * Gets the first working rest url to the server endpoint and checks its availability.
   * <p>
   * The availability is performed again even when the {@link #getFirstWorkingRestUrl(List, String)}
   * has provided already a webclient connected to a remote server.
   *
   * @param restUrls list of potential urls for the Ixvinix webserver
   * @param layer the security layer for the request.
   *
   * @see #getFirstWorkingRestUrl(List, String)
   * @return {@code true} if an available instance was found; {@code false} otherwise.
   */
  public boolean isFirstWorkingRestUrlAvailable(final List<String> restUrls, final String layer)
  {
    // This may return a cached client that was not probed in this call, so availability is checked
    // again below.
    final WebClient webClient = getFirstWorkingRestUrl(restUrls, layer);
    if(webClient != null)
    {
      final ServerVersionInfoRequestPayload serverVersionInfoRequestPayload = new ServerVersionInfoRequestPayload();
      final ServerRequest serverRequest = new ServerRequest(serverVersionInfoRequestPayload);
      try
      {
        // This sends a second request even when discovery probed the server moments ago.
        return webClient.run(serverRequest, this.timeout);
      } catch (IxvinixException e)
      {
        LOGGER.warning("Could not connect to " + webClient + ": " + e.getIxvinixError().getMessage());
      }
    }

    return false;
  }

}
