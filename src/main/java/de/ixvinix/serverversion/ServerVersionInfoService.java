package de.ixvinix.serverversion;

import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.client.WebClient;
import de.ixvinix.util.VersionObject;
import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.ServerResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Service;

/**
 * This is a simple helper service to determine what features are supported by which version of the IxviNix server so clients
 * can adjust their behaviour accordingly.
 */
@Service
public class ServerVersionInfoService {

  private static final Logger LOGGER = Logger.getLogger(ServerVersionInfoService.class.getName());

  /**
   * Keys depend on WebClient's equals and hashCode. Only successful lookups are stored.
   */
  private final Map<WebClient, VersionObject> versionMap = new HashMap<>();

  /**
   * Invalidates the cache for the given web client. This should be called whenever a web client is used to connect to a new server or a configuration setting of a server was changed.
   * @param webClient the web client to invalidate the cache for
   */
  public void invalidateCache(WebClient webClient) {
    if (webClient != null) {
      versionMap.remove(webClient);
    }
  }

  /**
   * Invalidates the cache for the given rest urls. This should be called whenever a rest url is invalidated.
   * @param restUrls a list of rest urls to invalidate the cache for
   */
  public void invalidateCacheForRestUrls(List<String> restUrls) {
    if (restUrls == null || restUrls.isEmpty()) {
      return;
    }
    // A client is dropped only when its toString() exactly equals one of the given urls.
    versionMap.keySet().removeIf(client -> restUrls.contains(client.toString()));
  }


  /**
   * Returns true if the feature is supported by the server, false otherwise.
   * @param feature the feature to check for
   * @param webClient the {@link WebClient} connected to the server
   * @return true if the feature is supported by the server, false otherwise
   */
  public boolean supports(Feature feature, WebClient webClient) {
    if (webClient == null) {
      return false;
    }

    VersionObject version = versionMap.get(webClient);
    if (version == null) {
      version = readVersion(webClient);
      // A null result is not cached, so an unreachable server is queried again on every supports()
      // call.
      if (version != null) {
        versionMap.put(webClient, version);
      }
    }

    //if the version could not be determined, the feature is not supported
    if (version == null) {
      return false;
    }

    //check if the feature is supported
    return switch (feature) {
      // Thresholds are inclusive: a server at exactly the listed version supports the feature.
      case BATCH_VALIDATION -> version.isHigherOrEqualsThan(new VersionObject("5"));
      case PROJECTS -> version.isHigherOrEqualsThan(new VersionObject("4.1.3"));
      case DEPLOY_REPOSITORIES_AS_ARRAY -> version.isHigherOrEqualsThan(new VersionObject("5"));
      case WEBSOCKETS -> version.isHigherOrEqualsThan(new VersionObject("5"));
      case DISPLAY_ON_NULL_IN_ACTION_ATTRIBUTE -> version.isHigherOrEqualsThan(new VersionObject("5.1.2"));
      case READ_ANCESTORS -> version.isHigherOrEqualsThan(new VersionObject("5.1.3"));
      case USAGE_SEARCH -> version.isHigherOrEqualsThan(new VersionObject("5.1.4"));
    };
  }


  /**
   * Reads the version from the server connected to the given web client.
   * @param webClient the {@link WebClient} connected to the server
   * @return the server version, or null if it could not be determined
   */
  public VersionObject readVersion(WebClient webClient) {
    //make sure the cache is invalid before checking the version
    invalidateCache(webClient);
    // This drops any cached entry but does not store the result; only supports() repopulates the
    // cache.
    try {
      // Produces a body of the form {"command":"<server version command>"}.
      String req = "{\"command\":\"" + ServerCommand.SERVER_VERSION.getCommand() + "\"}";
      String res = webClient.executeForHttpResponse(req);
      ServerResponse response = ServerResponse.fromJson(res);

      //if no version is supported, the server will throw a ServerError with error code -1
      if (response.hasErrorOnServerOccurred() && response.getError().getErrorCode() == -1) {
        LOGGER.fine("Could not determine version of ixvinix server.");
        return null;
      }
      return new VersionObject(response.getPayload(String.class));
    } catch (IxvinixException e) {
      LOGGER.warning("Error reading version from server: " + e.getIxvinixError().getIxvinixErrorID().getErrorMessage());
    } catch (Exception e) {
      LOGGER.warning("Error reading version from server: " + e.getMessage());
    }
    // Every failure ends in null, which supports() turns into "not supported".
    return null;
  }

}
