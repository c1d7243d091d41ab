package de.ixvinix.websocket;

import de.ixvinix.notification.NotificationTopic;
import de.ixvinix.notification.ServerStatus;
import de.ixvinix.security.client.WebClient;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.messaging.converter.StringMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * Keeps one STOMP session to webSocketBaseUri and remembers each subscription with its handler so
 * it can be restored after a loss. One scheduler thread runs both the 30-second monitor and the
 * backoff reconnection, so those two never overlap.
 */
public class WebSocketNotificationClient {
    private static final Logger LOGGER = Logger.getLogger(WebSocketNotificationClient.class.getName());
    private final String webSocketBaseUri;
    private final boolean reconnectOnServerRestart = true; // Auto-reconnect enabled by default
    // Transport threads, the scheduler thread and callers share the session and these collections.
    private final Set<String> pendingSubscriptions = ConcurrentHashMap.newKeySet(); // For auto-reconnection and server restart
    private final Map<String, StompFrameHandler> subscriptionHandlers = new ConcurrentHashMap<>(); // Store subscription handlers for restoring after reconnection

    private WebSocketStompClient stompClient;
    private volatile StompSession session;

    private final Set<String> subscribedDestinations = ConcurrentHashMap.newKeySet();

    // Connection monitoring using a scheduled executor
    private volatile boolean monitoringStopped = false;
    private boolean connectionFailedMessageShown = false;
    private ScheduledExecutorService connectionScheduler;
    private ScheduledFuture<?> monitorFuture;

    // Reconnection with exponential backoff
    private ScheduledFuture<?> reconnectionFuture;
    private int reconnectionAttempts = 0;
    private final int maxReconnectionAttempts = 10;
    private final long initialReconnectionDelayMs = 1000; // Start with 1 second
    // Reconnection scheduling parameters
    private final double backoffMultiplier = 1.5;

    /**
     * Monitoring starts here, but the first connection is made by subscribe or
     * connectIfNotConnected, or by the monitor after 30 seconds.
     */
    public WebSocketNotificationClient(final WebClient webClient) {
        // Initialize base URI
        this.webSocketBaseUri = webClient.getWebSocketUrl();

        // Start the connection monitoring
        startConnectionMonitor();
    }

