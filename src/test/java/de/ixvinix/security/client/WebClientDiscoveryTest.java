/*
 * Checks that WebClientDiscovery picks the first url of a list whose server answers, reuses that
 * choice until CHECK_INTERVAL_MS has passed, and sends a bearer taken either from the caller or
 * from a BearerTokenProvider bean. The servers are IxviNixServerStandIn instances on free local
 * ports, which answer 401 to any bearer they did not issue themselves. One test builds the service
 * with new; the other builds it through a Spring context so that the provider is injected.
 */
package de.ixvinix.security.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galvevel.ixvinix.pureapi.ServerVersionInfoRequestPayload;
import de.galvevel.ixvinix.serverinterface.ServerRequest;
import de.ixvinix.standin.IxviNixServerStandIn;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class WebClientDiscoveryTest
{
  /** A local url on which nothing listens. */
  static String deadUrl() throws Exception
  {
    // Port 0 makes the system pick a free port, and closing the socket at the end of the try frees
    // it again, so the url names a port with no listener.
    try (ServerSocket s = new ServerSocket(0))
    {
      return "http://localhost:" + s.getLocalPort() + "/rest";
    }
  }

  /**
   * The provider lambda registered in discovery() reads this field each time it is asked, so
   * assigning it changes the bearer the provider hands out from then on.
   */
  private static String bearer;

  /** The discovery service as a Spring application wires it, with a BearerTokenProvider. */
  private static WebClientDiscovery discovery()
  {
    final AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
    // addFirst puts this source ahead of the environment's other sources, so its timeout of 5000
    // wins over any other setting of the same key.
    ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of("ixvinix.rest.timeout", "5000")));
    ctx.registerBean(WebClientFactory.class);
    ctx.registerBean(WebClientDiscovery.class);
    // The outer lambda is the bean supplier; the inner lambda is the BearerTokenProvider itself.
    ctx.registerBean(BearerTokenProvider.class, () -> () -> bearer);
    // refresh creates and wires the registered beans, and getBean is only allowed after it.
    ctx.refresh();
    return ctx.getBean(WebClientDiscovery.class);
  }

  @Test
  void firstLiveUrlIsChosenCachedAndProbedAgainAfterTheInterval() throws Exception
  {
    final IxviNixServerStandIn server = new IxviNixServerStandIn(0, "5.1.3");
    final String live = "http://localhost:" + server.getPort() + "/rest";
    // The dead url comes first, so the live one is chosen only after the first probe fails.
    final List<String> urls = List.of(deadUrl(), live);
    // Built with new rather than through Spring, so no BearerTokenProvider is injected.
    final WebClientDiscovery discovery = new WebClientDiscovery();
    final WebClient client = discovery.getFirstWorkingRestUrl(urls, "test");
    // The chosen client's toString gives its url.
    assertEquals(live, client.toString());
    assertTrue(discovery.isFirstWorkingRestUrlAvailable(urls, "test"));

    server.stop();
    // within the interval the cached client's url comes back unprobed; the availability check probes it
    assertEquals(live, discovery.getFirstWorkingRestUrl(urls, "test").toString());
    assertFalse(discovery.isFirstWorkingRestUrlAvailable(urls, "test"));
    final var lastCheck = WebClientDiscovery.class.getDeclaredField("lastCheck");
    lastCheck.setAccessible(true);
    // Moving lastCheck back by one more than the interval makes the cached choice stale: now minus
    // lastCheck is then at least CHECK_INTERVAL_MS + 1 ms, so the next call probes again and, with
    // no server answering, returns null.
    lastCheck.setLong(discovery, System.currentTimeMillis() - WebClientDiscovery.CHECK_INTERVAL_MS - 1);
    assertNull(discovery.getFirstWorkingRestUrl(urls, "test"));
  }

  @Test
  void bearerComesFromTheCallerOrTheProvider() throws Exception
  {
    final IxviNixServerStandIn server = new IxviNixServerStandIn(0, "5.1.3");
    try
    {
      final String base = "http://localhost:" + server.getPort();
      final WebClient tokenClient = new WebClient(base + "/auth/token", "application/x-www-form-urlencoded", "application/json", "test", null);
      // %40 is the form-encoded '@'; the server decodes domainuser to alice@host and issues a
      // token only when '@' follows at least one character.
      assertTrue(tokenClient.run("grant_type=domainuser&domainuser=alice%40host"));
      // The server's JSON answer holds the JWT under access_token.
      final String token = (String) new ObjectMapper().readValue(tokenClient.getHttpResponse(), Map.class).get("access_token");

      // the stand-in refuses a bearer that is not its own token; each step takes a fresh service
      bearer = "no token";
      // The three-argument call takes its bearer from the provider, here "no token", so the only
      // url answers 401 and no client is found.
      assertNull(discovery().getFirstWorkingRestUrl(List.of(base + "/rest"), "test"));
      // A bearer passed by the caller is used instead of the provider's, so the issued token
      // succeeds while the provider still gives "no token".
      assertNotNull(discovery().getFirstWorkingRestUrl(List.of(base + "/rest"), "application/json", "application/json", "test", token));
      bearer = token;
      assertTrue(discovery().isFirstWorkingRestUrlAvailable(List.of(base + "/rest"), "test"));
      // The caller's "forged" also wins over the provider's valid token.
      assertNull(discovery().getFirstWorkingRestUrl(List.of(base + "/rest"), "test", "forged"));

      // callers of one service keep their own bearer: a later caller's token does not reach an earlier caller's client
      final WebClientDiscovery shared = discovery();
      final WebClient aliceClient = shared.getFirstWorkingRestUrl(List.of(base + "/rest"), "test", token);
      // Within the interval the cached url comes back without a probe, so this returns a client
      // despite the forged bearer.
      assertNotNull(shared.getFirstWorkingRestUrl(List.of(base + "/rest"), "test", "forged"));
      // The first client still authenticates, so the second call did not replace its bearer.
      assertTrue(aliceClient.run(new ServerRequest(new ServerVersionInfoRequestPayload()), 5000));
      // an url that answers, but not with 2xx, is not cached for the next call
      assertNull(shared.getFirstWorkingRestUrl(List.of(base + "/none"), "test", token));
      assertNull(shared.getFirstWorkingRestUrl(List.of(base + "/none"), "test", token));
    } finally
    {
      server.stop();
    }
  }
}
