package de.ixvinix.security.token;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.client.WebClient;
import de.ixvinix.security.client.WebClientDiscovery;
import de.ixvinix.security.jwt.DsJWTPayload;
import de.ixvinix.security.jwt.JWTHeader;
import de.ixvinix.security.os.OSInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

/**
 * This class handles the requests to the authentication server to request a token.
 * If there is already a token available that has not expired yet,
 * the cached token is returned.
 */
public class Token {
    private WebClient webClient;
    private String userAtSystem;
    private DsJWTPayload dsJWTPayload;
    private String token;

    /**
     * Constructor. Reads the system properties for the authentication server and initializes the
     * {@link #webClient}.
     * 
     * @throws IxvinixException in case of missing parameters
     */
    public Token() throws IxvinixException {
        String authserverUrl = System.getProperty("de.ixvinix.authserver.url");
        String authserverEndpoint = System.getProperty("de.ixvinix.authserver.tokenendpoint");
        if(authserverUrl == null || authserverUrl.isEmpty()) {
            throw new IxvinixException(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_URL, "security", "Issue Token", "Token");
        }
        if(authserverEndpoint == null || authserverEndpoint.isEmpty()) {
            throw new IxvinixException(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_ENDPOINT, "security", "Issue Token", "Token");
        }
        // Joined with a single "/", so "auth" and "token" give "auth/token"; a trailing slash on
        // the url property yields a double slash.
        String url = authserverUrl+"/"+authserverEndpoint;
        // Always null: this client is the one that obtains the bearer, so it has none to send.
        String bearer = null;
        try {
            OSInfo osInfo = new OSInfo();
            // Encoded because the value is sent as a form parameter in get(); the "@" becomes
            // "%40".
            this.userAtSystem = URLEncoder.encode(
                    osInfo.getUserName() + "@" + osInfo.getSystem(),
                    StandardCharsets.UTF_8.name()
            );
        } catch (UnsupportedEncodingException e) {
            throw new IxvinixException(IxvinixErrorID.ERR_CANNOT_RETRIEVE_DOMAIN, "security", "Issue Token", "Token", e);
        }
        WebClientDiscovery webClientDiscovery = new WebClientDiscovery();
        // Only one candidate URL is offered, so discovery either picks it or has nothing else to
        // try.
        this.webClient = webClientDiscovery.getFirstWorkingRestUrl(List.of(url), bearer);
    }

    /**
     * Converts the JSON String to the Map representation.
     *
     * @param jsonString {@link String} with the JSON response of the authentication server.
     * @return {@link Map} of String, Object with the JSON content.
     * @throws IxvinixException when the JSON String is not a valid JSON.
     */
    private static Map<String,Object> fromJsonString(String jsonString) throws IxvinixException {
        //get the mapper
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return  objectMapper.readValue(jsonString, new TypeReference<Map<String,Object>>(){});
        } catch (JsonProcessingException e) {
            throw new IxvinixException(IxvinixErrorID.ERR_INVALID_JSON, "security", "Issue Token", "fromJsonString", e);
        }
    }

    /**
     * Return the bearer token. Retrieves the token with the {@link #get()} method.
     * The passed parameter forces re-issuing the token, ignoring the cached value.
     * 
     * @param force boolean to force re-issuing the token, ignoring the cached, potentially still valid value.
     * @return the bearer token.
     * @throws IxvinixException if any error occurs.
     */
    public String getToken(boolean force) throws IxvinixException {
        if(force) {
            // Clearing only the payload is enough to make get() reissue. If the reissue throws,
            // the old token string stays but the payload is null, so the next call retries.
            this.dsJWTPayload = null;
        }
        this.get();
        return this.token;
    }

    /**
     * Returns the bearer token. Retrieves the token with the possibly still valid
     * cached value.
     * 
     * @return the bearer token.
     * @throws IxvinixException if any error occurs.
     */
    public String getToken() throws IxvinixException {
        return getToken(false);
    }

    /**
     * Checks for non-expired token. If so, the cached token payload is returned. If there is none
     * or the token is expired already, a new token is issued and cached for further use.
     *
     * @return the payload of the token.
     * @throws IxvinixException when any error occurs.
     */
    public DsJWTPayload get() throws IxvinixException {
        // Expiry is compared in UTC epoch seconds with no margin: a token is reused up to its
        // exact expiry second, and one whose exp equals now counts as expired.
        if (this.dsJWTPayload == null || this.dsJWTPayload.getExp() <= LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC)) {
            // Form-encoded body; the user value was URL-encoded in the constructor.
            if(!this.webClient.run("grant_type=domainuser&domainuser="+this.userAtSystem)) {
                throw new IxvinixException(IxvinixErrorID.ERR_JWT_UNSUCCESSFUL_REQUEST, "security", "Issue Token", "get");
            }
            Map<String,Object> responseMap = fromJsonString(this.webClient.getHttpResponse());
            // A missing key and a null or empty value raise different error IDs.
            if(!responseMap.containsKey("access_token")) {
                throw new IxvinixException(IxvinixErrorID.ERR_JWT_MISSING, "security", "Issue Token", "get");
            }
            // The token is assigned before validation, but the payload is not yet updated, so a
            // rejected token still leads to a reissue on the next call.
            this.token = (String) responseMap.get("access_token");
            if(this.token == null || this.token.length()==0) {
                throw new IxvinixException(IxvinixErrorID.ERR_JWT_EMPTY, "security", "Issue Token", "get");
            }
            // The payload is cached only after parsing succeeds; a parse failure leaves the old
            // payload in place.
            this.dsJWTPayload = JWTHeader.parseToken(this.token, DsJWTPayload.class);
        }
        return this.dsJWTPayload;
    }
}