    /**
     * Starts a background task that periodically checks the connection, reconnects if needed
     * and restores pending subscriptions.
     */
    private void startConnectionMonitor() {
        // Avoid creating multiple schedulers or monitor futures
        if (connectionScheduler != null && !connectionScheduler.isShutdown()
            && monitorFuture != null && !monitorFuture.isCancelled()) {
          return;
        }
        // Reset so that a monitor restarted after disconnect runs its checks again.
        monitoringStopped = false;
        LOGGER.info("Starting WebSocket connection monitor (scheduled)");
        connectionScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
          Thread t = new Thread(r, "WebSocket-Monitor");
          // As a daemon, the monitor thread never keeps the JVM alive on its own.
          t.setDaemon(true);
          return t;
        });

        Runnable monitorTask = () -> {
            if (monitoringStopped) return;
            try {
                if (!isConnected()) {
                    LOGGER.info("Connection monitor detected disconnection");
                    connectIfNotConnected();
                    if (isConnected() && !pendingSubscriptions.isEmpty()) {
                        LOGGER.info("Connection restored, restoring subscriptions");
                        restoreSubscriptions();
                    }
                }
            } catch (Exception e) {
                // Catching everything keeps the periodic task alive, because an exception escaping
                // a scheduleAtFixedRate task cancels all of its later runs.
                LOGGER.warning("Error in connection monitor: " + e.getMessage());
            }
        };

        // Check every 30 seconds after an initial delay of 30 seconds
        monitorFuture = connectionScheduler.scheduleAtFixedRate(monitorTask, 30, 30, TimeUnit.SECONDS);
    }

    /**
     * Subscribe to server status notifications
     */
    public void subscribeToServerStatus() {
        if (!isSubscribed(NotificationTopic.SERVER_STATUS.getTopicName())) {
            subscribe(NotificationTopic.SERVER_STATUS.getTopicName(), new StompFrameHandler() {
                @NonNull
                @Override
                public Type getPayloadType(@Nullable StompHeaders headers) {
                    return String.class;
                }

                @Override
                public void handleFrame(@NonNull StompHeaders headers, @Nullable Object payload) {
                    final String status = String.valueOf(payload); // a frame's String or notifyServerShutdown's ServerStatus
                    LOGGER.info("Received server status: " + status);
                    // Only a new transition to shutdown state is handled, so this handler does
                    // nothing when notifyServerShutdown passes SHUTDOWN back to it.
                    if (ServerStatus.SHUTDOWN.name().equals(status) && session != null) {
                        // Store current subscriptions before clearing them for re-subscription after reconnection
                        pendingSubscriptions.addAll(subscribedDestinations);
                        // Setting session to null makes isConnected false, which the monitor and
                        // the reconnection task treat as a lost connection.
                        session = null;
                        // The subscribers are notified before the set they are found in is cleared.
                        notifyServerShutdown();
                        subscribedDestinations.clear();
                        scheduleReconnection();
                    }
                }
            });
        }
    }

    /**
     * Notify subscribers about server shutdown by calling their handlers with SHUTDOWN status
     */
    private void notifyServerShutdown() {
        // Notify all handlers that the server is shutting down; a handler may change the set, so a copy is walked
        for (String destination : new HashSet<>(subscribedDestinations)) {
            // startsWith also matches destinations below the status topic name.
            if (destination.startsWith(NotificationTopic.SERVER_STATUS.getTopicName())) {
                StompFrameHandler handler = subscriptionHandlers.get(destination);
                if (handler != null) {
                    try {
                        // Create a minimal StompHeaders object
                        StompHeaders headers = new StompHeaders();
                        // Call the handler with SHUTDOWN status
                        handler.handleFrame(headers, ServerStatus.SHUTDOWN);
                    } catch (Exception e) {
                        // One failing handler must not keep the others from being notified.
                        LOGGER.warning("Error notifying subscriber about server shutdown: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Schedule a reconnection attempt with exponential backoff
     */
    private void scheduleReconnection() {
        // Ensure scheduler exists
        if (connectionScheduler == null || connectionScheduler.isShutdown()) {
            startConnectionMonitor();
        }
        // Repeated shutdown or transport-error signals must not start a second backoff chain while
        // one is still pending.
        if (reconnectionFuture != null && !reconnectionFuture.isDone() && !reconnectionFuture.isCancelled()) {
            return; // Already scheduled
        }

        // Every new chain starts again at attempt 1 with the one-second initial delay.
        reconnectionAttempts = 0;
        long initialDelay = initialReconnectionDelayMs;
        LOGGER.config("Scheduling reconnection attempt in " + initialDelay + "ms (attempt 1)");

        scheduleNextReconnection(initialDelay);
    }

    /**
     * Schedule the next reconnection attempt with exponential backoff
     */
    private void scheduleNextReconnection(long delayMs) {
        // Ensure scheduler exists
        if (connectionScheduler == null || connectionScheduler.isShutdown()) {
            startConnectionMonitor();
        }
        reconnectionFuture = connectionScheduler.schedule(() -> {
            // The monitor, a subscribe call or afterConnected may have reconnected in the
            // meantime.
            if (isConnected()) {
                // Connected via another path; stop trying.
                cancelReconnectionAttempts();
                return;
            }

            try {
                connectIfNotConnected();
                if (isConnected()) {
                    LOGGER.config("Reconnected to server, restoring " + pendingSubscriptions.size() + " subscriptions");
                    restoreSubscriptions();
                    cancelReconnectionAttempts();
                    return;
                }
            } catch (Exception e) {
                LOGGER.warning("Error during reconnection attempt: " + e.getMessage());
            }

            // Each attempt schedules its own successor, so the chain ends as soon as one attempt
            // connects or the limit is reached. After that, only the 30-second monitor keeps
            // trying.
            reconnectionAttempts++;
            if (reconnectionAttempts < maxReconnectionAttempts) {
                // Delay is 1000 * 1.5^attempts, truncated to whole ms: 1500, 2250, 3375 and so on,
                // up to 38443 ms before the tenth try. The ten waits add up to about 113 seconds.
                long nextDelay = (long)(initialReconnectionDelayMs * Math.pow(backoffMultiplier, reconnectionAttempts));
                LOGGER.config("Scheduling next reconnection in " + nextDelay + "ms (attempt " + (reconnectionAttempts + 1) + ")");
                scheduleNextReconnection(nextDelay);
            } else {
                LOGGER.warning("Maximum reconnection attempts reached (" + maxReconnectionAttempts + ")");
                cancelReconnectionAttempts();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancel any scheduled reconnection attempts
     */
    private void cancelReconnectionAttempts() {
        if (reconnectionFuture != null && !reconnectionFuture.isDone()) {
            // cancel(false) does not interrupt, so calling this from inside the running
            // reconnection task lets that task finish normally.
            reconnectionFuture.cancel(false);
        }
        // Clearing the reference lets scheduleReconnection start a fresh chain later.
        reconnectionFuture = null;
    }

    /**
     * Restore subscriptions after reconnection
     */
    private void restoreSubscriptions() {
        // Attempt to restore subscriptions
        final Set<String> subscriptionsToRestore = new HashSet<>(pendingSubscriptions);
        // Pending entries are taken once. Destinations without a stored handler are dropped and
        // not retried.
        pendingSubscriptions.clear();

        for (String destination : subscriptionsToRestore) {
            StompFrameHandler handler = subscriptionHandlers.get(destination);
            if (handler != null) {
                subscribe(destination, handler);
            }
        }

        // The status topic is always re-subscribed; isSubscribed skips it when the loop above
        // already restored it.
        subscribeToServerStatus();
    }

    public boolean isConnected() {
        try {
            // read once, since a transport thread may null it in between
            final StompSession current = session;
            return current != null && current.isConnected();
        } catch (Exception e) {
            // This catches ConnectionLostException or any other exceptions when checking session status
            LOGGER.warning("Error checking connection status: " + e.getMessage());
            // Null the session to prevent further errors
            session = null;
            return false;
        }
    }

    public void disconnect() {
        // Stop connection monitor and reconnection attempts
        monitoringStopped = true;

        if (monitorFuture != null) {
            try {
                // cancel(true) may interrupt a running check, and shutdownNow then also drops any
                // queued reconnection task.
                monitorFuture.cancel(true);
            } catch (Exception e) {
                LOGGER.warning("Error cancelling monitor future: " + e.getMessage());
            }
            monitorFuture = null;
        }
        if (connectionScheduler != null) {
            try {
                connectionScheduler.shutdownNow();
            } catch (Exception e) {
                LOGGER.warning("Error shutting down scheduler: " + e.getMessage());
            }
            connectionScheduler = null;
        }

        // With all three collections cleared, a later reconnect has nothing to restore.
        pendingSubscriptions.clear();
        subscribedDestinations.clear();
        subscriptionHandlers.clear();
        if (session != null) {
            try {
                session.disconnect();
            } catch (Exception e) {
                LOGGER.warning("Error disconnecting session: " + e.getMessage());
            } finally {
                session = null;
            }
        }
        stompClient = null;
        LOGGER.info("WebSocket client disconnected and resources cleaned up");
    }



    public boolean isSubscribed(String destination) {
        return subscribedDestinations.contains(destination);
    }

    protected WebSocketStompClient createStompClient() {
        final StandardWebSocketClient client = new StandardWebSocketClient();
        WebSocketStompClient stompClient = new WebSocketStompClient(client);
        // Payloads arrive as String, matching getPayloadType in subscribeToServerStatus.
        stompClient.setMessageConverter(new StringMessageConverter());
        return stompClient;
    }

    public void connectIfNotConnected() {
        if (!isConnected()) {
            // A new session starts without subscriptions, so this bookkeeping is reset before
            // connecting.
            subscribedDestinations.clear();
            // A fresh client is built on every connect, so overriding createStompClient changes
            // the transport for reconnections too.
            stompClient = createStompClient();
            CompletableFuture<StompSession> future = stompClient.connectAsync(webSocketBaseUri, new NotificationSessionHandler());
            future.whenComplete((session, throwable) -> {
                if (throwable != null) {
                    // Only the first failure in a row is logged; a successful connect re-arms the
                    // message.
                    if (!connectionFailedMessageShown) {
                        LOGGER.warning("Connection to WebSocket server failed: " + throwable.getMessage());
                        connectionFailedMessageShown = true;
                    }
                } else {
                    connectionFailedMessageShown = false;
                }
            });
            try {
                // connectAsync returns at once, and this pause gives afterConnected time to set
                // session before callers check isConnected. If the handshake is slower, this call
                // returns still disconnected.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    

    public boolean subscribe(String destination, @NonNull StompFrameHandler handler) {
        // Store the subscription handler for later restoration if needed
        subscriptionHandlers.put(destination, handler);
        // The handler is stored before connecting. It replaces any earlier one for the destination
        // and is kept even when this call returns false.
        connectIfNotConnected();
        // Check if already connected; the session is read once, since a transport thread may null it
        final StompSession current = session;
        if (current != null && isConnected()) {
            if (!subscribedDestinations.contains(destination)) {
                LOGGER.info("Subscribing to destination: " + destination);
                current.subscribe(destination, handler);
                subscribedDestinations.add(destination);
                return true;
            } else {
                LOGGER.info("Already subscribed to destination: " + destination);
                return false;
            }
        }
        // False means either still not connected after the 500 ms wait, or already subscribed.
        return false;
    }

    public class NotificationSessionHandler extends StompSessionHandlerAdapter {
        @Override
        public void afterConnected(@NonNull StompSession session, @NonNull StompHeaders connectedHeaders) {
            LOGGER.info("Connected to WebSocket server");
            WebSocketNotificationClient.this.session = session;
            // A connection made by the monitor or by a subscribe call ends any pending backoff
            // chain.
            cancelReconnectionAttempts();
        }

        @Override
        public void handleFrame(@NonNull StompHeaders headers, @Nullable Object payload) {
            LOGGER.info("Received message: " + payload);
        }

        @Override
        public void handleTransportError(@NonNull StompSession session, Throwable exception) {
            // This catches ConnectionLostException and other transport errors
            LOGGER.warning("Transport error: " + exception.getMessage());
            handleConnectionFailure();
        }

        private void handleConnectionFailure() {
            if (session != null) { // Only handle if this is a new transition to shutdown state
                LOGGER.info("Connection to WebSocket server lost");
                // Destinations are saved for restoreSubscriptions before the session is dropped.
                pendingSubscriptions.addAll(subscribedDestinations);
                // Dropped before notifying, so the status handler does not handle the loss a second time.
                session = null;
                // notifyServerShutdown walks subscribedDestinations, so it must run before that
                // set is cleared below.
                notifyServerShutdown();
                // reconnectOnServerRestart is a final true, so this branch is always taken.
                if (reconnectOnServerRestart) {
                    subscribedDestinations.clear();
                    scheduleReconnection();
                }
            }
        }
    }
}
