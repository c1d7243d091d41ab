/*
 * Checks that WebSocketNotificationClient keeps its STOMP subscriptions across lost connections:
 * after a transport error, a SHUTDOWN on the server status topic, or a server restart on the same
 * port, it reconnects and subscribes both the status topic and /topic/jobs again. The server
 * publishes only to destinations subscribed at that moment, and a SUBSCRIBE reaches it
 * asynchronously. The tests therefore poll with await and assertReceived instead of asserting at
 * once.
 */
package de.ixvinix.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvinix.notification.NotificationTopic;
import de.ixvinix.notification.ServerStatus;
import de.ixvinix.security.client.WebClient;
import de.ixvinix.standin.IxviNixServerStandIn;

import java.lang.reflect.Type;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.messaging.simp.stomp.ConnectionLostException;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;

class WebSocketNotificationClientTest
{
  private static final String JOBS = "/topic/jobs";
  /**
   * The topic that subscribeToServerStatus subscribes and on which the server's stop announces
   * SHUTDOWN.
   */
  private static final String STATUS = NotificationTopic.SERVER_STATUS.getTopicName();

  private static void await(final BooleanSupplier condition) throws InterruptedException
  {
    // Up to 150 checks 100 ms apart, about 15 s; the final assertTrue then fails if the condition
    // is still false.
    for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
    {
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Publishes until the message arrives, since a SUBSCRIBE reaches the server asynchronously. */
  private static void assertReceived(final IxviNixServerStandIn server, final BlockingQueue<Object> received, final String body) throws InterruptedException
  {
    Object message = null;
    // A publish that arrives before the server holds the SUBSCRIBE reaches no one, so it is
    // repeated up to 50 times, each followed by a 100 ms wait on the queue.
    for (int i = 0; i < 50 && message == null; i++)
    {
      server.publish(JOBS, body);
      message = received.poll(100, TimeUnit.MILLISECONDS);
    }
    assertEquals(body, message);
  }

  /** A handler that queues each payload it receives. */
  private static StompFrameHandler queueing(final BlockingQueue<Object> received)
  {
    return new StompFrameHandler()
    {
      @Override
      public Type getPayloadType(final StompHeaders headers)
      {
        // Spring's STOMP session converts a body to the type returned here, so job messages arrive
        // as Strings.
        return String.class;
      }

      @Override
      public void handleFrame(final StompHeaders headers, final Object payload)
      {
        // add on an unbounded LinkedBlockingQueue does not block the thread delivering frames.
        received.add(payload);
      }
    };
  }

  @Test
  void aTransportErrorAndAShutdownReachTheStatusSubscriber() throws Exception
  {
    final IxviNixServerStandIn server = new IxviNixServerStandIn(0, "5.1.3");
    final WebSocketNotificationClient client = new WebSocketNotificationClient(
        new WebClient("http://localhost:" + server.getPort() + "/rest", "application/json", "application/json", "test", null));
    try
    {
      client.subscribeToServerStatus();
      // subscribe gives true for a destination not yet subscribed.
      assertTrue(client.subscribe(JOBS, queueing(new LinkedBlockingQueue<>())));
      // the transport thread reports a lost connection while both destinations are subscribed
      client.new NotificationSessionHandler().handleTransportError(null, new ConnectionLostException("lost"));
      // The client counts itself disconnected at once, before any reconnect.
      assertFalse(client.isConnected());
      await(() -> client.isConnected() && client.isSubscribed(STATUS) && client.isSubscribed(JOBS));

      // a subscriber's own status handler is told of the server's SHUTDOWN
      final BlockingQueue<Object> status = new LinkedBlockingQueue<>();
      // STATUS is already subscribed through subscribeToServerStatus, so subscribe gives false;
      // the handler is still registered, as the SHUTDOWN below reaches it.
      assertFalse(client.subscribe(STATUS, queueing(status)));
      server.publish(STATUS, ServerStatus.SHUTDOWN.name());
      // The handler receives the ServerStatus constant rather than the raw text, although it asked
      // for String.
      assertEquals(ServerStatus.SHUTDOWN, status.poll(5, TimeUnit.SECONDS));
    } finally
    {
      client.disconnect();
      server.stop();
    }
  }

  @Test
  void subscriptionsSurviveAServerShutdownAndRestart() throws Exception
  {
    IxviNixServerStandIn server = new IxviNixServerStandIn(0, "5.1.3");
    final int port = server.getPort();
    final WebSocketNotificationClient client = new WebSocketNotificationClient(
        new WebClient("http://localhost:" + port + "/rest", "application/json", "application/json", "test", null));
    final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    try
    {
      client.subscribeToServerStatus();
      assertTrue(client.subscribe(JOBS, queueing(received)));
      assertTrue(client.isSubscribed(STATUS));
      // Shows the jobs subscription works before the session is disturbed.
      assertReceived(server, received, "job 1 done");

      // the SHUTDOWN frame alone drops the session, before any connection loss; the client reconnects
      server.publish(STATUS, "SHUTDOWN");
      // Waiting for the drop first keeps the next await from passing on the old, still open
      // session.
      await(() -> !client.isConnected());
      await(() -> client.isConnected() && client.isSubscribed(STATUS) && client.isSubscribed(JOBS));

      // a stopping server announces SHUTDOWN and closes; a server back on the port gets both subscriptions again
      server.stop();
      // stop publishes SHUTDOWN and then closes every connection, so both the session and the
      // status subscription are gone.
      await(() -> !client.isConnected() && !client.isSubscribed(STATUS));
      // Same port with address reuse, so the client's unchanged url leads to the new server.
      server = new IxviNixServerStandIn(port, "5.1.3");
      await(() -> client.isConnected() && client.isSubscribed(STATUS) && client.isSubscribed(JOBS));
      // The job message reaches the original queue through the restored subscription.
      assertReceived(server, received, "job 2 done");

      client.disconnect();
      // disconnect clears both the connection and the subscriptions it held.
      assertFalse(client.isConnected());
      assertFalse(client.isSubscribed(JOBS));
    } finally
    {
      client.disconnect();
      server.stop();
    }
  }
}
