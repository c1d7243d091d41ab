/*
 * STAND-IN of the IxviNix server and its auth server (not the real servers): a small program for
 * tests and trials of the client side on this machine. It listens on 127.0.0.1 only, on the port
 * given at start, and serves:
 *   POST /rest        a ServerRequest (JSON). Command "serverVersion" is answered with a ServerResponse
 *                     whose payload is the version given at start; started without a version it
 *                     answers ServerError -1 (an old server). Other requests get an error answer.
 *   POST /auth/token  the form body grant_type=domainuser&domainuser=<user@system> is answered with
 *                     {"access_token": <JWT>}, an HS256 token (the project's own JWT classes, a secret
 *                     made at start) for that user, valid one hour. A JSON body (the connectivity
 *                     probe) is answered with {}.
 *   GET  /ws          STOMP 1.2 over WebSocket: CONNECT, SUBSCRIBE, UNSUBSCRIBE, DISCONNECT. Messages
 *                     come from publish(); stop() first sends SHUTDOWN to /topic/server-status.
 * A request carrying "Authorization: Bearer" is refused (401) unless the token is one of its own
 * and not expired.
 * Start: java -cp "target/ixvinix-client-1.0.0.jar:target/test-classes:target/lib/*" \
 *          de.ixvinix.standin.IxviNixServerStandIn <port> [version]      (Ctrl-C stops it)
 */
