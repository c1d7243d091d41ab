/*
 * Signs and checks a JWT's header-and-payload text with ES512, which is SHA512withECDSA over the
 * UTF-8 bytes of that text. Signing uses a private key read from a file, and checking uses a
 * public key file. Java's Signature API produces and expects DER-encoded signatures. Signing
 * therefore converts its result to the raw R|S form before encode64. Checking URL-decodes the
 * token part and converts it back to DER before verify. Crypto failures are rethrown as
 * IxvinixException with the create-signature or validate-signature error ID.
 */
package de.ixvinix.security.jwt;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.asymcrypt.AsymCrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;

/**
 * JWT header which contains the information for the ES512 algorithm (SHA512withECDSA, a P-521 key
 * from PEM files) for building the JWT.
 */
public class JWTEs512Header extends JWTHeader
{

  public JWTEs512Header()
  {
    // Every instance of this header carries the alg value ES512.
    this.setAlg("ES512");
  }

  @Override
  public String buildSignature(final String headerPayload, final String privateKeyFileName) throws IxvinixException
  {
    try
    {
      final Signature ecdsa = Signature.getInstance("SHA512withECDSA");
      ecdsa.initSign(AsymCrypt.fileToPrivateKey(privateKeyFileName, () -> null));
      ecdsa.update(headerPayload.getBytes(StandardCharsets.UTF_8));
      // JWT carries the raw R|S form instead of DER
      return encode64(AsymCrypt.derSignatureToRsSignature(ecdsa.sign()));
    } catch (GeneralSecurityException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_GENERAL_ERROR_CREATE_SIGNATURE, "security", "Issue Token", "JWTEs512Header.buildSignature", e);
    }
  }

  @Override
  public boolean validateJWTSignature(final String JWTHeaderAndPayload, final String JWTSignature, final String publicKeyFileName) throws IxvinixException
  {
    try
    {
      final Signature ecdsa = Signature.getInstance("SHA512withECDSA");
      ecdsa.initVerify(AsymCrypt.fileToPublicKey(publicKeyFileName));
      ecdsa.update(JWTHeaderAndPayload.getBytes(StandardCharsets.UTF_8));
      // verify returns false when the signature does not match. A token part that is not valid
      // URL-safe Base64 makes the decoder throw IllegalArgumentException, which the catch below
      // reports as a validation error instead of returning false.
      return ecdsa.verify(AsymCrypt.rsSignatureToDerSignature(Base64.getUrlDecoder().decode(JWTSignature)));
    } catch (GeneralSecurityException | IllegalArgumentException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_GENERAL_ERROR_VALIDATE_SIGNATURE, "security", "Issue Token", "JWTEs512Header.validateJWTSignature", e);
    }
  }
}
