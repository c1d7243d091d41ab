package de.ixvinix.security.client;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.galvevel.ixvinix.serverinterface.ServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * HTTP POST client of one IxviNix server (or auth server) url. The body of the last answer is kept
 * for {@link #getHttpResponse()}.
 */
public class WebClient
{
  private final String url;
  private final String contentType;
  private final String accept;
  /** The security layer, named as the error source. */
  private final String layer;
  private final String bearer;
  private String httpResponse;

  public WebClient(final String url, final String contentType, final String accept, final String layer, final String bearer)
  {
    this.url = url;
    this.contentType = contentType;
    this.accept = accept;
    this.layer = layer;
    this.bearer = bearer;
  }

  /**
   * @param bearer the token sent as {@code Authorization: Bearer}; null sends none.
   * @return a new client of the same url, content type, accept and layer that sends this bearer.
   */
  public WebClient withBearer(final String bearer)
  {
    return new WebClient(url, contentType, accept, layer, bearer);
  }

  /**
   * @return the body of the last answer, also of one that was not successful.
   */
  public String getHttpResponse()
  {
    return httpResponse;
  }

  /**
   * Posts the request as JSON.
   *
   * @param timeoutMs connect and read timeout in ms; 0 waits without limit.
   * @return true if the server answered with HTTP 2xx.
   * @throws IxvinixException if the server cannot be reached.
   */
  public boolean run(final ServerRequest request, final int timeoutMs) throws IxvinixException
  {
    try
    {
      return post(request.toJson(), timeoutMs) / 100 == 2;
    } catch (JsonProcessingException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_OBJECT_JSON_CONVERSION, layer, "Rest call", "WebClient.run", e);
    }
  }

  /**
   * Posts the body.
   *
   * @return true if the server answered with HTTP 2xx.
   * @throws IxvinixException if the server cannot be reached.
   */
  public boolean run(final String body) throws IxvinixException
  {
    return post(body, 0) / 100 == 2;
  }

  /**
   * Posts the body and returns the answer.
   *
   * @return the body of the HTTP 2xx answer.
   * @throws IxvinixException if the server cannot be reached ({@code ERR_REST_CONNECTION_ERROR}),
   *         answers 404 ({@code ERR_REST_OBJECT_NOT_FOUND}) or another non-2xx status
   *         ({@code ERR_REST_UNKNOWN_ERROR}).
   */
  public String executeForHttpResponse(final String body) throws IxvinixException
  {
    final int status = post(body, 0);
    if (status / 100 != 2)
    {
      throw new IxvinixException(status == HttpURLConnection.HTTP_NOT_FOUND ? IxvinixErrorID.ERR_REST_OBJECT_NOT_FOUND : IxvinixErrorID.ERR_REST_UNKNOWN_ERROR,
          layer, "Rest call", "WebClient.executeForHttpResponse: HTTP " + status + " from " + url);
    }
    return httpResponse;
  }

  private int post(final String body, final int timeoutMs) throws IxvinixException
  {
    try
    {
      final HttpURLConnection con = (HttpURLConnection) new URI(url).toURL().openConnection();
      con.setConnectTimeout(timeoutMs);
      con.setReadTimeout(timeoutMs);
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setRequestProperty("Content-Type", contentType);
      con.setRequestProperty("Accept", accept);
      if (bearer != null)
      {
        con.setRequestProperty("Authorization", "Bearer " + bearer);
      }
      try (OutputStream out = con.getOutputStream())
      {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      final int status = con.getResponseCode();
      try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream())
      {
        httpResponse = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      return status;
    } catch (IOException | URISyntaxException | IllegalArgumentException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_REST_CONNECTION_ERROR, layer, "Rest call", "WebClient.post " + url, e);
    }
  }

  /**
   * @return the WebSocket url of the server: ws (or wss for https) on the same host and port, path /ws.
   */
  public String getWebSocketUrl()
  {
    final URI uri = URI.create(url);
    return ("https".equalsIgnoreCase(uri.getScheme()) ? "wss" : "ws") + "://" + uri.getRawAuthority() + "/ws";
  }

  @Override
  public String toString()
  {
    return url;
  }
}
