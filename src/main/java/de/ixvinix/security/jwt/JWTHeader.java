package de.ixvinix.security.jwt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Base64;

/**
 * Abstract JWT header for the various implementations
 * of JWTSignature.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY, property="alg")
@JsonSubTypes({
    // The alg property selects the subclass when reading. An alg value not listed here makes
    // fromString fail. Each name must equal the alg that its subclass sets in its constructor.
    @JsonSubTypes.Type(value = JWTNoneHeader.class, name = "none"),
    @JsonSubTypes.Type(value = JWTEs256Header.class, name = "ES256"),
    @JsonSubTypes.Type(value = JWTEs512Header.class, name = "ES512"),
    @JsonSubTypes.Type(value = JWTHs256Header.class, name = "HS256")
})
public abstract class JWTHeader
{

  private String alg;

  // Defaults to "JWT", the only typ that parseAndOptionalValidateToken accepts when validating.
  private String typ = "JWT";

  private String cty;

  public void setAlg(String alg)
  {
    this.alg = alg;
  }

  public String getAlg()
  {
    return alg;
  }

  public void setTyp(String typ)
  {
    this.typ = typ;
  }

  public String getTyp()
  {
    return typ;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public void setCty(String cty)
  {
    this.cty = cty;
  }

  public String getCty()
  {
    return cty;
  }

  /**
   * Converts the header content to a JSON string.
   *
   * @return the header content to a JSON string.
   */
  public String toJsonString() throws IxvinixException
  {
    final ObjectMapper objectMapper = new ObjectMapper();
    try
    {
      return objectMapper.writeValueAsString(this);
    } catch (JsonProcessingException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_OBJECT_JSON_CONVERSION, "security", "Issue Token", "JWTHeader.toJsonString", e);
    }
  }

  /**
   * Helper function for base 64 encoding.
   */
  protected static String encode64(final byte[] b)
  {
    // Base64url without padding. For example, one byte encodes to 2 characters instead of 4 with
    // "==".
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b); //lgtm[java/sign-verify-insecure]
  }

  /**
   * Helper function for base 64 encoding.
   */
  protected static String encode64(final String s)
  {
    return encode64(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Helper function for base 64 decoding.
   */
  private static String decode64(final String base64String) throws IxvinixException
  {
    // The URL decoder accepts the unpadded segments produced by encode64. Characters outside the
    // url alphabet make the token invalid.
    try
    {
      return new String(Base64.getUrlDecoder().decode(base64String), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_INVALID_JWT, "security", "Issue Token", "JWTHeader.decode64", e);
    }
  }

  /**
   * Helper function for converting the JWT header String to the corresponding JWTSignature object.
   * <p>
   * Only the four implementations in this package ({@link JWTNoneHeader}, {@link JWTEs256Header},
   * {@link JWTEs512Header} and {@link JWTHs256Header}) are permitted as Subclasses here.
   *
   * @param header the header String
   * @return the JWT header as one of the implementation classes
   */
  public static JWTHeader fromString(final String header) throws IxvinixException
  {
    final ObjectMapper om = new ObjectMapper();
    try
    {
      // Reading the abstract type lets the alg property choose the subclass. Unknown header fields
      // are ignored because of the class annotation.
      return om.readValue(header, JWTHeader.class);
    } catch (JsonProcessingException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_JSON_OBJECT_CONVERSION, "security", "Issue Token", "JWTHeader.fromString", e);
    }
  }

  /**
   * builds the JWT signature
   *
   * @param headerPayload the header and payload of the JWT as String {@literal "<headerBase64>.<payloadBase64>"}.
   * @param secret the secret which should be signed by the algorithm.
   * @return the signature
   */
  public abstract String buildSignature(final String headerPayload, final String secret) throws IxvinixException;

  /**
   * Assembles the JWT string.
   *
   * @param payload the token payload
   * @param secret the secret which is the source of the signature.
   *
   * @return the JWT as String
   */
  public String toJWT(final JWTPayload payload, final String secret) throws IxvinixException
  {
    // The signature covers the encoded text "header.payload", not the JSON itself, so a verifier
    // must use exactly these encoded bytes.
    final String hp = encode64(this.toJsonString()) + "." + encode64(payload.toJsonString());
    final String s = this.buildSignature(hp, secret);
    return hp + "." + s;
  }

  /**
   * Validates the token signature.
   *
   * @param JWTHeaderAndPayload the header and payload {@literal "<headerBase64>.<payloadBase64>"}.
   * @param JWTSignature the JWT signature to be compared with the signature of the token header payload.
   * @param secret the secret which is the source of signature creation.
   * @return {@code true} if the JWTSignature is the same than the signature of the token header payload;
   *         {@code false} otherwise.
   */
  public abstract boolean validateJWTSignature(String JWTHeaderAndPayload, String JWTSignature, String secret) throws IxvinixException;

  /**
   * Parse a JSON Web Token and validate it optionally, if requested.
   * <p>
   * When {@code validate} is {@code false} the signature is <em>not</em> checked (neither the algorithm is
   * inspected), only the expiry time is enforced. Only use that path when the token was issued by
   * <strong>this</strong> client moments ago; never treat unverified claims as trusted input.
   * </p>
   *
   * @param token                 the JWT as {@link String}
   * @param publicKeyFileName     the filename of the key file.
   * @param secretKey             the secret key used by HS256.
   * @param validateSignature     when {@code true} the signature is validated using either the
   *                              {@code publicKeyFileName} or the {@code secretKey}.
   * @return the payload as string.
   * @throws IxvinixException if the token is invalid or expired.
   */
  public static String parseAndOptionalValidateToken(final String token, final String publicKeyFileName, final String secretKey, final boolean validateSignature) throws IxvinixException
  {
    // A limit of -1 keeps trailing empty strings, so "a.b." splits into three parts with an empty
    // signature instead of two parts.
    final String[] tokenParts = token.split("\\.", -1);

    // Exactly three segments are required, so a token with extra dots is rejected as well.
    if(tokenParts.length != 3)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_INVALID_JWT, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
    }

    // the signature check is optional (see javadoc); the structure and expiry checks always run
    if(validateSignature)
    {
      // The header is decoded only on this path. Without validation, alg and typ are never read.
      final JWTHeader jwtHeader = fromString(decode64(tokenParts[0]));

      if(jwtHeader == null || !"JWT".equals(jwtHeader.getTyp()))
      {
        throw new IxvinixException(IxvinixErrorID.ERR_INVALID_JWT_HEADER_TYPE, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
      }

      final String secret;
      // The key source follows the header's alg: both ES variants read the key file, and HS256
      // uses the secret key.
      if("ES256".equals(jwtHeader.getAlg()) || "ES512".equals(jwtHeader.getAlg()))
      {
        secret = publicKeyFileName;
        if(secret == null)
        {
          throw new IxvinixException(IxvinixErrorID.ERR_MISSING_TOKEN_KEYFILE, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
        }
      }
      else if("HS256".equals(jwtHeader.getAlg()))
      {
        secret = secretKey;
        if(secret == null)
        {
          throw new IxvinixException(IxvinixErrorID.ERR_MISSING_TOKEN_SECRET, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
        }
      }
      else if("none".equals(jwtHeader.getAlg()))
      {
        // "none" is registered as a subtype so such headers can still be read, but it is always
        // rejected here, so an unsigned token never passes validation.
        throw new IxvinixException(IxvinixErrorID.ERR_UNSUPPORTED_TOKEN_ALGORITHM, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
      }
      else
      {
        throw new IxvinixException(IxvinixErrorID.ERR_UNSUPPORTED_TOKEN_ALGORITHM, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
      }

      // The header subclass chosen by alg verifies the signature over the segments exactly as
      // received, not over re-encoded JSON.
      if(!jwtHeader.validateJWTSignature(tokenParts[0] + "." + tokenParts[1], tokenParts[2], secret))
      {
        throw new IxvinixException(IxvinixErrorID.ERR_INVALID_JWT_SIGNATURE, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
      }
    }

    // On the validating path, the payload is decoded only after the signature check has passed.
    final String tokenPayload = decode64(tokenParts[1]);
    final ObjectMapper objectMapper = new ObjectMapper();
    JsonNode payload = null;
    try
    {
      payload = objectMapper.readTree(tokenPayload);
    } catch (JsonProcessingException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_OBJECT_JSON_CONVERSION, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken", e);
    }
    // exp is read in epoch seconds and is required. A token whose exp equals the current second
    // already counts as expired.
    if(payload.get("exp") == null)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_INVALID_JWT, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
    }
    if(payload.get("exp").asInt() <= LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC))
    {
      throw new IxvinixException(IxvinixErrorID.ERR_JWT_EXPIRED, "security", "Issue Token", "JWTHeader.parseAndOptionalValidateToken");
    }

    // The payload is returned as JSON text so that callers can map it to their own type.
    return tokenPayload;
  }
  /**
   * Parse and validate a JSON Web Token.
   *
   * @param token           the JWT as {@link String}
   * @param publicKeyFileName       the filename of the key file.
   * @param secretKey       the secret key used by HS256.
   * @param clazz           the target {@link Class class} for the deserialisation.
   * @param validateSignature when {@code true} the signature is validated using either the
   *                        publicKeyFileName or the {@code secretKey}.
   * @return the deserialised instance.
   * @throws IxvinixException if the token is invalid or expired.
   */
  public static <T> T parseAndValidateToken(final String token, final String publicKeyFileName, final String secretKey, final Class<T> clazz, final boolean validateSignature) throws IxvinixException
  {
    final String tokenPayLoad = parseAndOptionalValidateToken(token, publicKeyFileName, secretKey, validateSignature);

    try
    {
      final ObjectMapper objectMapper = new ObjectMapper();
      // With a default ObjectMapper, payload fields unknown to clazz make this fail unless clazz
      // tolerates them.
      return objectMapper.readValue(tokenPayLoad, clazz);
    } catch (JsonProcessingException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_OBJECT_JSON_CONVERSION, "security", "Issue Token", "JWTHeader.parseAndValidateToken", e);
    }
  }

  /**
   * Parse a JSON Web Token without signature validation.
   * <p>
   * The signature is <em>not</em> checked (neither the algorithm is inspected) — only the expiry time is enforced.
   * Use this only when the token was issued by <strong>this</strong> client moments earlier;
   * never treat unverified claims as trusted config data.
   * </p>
   *
   * @param token the JWT as {@link String}
   * @param clazz the target {@link Class class} for the deserialisation.
   * @return the deserialised instance.
   * @throws IxvinixException if the token is invalid or expired.
   */
  public static <T> T parseToken(final String token, final Class<T> clazz) throws IxvinixException
  {
    // Both keys may be null because they are read only when validateSignature is true.
    return parseAndValidateToken(token, null, null, clazz, false);
  }

  /**
   * Parse and validate a JSON Web Token.
   *
   * @param token           the JWT as {@link String}
   * @param publicKeyFileName       the filename of the key file.
   * @param secretKey       the secret key used by HS256.
   * @param clazz           the target {@link Class class} for the deserialisation.
   * @return the deserialised instance.
   * @throws IxvinixException if the token is invalid or expired.
   */
  public static <T> T parseAndValidateToken(final String token, final String publicKeyFileName, final String secretKey, final Class<T> clazz) throws IxvinixException
  {
    // Always validates, so a null key for the token's alg fails with a missing key or secret
    // error.
    return parseAndValidateToken(token, publicKeyFileName, secretKey, clazz, true);
  }
}
