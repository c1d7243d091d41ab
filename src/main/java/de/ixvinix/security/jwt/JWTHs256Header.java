/*
 * Signs and checks a JWT's header-and-payload text with HS256, an HmacSHA256 over its UTF-8 bytes
 * keyed by the UTF-8 bytes of a shared secret. Both directions use the private hmac helper.
 * Signing encodes the MAC, and checking recomputes it and compares it with the URL-decoded token
 * part. Crypto errors and bad arguments are rethrown as IxvinixException.
 */
package de.ixvinix.security.jwt;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * JWT header which contains the information for the HS256 algorithm (HmacSHA256 with a shared
 * secret) for building the JWT.
 */
public class JWTHs256Header extends JWTHeader
{

  public JWTHs256Header()
  {
    this.setAlg("HS256");
  }

  private static byte[] hmac(final String headerPayload, final String secret) throws GeneralSecurityException
  {
    final Mac mac = Mac.getInstance("HmacSHA256");
    // SecretKeySpec throws IllegalArgumentException for an empty key, so an empty secret reaches
    // the callers' catch blocks as a create-signature or validate-signature error.
    mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    return mac.doFinal(headerPayload.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public String buildSignature(final String headerPayload, final String secret) throws IxvinixException
  {
    try
    {
      return encode64(hmac(headerPayload, secret));
    } catch (GeneralSecurityException | IllegalArgumentException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_GENERAL_ERROR_CREATE_SIGNATURE, "security", "Issue Token", "JWTHs256Header.buildSignature", e);
    }
  }

  @Override
  public boolean validateJWTSignature(final String JWTHeaderAndPayload, final String JWTSignature, final String secret) throws IxvinixException
  {
    // MessageDigest.isEqual returns false for arrays of different lengths, so a decoded signature
    // of the wrong size gives false, not an exception.
    try
    {
      // compared in constant time
      return MessageDigest.isEqual(hmac(JWTHeaderAndPayload, secret), Base64.getUrlDecoder().decode(JWTSignature));
    } catch (GeneralSecurityException | IllegalArgumentException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_GENERAL_ERROR_VALIDATE_SIGNATURE, "security", "Issue Token", "JWTHs256Header.validateJWTSignature", e);
    }
  }
}
