/*
 * Checks Token, which reads the auth server url and token endpoint from system properties, fetches
 * a JWT for the OS user and system, and returns that JWT from later getToken calls until
 * getToken(true) forces a new request. Each test sets the properties itself. clearProperties
 * removes them and restores the default time zone afterwards, so no test sees another's setup.
 */
package de.ixvinix.security.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.jwt.DsJWTPayload;
import de.ixvinix.security.jwt.JWTHeader;
import de.ixvinix.security.os.OSInfo;
import de.ixvinix.standin.IxviNixServerStandIn;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TokenTest
{
  private static final String URL = "de.ixvinix.authserver.url";
  private static final String ENDPOINT = "de.ixvinix.authserver.tokenendpoint";

  /**
   * Captured once when the class loads, before any test changes the default.
   */
  private static final TimeZone ZONE = TimeZone.getDefault();

  @AfterEach
  void clearProperties()
  {
    TimeZone.setDefault(ZONE);
    System.clearProperty(URL);
    System.clearProperty(ENDPOINT);
  }

  private static IxvinixErrorID error(final Executable call)
  {
    return assertThrows(IxvinixException.class, call).getIxvinixError().getIxvinixErrorID();
  }

  @Test
  void tokenIsIssuedForThisUserAndCachedUntilForced() throws Exception
  {
    // a zone east of UTC: the cached token stays valid
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
    final IxviNixServerStandIn server = new IxviNixServerStandIn(0, null);
    // Together with the endpoint property this addresses the server's /auth/token.
    System.setProperty(URL, "http://localhost:" + server.getPort() + "/auth");
    System.setProperty(ENDPOINT, "token");
    final Token token = new Token();
    final String jwt = token.getToken();
    final DsJWTPayload payload = JWTHeader.parseToken(jwt, DsJWTPayload.class);
    // The subject is the domainuser the request sent: user name and system joined by '@'.
    assertEquals(new OSInfo().getUserName() + "@" + new OSInfo().getSystem(), payload.getSub());
    assertTrue(payload.getExp() > Instant.now().getEpochSecond());

    server.stop();
    assertEquals(jwt, token.getToken()); // cached: no request
    // Forcing skips the cache and so reaches the stopped server.
    assertEquals(IxvinixErrorID.ERR_REST_CONNECTION_ERROR, error(() -> token.getToken(true)));
  }

  @Test
  void missingPropertiesFailWithTheirErrorIds()
  {
    assertEquals(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_URL, error(Token::new));
    // Setting only the url moves the failure on to the missing endpoint, so the url is checked
    // first.
    System.setProperty(URL, "http://localhost:1/auth");
    assertEquals(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_ENDPOINT, error(Token::new));
  }
}