package de.ixvinix.standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.ServerRequest;
import de.galvevel.ixvinix.serverinterface.ServerResponse;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.notification.NotificationTopic;
import de.ixvinix.notification.ServerStatus;
import de.ixvinix.security.jwt.DsJWTPayload;
import de.ixvinix.security.jwt.JWTHeader;
import de.ixvinix.security.jwt.JWTHs256Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class IxviNixServerStandIn
{
  private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

  private final ServerSocket serverSocket;
  private final String version;
  private final String secret = new BigInteger(256, new SecureRandom()).toString(36);
  private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
  /** STOMP subscriptions: WebSocket output of a session → subscription id → destination. */
  private final Map<OutputStream, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
  private final AtomicLong messageId = new AtomicLong();
  private final Thread acceptor;

  /**
   * Starts serving at once.
   *
   * @param port the port on 127.0.0.1; 0 takes a free one (see {@link #getPort()}).
   * @param version the version the server reports, or null for a server without version support.
   */
  public IxviNixServerStandIn(final int port, final String version) throws IOException
  {
    this.version = version;
    serverSocket = new ServerSocket();
    serverSocket.setReuseAddress(true);
    serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    acceptor = new Thread(() -> {
      while (!serverSocket.isClosed())
      {
        try
        {
          final Socket socket = serverSocket.accept();
          sockets.add(socket);
          final Thread t = new Thread(() -> serve(socket), "stand-in connection");
          t.setDaemon(true);
          t.start();
        } catch (IOException e)
        {
          // closed by stop()
        }
      }
    }, "stand-in acceptor");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  /** Sends a STOMP MESSAGE with the body to every subscriber of the destination. */
  public void publish(final String destination, final String body)
  {
    subscriptions.forEach((out, subs) -> subs.forEach((id, dest) -> {
      if (dest.equals(destination))
      {
        sendStomp(out, "MESSAGE", body, "destination", dest, "subscription", id, "message-id", String.valueOf(messageId.incrementAndGet()),
            "content-type", "text/plain;charset=UTF-8");
      }
    }));
  }

  /**
   * Announces SHUTDOWN on the server-status topic, closes the port and ends every connection: a
   * WebSocket close frame, then the end of output; each connection's thread closes it at the peer's end.
   */
  public void stop() throws IOException, InterruptedException
  {
    publish(NotificationTopic.SERVER_STATUS.getTopicName(), ServerStatus.SHUTDOWN.name());
    serverSocket.close();
    acceptor.join(); // the port is free once its accept has ended
    subscriptions.keySet().forEach(out -> quietly(() -> writeFrame(out, 8, new byte[] {0x03, (byte) 0xe9}))); // going away
    sockets.forEach(s -> quietly(s::shutdownOutput));
  }

  private interface IOAction
  {
    void run() throws IOException;
  }

  /** Runs the action on a connection that may be closed already. */
  private static void quietly(final IOAction action)
  {
    try
    {
      action.run();
    } catch (IOException e)
    {
      // closed: its reader ends it
    }
  }

  private void serve(final Socket socket)
  {
    try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream())
    {
      final String[] requestLine = readLine(in).split(" ");
      final Map<String, String> headers = new HashMap<>();
      for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
      {
        final int colon = line.indexOf(':');
        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
      }
      final String auth = headers.get("authorization");
      if (auth != null && !validBearer(auth))
      {
        respond(out, 401, "{\"error\":\"invalid bearer token\"}");
      }
      else if ("GET".equals(requestLine[0]) && "/ws".equals(requestLine[1]) && "websocket".equalsIgnoreCase(headers.get("upgrade")))
      {
        webSocket(in, out, headers);
      }
      else if ("POST".equals(requestLine[0]))
      {
        final String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
        switch (requestLine[1])
        {
          case "/rest" -> rest(out, body);
          case "/auth/token" -> token(out, body);
          default -> respond(out, 404, "{}");
        }
      }
      else
      {
        respond(out, 404, "{}");
      }
    } catch (Exception e)
    {
      // closed or broken connection
    } finally
    {
      sockets.remove(socket);
    }
  }

  private boolean validBearer(final String authorization)
  {
    try
    {
      return authorization.startsWith("Bearer ")
          && JWTHeader.parseAndValidateToken(authorization.substring(7), null, secret, DsJWTPayload.class) != null;
    } catch (IxvinixException e)
    {
      return false;
    }
  }

  private void rest(final OutputStream out, final String body) throws IOException
  {
    final ServerRequest request;
    try
    {
      request = ServerRequest.fromJson(body);
    } catch (IOException e)
    {
      respond(out, 400, "{\"error\":\"not a ServerRequest\"}");
      return;
    }
    final ServerResponse response;
    if (!ServerCommand.SERVER_VERSION.getCommand().equals(request.getCommand()))
    {
      response = ServerResponse.errorResponse(request.getRequestId(), 1, "stand-in", "unknown command: " + request.getCommand(), null);
    }
    else if (version == null)
    {
      response = ServerResponse.errorResponse(request.getRequestId(), -1, "stand-in", "server version not supported", null);
    }
    else
    {
      response = new ServerResponse(request.getRequestId(), version);
    }
    respond(out, 200, response.toJson());
  }

  private void token(final OutputStream out, final String body) throws IOException, IxvinixException
  {
    final ObjectMapper om = new ObjectMapper();
    if (body.startsWith("{"))
    {
      om.readTree(body);
      respond(out, 200, "{}");
      return;
    }
    final Map<String, String> form = new HashMap<>();
    for (final String pair : body.split("&"))
    {
      final String[] kv = pair.split("=", 2);
      form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
    }
    final String user = form.getOrDefault("domainuser", "");
    if (!"domainuser".equals(form.get("grant_type")) || user.indexOf('@') < 1)
    {
      respond(out, 400, "{\"error\":\"invalid_request\"}");
      return;
    }
    final DsJWTPayload payload = new DsJWTPayload();
    payload.setSub(user);
    payload.setExp(Instant.now().getEpochSecond() + 3600);
    respond(out, 200, om.writeValueAsString(Map.of("access_token", new JWTHs256Header().toJWT(payload, secret))));
  }

  private static void respond(final OutputStream out, final int status, final String json) throws IOException
  {
    final byte[] body = json.getBytes(StandardCharsets.UTF_8);
    out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: " + body.length
        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    out.write(body);
    out.flush();
  }

  private static String readLine(final InputStream in) throws IOException
  {
    final ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b = in.read(); b != '\n'; b = in.read())
    {
      if (b < 0)
      {
        throw new IOException("connection closed");
      }
      line.write(b);
    }
    return line.toString(StandardCharsets.UTF_8).replaceAll("\r$", "");
  }

  private void webSocket(final InputStream in, final OutputStream out, final Map<String, String> headers) throws Exception
  {
    final String accept = Base64.getEncoder().encodeToString(
        MessageDigest.getInstance("SHA-1").digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
    final String offered = headers.getOrDefault("sec-websocket-protocol", "");
    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
        + (offered.contains("v12.stomp") ? "\r\nSec-WebSocket-Protocol: v12.stomp" : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    out.flush();
    final Map<String, String> subs = new ConcurrentHashMap<>();
    subscriptions.put(out, subs);
    try
    {
      final ByteArrayOutputStream message = new ByteArrayOutputStream();
      while (true)
      {
        final int b0 = in.read();
        final int b1 = in.read();
        if (b0 < 0 || b1 < 0)
        {
          return; // closed
        }
        long len = b1 & 0x7f;
        if (len >= 126)
        {
          final byte[] ext = in.readNBytes(len == 126 ? 2 : 8);
          len = 0;
          for (final byte x : ext)
          {
            len = len << 8 | (x & 0xff);
          }
        }
        final byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
        final byte[] data = in.readNBytes((int) len);
        for (int i = 0; i < data.length; i++)
        {
          data[i] ^= mask[i % 4];
        }
        if ((b0 & 0x0f) == 8)
        {
          writeFrame(out, 8, new byte[] {0x03, (byte) 0xe8}); // answers the peer's close
          return;
        }
        if ((b0 & 0x0f) >= 9)
        {
          continue; // ping, pong: Spring's STOMP client sends none without heart-beats, which this server turns off
        }
        message.writeBytes(data);
        if ((b0 & 0x80) != 0)
        {
          for (final String frame : message.toString(StandardCharsets.UTF_8).split("\0"))
          {
            if (!stomp(out, subs, frame.replaceAll("^[\r\n]+", "")))
            {
              writeFrame(out, 8, new byte[] {0x03, (byte) 0xe8}); // normal close
              return;
            }
          }
          message.reset();
        }
      }
    } finally
    {
      subscriptions.remove(out);
    }
  }

  /** Handles one STOMP frame; false after DISCONNECT. */
  private boolean stomp(final OutputStream out, final Map<String, String> subs, final String frame)
  {
    if (frame.isEmpty())
    {
      return true; // heart-beat
    }
    final String[] lines = frame.split("\r?\n");
    final Map<String, String> h = new HashMap<>();
    for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++)
    {
      final int colon = lines[i].indexOf(':');
      h.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1));
    }
    switch (lines[0])
    {
      case "CONNECT", "STOMP" -> sendStomp(out, "CONNECTED", "", "version", "1.2", "heart-beat", "0,0");
      case "SUBSCRIBE" -> subs.put(h.get("id"), h.get("destination"));
      case "UNSUBSCRIBE" -> subs.remove(h.get("id"));
      case "DISCONNECT" -> {
        if (h.containsKey("receipt"))
        {
          sendStomp(out, "RECEIPT", "", "receipt-id", h.get("receipt"));
        }
        return false;
      }
      default -> sendStomp(out, "ERROR", "", "message", "unsupported frame " + lines[0]);
    }
    return true;
  }

  private static void sendStomp(final OutputStream out, final String command, final String body, final String... headers)
  {
    final StringBuilder frame = new StringBuilder(command).append('\n');
    for (int i = 0; i < headers.length; i += 2)
    {
      frame.append(headers[i]).append(':').append(headers[i + 1]).append('\n');
    }
    final byte[] b = body.getBytes(StandardCharsets.UTF_8);
    frame.append("content-length:").append(b.length).append("\n\n").append(body).append('\0');
    quietly(() -> writeFrame(out, 1, frame.toString().getBytes(StandardCharsets.UTF_8)));
  }

  /** Writes one unmasked, final WebSocket frame. */
  private static void writeFrame(final OutputStream out, final int opcode, final byte[] data) throws IOException
  {
    synchronized (out)
    {
      out.write(0x80 | opcode);
      if (data.length < 126)
      {
        out.write(data.length);
      }
      else
      {
        out.write(126);
        out.write(data.length >> 8);
        out.write(data.length & 0xff);
      }
      out.write(data);
      out.flush();
    }
  }

  public static void main(final String[] args) throws Exception
  {
    final IxviNixServerStandIn server = new IxviNixServerStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try
      {
        server.stop();
      } catch (IOException | InterruptedException e)
      {
        // exiting anyway
      }
    }));
    System.out.println("IxviNix server stand-in on http://127.0.0.1:" + server.getPort() + " (POST /rest, POST /auth/token, STOMP /ws), version "
        + (server.version == null ? "none (answers error -1)" : server.version));
    Thread.currentThread().join();
  }
}
