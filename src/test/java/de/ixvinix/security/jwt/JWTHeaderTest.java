/*
 * Exercises JWT signing and validation through the JWTHeader subclasses for ES256, ES512, HS256
 * and none, the PEM key loading of AsymCrypt, and AsymCrypt's conversion between raw R and S
 * values and DER ECDSA signatures. Tokens are built with toJWT from a DsJWTPayload for alice@host.
 * They are read back with parseAndValidateToken, which checks signature, algorithm and type
 * against a key file or a secret, or with parseToken, which accepts an algorithm of none but still
 * rejects an expired token. assertError compares each failure by IxvinixErrorID, so every case
 * pins the exact id thrown.
 */
package de.ixvinix.security.jwt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.asymcrypt.AsymCrypt;

import java.nio.file.Path;
import java.security.Signature;
import java.time.Instant;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class JWTHeaderTest
{
  /**
   * The key functions take a file path, so the classpath resource under /jwt is turned into a
   * filesystem path.
   */
  private static String key(final String name) throws Exception
  {
    return Path.of(JWTHeaderTest.class.getResource("/jwt/" + name + ".pem").toURI()).toString();
  }

  /**
   * exp is in epoch seconds counted from now; a negative argument gives a token that has already
   * expired, e.g. -1 puts exp one second in the past.
   */
  private static DsJWTPayload payload(final long expInSeconds)
  {
    final DsJWTPayload p = new DsJWTPayload();
    p.setSub("alice@host");
    p.setExp(Instant.now().getEpochSecond() + expInSeconds);
    return p;
  }

  /**
   * Fails unless the call throws an IxvinixException whose error id equals the expected one.
   */
  private static void assertError(final IxvinixErrorID id, final Executable call)
  {
    assertEquals(id, assertThrows(IxvinixException.class, call).getIxvinixError().getIxvinixErrorID());
  }

  @Test
  void signedTokensRoundTripWithPemKeysAndSecret() throws Exception
  {
    // The private key file signs and the matching public key file verifies; the secret argument
    // stays null for an EC algorithm.
    final String es256 = new JWTEs256Header().toJWT(payload(60), key("es256-private"));
    assertEquals("alice@host", JWTHeader.parseAndValidateToken(es256, key("es256-public"), null, DsJWTPayload.class).getSub());
    // P-521: a DER signature with a long-form length, R and S of 66 bytes each
    final String es512 = new JWTEs512Header().toJWT(payload(60), key("es512-private"));
    // The third part is the signature as sent: 132 bytes is R followed by S at 66 bytes each,
    // since a P-521 value takes ceil(521 / 8) = 66 bytes, so the token carries the raw form, not
    // DER.
    assertEquals(132, java.util.Base64.getUrlDecoder().decode(es512.split("\\.")[2]).length);
    assertEquals("alice@host", JWTHeader.parseAndValidateToken(es512, key("es512-public"), null, DsJWTPayload.class).getSub());
    // HS256 takes the secret in place of a key file, both when signing and when validating.
    final String hs256 = new JWTHs256Header().toJWT(payload(60), "s3cret");
    assertEquals("alice@host", JWTHeader.parseAndValidateToken(hs256, null, "s3cret", DsJWTPayload.class).getSub());
    // parseToken reads the payload without any key or secret.
    assertTrue(JWTHeader.parseToken(hs256, DsJWTPayload.class).getExp() > Instant.now().getEpochSecond());

    assertError(IxvinixErrorID.ERR_INVALID_JWT_SIGNATURE, () -> JWTHeader.parseAndValidateToken(hs256, null, "other", DsJWTPayload.class));
    // An ES512 token checked against the ES256 public key fails as a bad signature.
    assertError(IxvinixErrorID.ERR_INVALID_JWT_SIGNATURE, () -> JWTHeader.parseAndValidateToken(es512, key("es256-public"), null, DsJWTPayload.class));
    // With only a secret given, an ES256 token lacks the key file its algorithm needs.
    assertError(IxvinixErrorID.ERR_MISSING_TOKEN_KEYFILE, () -> JWTHeader.parseAndValidateToken(es256, null, "s3cret", DsJWTPayload.class));
  }

  @Test
  void invalidTokensFailWithTheirErrorIds() throws Exception
  {
    // Parts 0, 1 and 2 are header, payload and signature.
    final String[] es256 = new JWTEs256Header().toJWT(payload(60), key("es256-private")).split("\\.");
    // Same header and key but another exp, so only the payload part differs.
    final String otherPayload = new JWTEs256Header().toJWT(payload(120), key("es256-private")).split("\\.")[1];
    // The other payload spliced under the first signature must fail verification.
    assertError(IxvinixErrorID.ERR_INVALID_JWT_SIGNATURE,
        () -> JWTHeader.parseAndValidateToken(es256[0] + "." + otherPayload + "." + es256[2], key("es256-public"), null, DsJWTPayload.class));

    final String expired = new JWTHs256Header().toJWT(payload(-1), "s3cret");
    assertError(IxvinixErrorID.ERR_JWT_EXPIRED, () -> JWTHeader.parseAndValidateToken(expired, null, "s3cret", DsJWTPayload.class));
    // parseToken checks expiry too, although it takes no key.
    assertError(IxvinixErrorID.ERR_JWT_EXPIRED, () -> JWTHeader.parseToken(expired, DsJWTPayload.class));

    final String none = new JWTNoneHeader().toJWT(payload(60), null);
    // The none algorithm leaves the signature part empty, so the token ends with its last dot.
    assertTrue(none.endsWith("."));
    // Validation refuses none even when a secret is given, while parseToken still reads the token.
    assertError(IxvinixErrorID.ERR_UNSUPPORTED_TOKEN_ALGORITHM, () -> JWTHeader.parseAndValidateToken(none, null, "s3cret", DsJWTPayload.class));
    assertEquals("alice@host", JWTHeader.parseToken(none, DsJWTPayload.class).getSub());

    final JWTHeader jws = new JWTHs256Header();
    jws.setTyp("JWS");
    // The token is signed correctly; only its typ header differs from the default.
    final String wrongTyp = jws.toJWT(payload(60), "s3cret");
    assertError(IxvinixErrorID.ERR_INVALID_JWT_HEADER_TYPE, () -> JWTHeader.parseAndValidateToken(wrongTyp, null, "s3cret", DsJWTPayload.class));

    // Two parts instead of three count as a malformed token rather than a signature error.
    assertError(IxvinixErrorID.ERR_INVALID_JWT, () -> JWTHeader.parseAndValidateToken(es256[0] + "." + es256[1], key("es256-public"), null, DsJWTPayload.class));
  }

  @Test
  void expiryIsComparedInUtcInAnyTimeZone() throws Exception
  {
    // Captured so the finally can restore it; the test sets the default zone on both sides of UTC
    // to show that validity does not shift with it.
    final TimeZone zone = TimeZone.getDefault();
    try
    {
      TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
      assertEquals("alice@host", JWTHeader.parseToken(new JWTHs256Header().toJWT(payload(60), "s3cret"), DsJWTPayload.class).getSub());
      TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
      final String expired = new JWTHs256Header().toJWT(payload(-60), "s3cret");
      assertError(IxvinixErrorID.ERR_JWT_EXPIRED, () -> JWTHeader.parseToken(expired, DsJWTPayload.class));
    } finally
    {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  void encryptedPrivateKeyNeedsItsPassword() throws Exception
  {
    // The encrypted key is decrypted through the password supplier; signing three bytes and
    // verifying them with the plain public key shows the two keys form a pair.
    final Signature signer = Signature.getInstance("SHA256withECDSA");
    signer.initSign(AsymCrypt.fileToPrivateKey(key("es256-encrypted"), () -> "secret".toCharArray()));
    signer.update(new byte[] {1, 2, 3});
    final Signature verifier = Signature.getInstance("SHA256withECDSA");
    verifier.initVerify(AsymCrypt.fileToPublicKey(key("es256-public")));
    verifier.update(new byte[] {1, 2, 3});
    assertTrue(verifier.verify(signer.sign()));

    // toJWT gets only a path, with no password to decrypt the key.
    assertError(IxvinixErrorID.ERR_MISSING_PRIVATE_KEY_PASSWORD, () -> new JWTEs256Header().toJWT(payload(60), key("es256-encrypted")));
    // A wrong password fails with the general private-key error, not the missing-password one.
    assertError(IxvinixErrorID.ERR_GENERAL_ERROR_PRIVATE_KEY, () -> AsymCrypt.fileToPrivateKey(key("es256-encrypted"), () -> "wrong".toCharArray()));
    assertError(IxvinixErrorID.ERR_KEYFILE_NOT_FOUND, () -> AsymCrypt.fileToPublicKey(key("es256-public") + ".missing"));
    // A private key file read as a public key gives the encryption-class error.
    assertError(IxvinixErrorID.ERR_INVALID_ENCRYPTION_CLASS, () -> AsymCrypt.fileToPublicKey(key("es256-private")));
  }

  @Test
  void signatureFormsPadAndRejectMalformedInput() throws Exception
  {
    // r = 1 needs padding to 32 bytes; s has its high bit set, so DER needs a leading zero
    final byte[] rs = new byte[64];
    rs[31] = 1;
    Arrays.fill(rs, 32, 64, (byte) 0x80);
    final byte[] der = AsymCrypt.rsSignatureToDerSignature(rs);
    // Length 40: 2 bytes for the SEQUENCE tag and length, 3 for INTEGER r (tag, length, the byte
    // 1) and 35 for INTEGER s (tag, length, a zero byte and 32 bytes of 0x80).
    assertEquals(2 + 3 + 35, der.length);
    // Back in raw form, r is padded to 32 bytes again and s loses its leading zero.
    assertArrayEquals(rs, AsymCrypt.derSignatureToRsSignature(der));

    // 63 bytes, one short of the 64 that two 32-byte values need.
    assertError(IxvinixErrorID.ERR_INVALID_RS_SIGNATURE1, () -> AsymCrypt.rsSignatureToDerSignature(new byte[63]));
    assertError(IxvinixErrorID.ERR_INVALID_RS_SIGNATURE2, () -> AsymCrypt.rsSignatureToDerSignature(new byte[64]));
    // Dropping the last byte leaves one byte fewer than the SEQUENCE length announces.
    assertError(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE1, () -> AsymCrypt.derSignatureToRsSignature(Arrays.copyOf(der, der.length - 1)));
    final byte[] badS = der.clone();
    // Byte 5 is the tag of INTEGER s, after 2 bytes of SEQUENCE header and 3 of r; 0x05 replaces
    // the INTEGER tag 0x02.
    badS[2 + 3] = 0x05;
    assertError(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE3, () -> AsymCrypt.derSignatureToRsSignature(badS));
    // A well-formed SEQUENCE of two one-byte INTEGERs, both zero, is still rejected.
    assertError(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE5, () -> AsymCrypt.derSignatureToRsSignature(new byte[] {0x30, 6, 2, 1, 0, 2, 1, 0}));
  }
}
