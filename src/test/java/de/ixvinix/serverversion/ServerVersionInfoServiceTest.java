/*
 * Checks that ServerVersionInfoService derives feature support from the version a server reports
 * through a WebClient, and keeps that version per REST url until it is invalidated. Servers of
 * different versions are started one after another on the same port, so a cached answer can be
 * told from a fresh one; the same service and client live through all of them.
 */
package de.ixvinix.serverversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvinix.security.client.WebClient;
import de.ixvinix.standin.IxviNixServerStandIn;
import de.ixvinix.util.VersionObject;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ServerVersionInfoServiceTest
{
  private static void assertSupported(final ServerVersionInfoService service, final WebClient client, final Set<Feature> expected)
  {
    // Every Feature is checked, with its name as the failure message.
    for (final Feature f : Feature.values())
    {
      assertEquals(expected.contains(f), service.supports(f, client), f.name());
    }
  }

  /** One port; the stand-in is replaced by one of another version while the service keeps its cache. */
  @Test
  void featuresFollowTheServerVersionAndTheCache() throws Exception
  {
    final ServerVersionInfoService service = new ServerVersionInfoService();
    IxviNixServerStandIn server = new IxviNixServerStandIn(0, "5.1.3");
    final int port = server.getPort();
    final String url = "http://localhost:" + port + "/rest";
    final WebClient client = new WebClient(url, "application/json", "application/json", "test", null);
    assertEquals(0, service.readVersion(client).compareTo(new VersionObject("5.1.3")));
    // At 5.1.3 every feature except USAGE_SEARCH is supported.
    assertSupported(service, client, EnumSet.complementOf(EnumSet.of(Feature.USAGE_SEARCH)));

    server.stop();
    // The server enables address reuse, so the freed port can be bound again at once.
    server = new IxviNixServerStandIn(port, "4.1.3");
    try
    {
      assertTrue(service.supports(Feature.READ_ANCESTORS, client)); // cached 5.1.3
      // An url other than the client's leaves the client's cache entry in place.
      service.invalidateCacheForRestUrls(List.of(url + "/other"));
      assertTrue(service.supports(Feature.READ_ANCESTORS, client));
      service.invalidateCacheForRestUrls(List.of(url));
      // After invalidation 4.1.3 is read, which supports only PROJECTS.
      assertSupported(service, client, EnumSet.of(Feature.PROJECTS));
    } finally
    {
      server.stop();
    }

    // a server without version support answers error -1: no version, no feature
    server = new IxviNixServerStandIn(port, null);
    try
    {
      assertTrue(service.supports(Feature.PROJECTS, client)); // cached 4.1.3
      // Invalidating by client drops the cached 4.1.3, as the url list did before.
      service.invalidateCache(client);
      assertSupported(service, client, EnumSet.noneOf(Feature.class));
      assertNull(service.readVersion(client));
    } finally
    {
      server.stop();
    }
    // With no server on the port the answer is false.
    assertFalse(service.supports(Feature.PROJECTS, client)); // unreachable
    // A null client gives false rather than failing.
    assertFalse(service.supports(Feature.PROJECTS, null));
  }
}
