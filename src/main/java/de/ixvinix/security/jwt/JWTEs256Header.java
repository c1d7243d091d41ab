package de.ixvinix.security.jwt;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.asymcrypt.AsymCrypt;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;

/**
 * JWT header which contains the information for the ES256 algorithm for building
 * the JWT.
 */
public class JWTEs256Header extends JWTHeader
{

  public JWTEs256Header()
  {
    // "ES256" must match the subtype name registered on JWTHeader, so a serialized header
    // deserializes back to this class.
    this.setAlg("ES256");
  }

  @Override
  public String buildSignature(final String headerPayload, final String privateKeyFileName) throws IxvinixException
  {
    try
    {
      final PrivateKey ecPrivate = AsymCrypt.fileToPrivateKey(privateKeyFileName, () -> null);
      final Signature ecdsa = Signature.getInstance("SHA256withECDSA");
      ecdsa.initSign(ecPrivate);

      ecdsa.update(headerPayload.getBytes(StandardCharsets.UTF_8));

      final byte[] signatureDER = ecdsa.sign();
      // JWT expects the raw R|S form instead of DER
      byte[] signature = AsymCrypt.derSignatureToRsSignature(signatureDER);
      // Base64url without padding, as JWT segments require.
      return encode64(signature);
    } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_GENERAL_ERROR_CREATE_SIGNATURE, "security", "Issue Token", "JWTEs256Header.buildSignature", e);
    }
  }

  @Override
  public boolean validateJWTSignature(final String JWTHeaderAndPayload, final String JWTSignature, final String publicKeyFileName) throws IxvinixException
  {
    try
    {
      final PublicKey publicKey = AsymCrypt.fileToPublicKey(publicKeyFileName);
      final Signature ecdsa = Signature.getInstance("SHA256withECDSA");
      ecdsa.initVerify(publicKey);
      ecdsa.update(JWTHeaderAndPayload.getBytes(StandardCharsets.UTF_8));
      // The token carries the raw R|S form, so it is converted back to DER before verify. A
      // malformed Base64 signature makes decode throw IllegalArgumentException, caught below.
      final byte[] signatureDER = AsymCrypt.rsSignatureToDerSignature(Base64.getUrlDecoder().decode(JWTSignature));
      return ecdsa.verify(signatureDER);
    } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | IllegalArgumentException e)
    {
      throw new IxvinixException(IxvinixErrorID.ERR_GENERAL_ERROR_VALIDATE_SIGNATURE, "security", "Issue Token", "JWTEs256Header.validateJWTSignature", e);
    }
  }
}
