package de.ixvinix.security.asymcrypt;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.function.Supplier;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Asymmetric keys from PEM files (read with BouncyCastle) and the conversion of ECDSA signatures
 * between the DER form of Java and the raw R|S form of JWT.
 */
public class AsymCrypt
{
  /** Decrypts encrypted keys; the keys themselves are built by the JDK's provider, whose Signature takes only its own EC keys. */
  private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

  /** Byte widths of R and S for the curves P-256, P-384 and P-521. */
  private static final int[] RS_WIDTHS = {32, 48, 66};

  private static IxvinixException error(final IxvinixErrorID id, final String method, final Exception e)
  {
    return new IxvinixException(id, "security", "Key handling", "AsymCrypt." + method, e);
  }

  private static Object readPem(final String fileName, final IxvinixErrorID readError, final String method) throws IxvinixException
  {
    if (fileName == null || !Files.isReadable(Path.of(fileName)))
    {
      throw error(IxvinixErrorID.ERR_KEYFILE_NOT_FOUND, method, null);
    }
    try (Reader reader = new FileReader(fileName); PEMParser parser = new PEMParser(reader))
    {
      return parser.readObject();
    } catch (IOException e)
    {
      throw error(readError, method, e);
    }
  }

  /**
   * Reads a private key from a PEM file: PKCS#8 ("PRIVATE KEY"), encrypted PKCS#8 ("ENCRYPTED
   * PRIVATE KEY") or a traditional key pair such as "EC PRIVATE KEY", encrypted or not.
   *
   * @param fileName the PEM file.
   * @param password supplies the password of an encrypted key; asked only for such a key.
   * @return the private key.
   */
  public static PrivateKey fileToPrivateKey(final String fileName, final Supplier<char[]> password) throws IxvinixException
  {
    final Object pem = readPem(fileName, IxvinixErrorID.ERR_PARSE_PRIVATE_KEY, "fileToPrivateKey");
    final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
    try
    {
      if (pem instanceof PrivateKeyInfo)
      {
        return converter.getPrivateKey((PrivateKeyInfo) pem);
      }
      if (pem instanceof PEMKeyPair)
      {
        return converter.getKeyPair((PEMKeyPair) pem).getPrivate();
      }
      if (!(pem instanceof PKCS8EncryptedPrivateKeyInfo || pem instanceof PEMEncryptedKeyPair))
      {
        throw error(IxvinixErrorID.ERR_INVALID_ENCRYPTION_CLASS, "fileToPrivateKey", null);
      }
      final char[] pw = password.get();
      if (pw == null)
      {
        throw error(IxvinixErrorID.ERR_MISSING_PRIVATE_KEY_PASSWORD, "fileToPrivateKey", null);
      }
      if (pem instanceof PEMEncryptedKeyPair)
      {
        return converter.getKeyPair(((PEMEncryptedKeyPair) pem).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(PROVIDER).build(pw))).getPrivate();
      }
      return converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) pem).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(PROVIDER).build(pw)));
    } catch (IxvinixException e)
    {
      throw e;
    } catch (Exception e)
    {
      // a wrong password, an unknown algorithm or a broken key
      throw error(IxvinixErrorID.ERR_GENERAL_ERROR_PRIVATE_KEY, "fileToPrivateKey", e);
    }
  }

  /**
   * Reads a public key ("PUBLIC KEY") from a PEM file.
   *
   * @param fileName the PEM file.
   * @return the public key.
   */
  public static PublicKey fileToPublicKey(final String fileName) throws IxvinixException
  {
    final Object pem = readPem(fileName, IxvinixErrorID.ERR_GENERAL_ERROR_PUBLIC_KEY, "fileToPublicKey");
    if (!(pem instanceof SubjectPublicKeyInfo))
    {
      throw error(IxvinixErrorID.ERR_INVALID_ENCRYPTION_CLASS, "fileToPublicKey", null);
    }
    try
    {
      return new JcaPEMKeyConverter().getPublicKey((SubjectPublicKeyInfo) pem);
    } catch (IOException e)
    {
      throw error(IxvinixErrorID.ERR_GENERAL_ERROR_PUBLIC_KEY, "fileToPublicKey", e);
    }
  }

  /**
   * Converts a DER signature {@literal SEQUENCE { INTEGER r, INTEGER s }} to R|S, each padded to the
   * width of the smallest of P-256, P-384 and P-521 that holds both.
   */
  public static byte[] derSignatureToRsSignature(final byte[] der) throws IxvinixException
  {
    // the sequence length in short form, or in long form with one length byte (0x81)
    final int i = der.length > 2 && der[1] == (byte) 0x81 ? 3 : 2;
    if (der.length < 8 || der[0] != 0x30 || (der[1] < 0 && i == 2) || (der[i - 1] & 0xff) != der.length - i)
    {
      throw error(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE1, "derSignatureToRsSignature", null);
    }
    final int rLen = der[i + 1] & 0xff;
    if (der[i] != 0x02 || rLen == 0)
    {
      throw error(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE2, "derSignatureToRsSignature", null);
    }
    final int s0 = i + 2 + rLen;
    if (s0 + 2 >= der.length || der[s0] != 0x02)
    {
      throw error(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE3, "derSignatureToRsSignature", null);
    }
    if (s0 + 2 + (der[s0 + 1] & 0xff) != der.length)
    {
      throw error(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE4, "derSignatureToRsSignature", null);
    }
    final BigInteger r = new BigInteger(1, Arrays.copyOfRange(der, i + 2, s0));
    final BigInteger s = new BigInteger(1, Arrays.copyOfRange(der, s0 + 2, der.length));
    if (r.signum() == 0 && s.signum() == 0)
    {
      throw error(IxvinixErrorID.ERR_INVALID_DER_SIGNATURE5, "derSignatureToRsSignature", null);
    }
    final int bytes = (Math.max(r.bitLength(), s.bitLength()) + 7) / 8;
    final int width = Arrays.stream(RS_WIDTHS).filter(w -> w >= bytes).findFirst().orElse(bytes);
    final byte[] rs = new byte[2 * width];
    copyUnsigned(r, rs, width);
    copyUnsigned(s, rs, 2 * width);
    return rs;
  }

  /** Writes the unsigned bytes of n right-aligned so that they end before index end. */
  private static void copyUnsigned(final BigInteger n, final byte[] target, final int end)
  {
    final byte[] b = n.toByteArray();
    final int len = b[0] == 0 ? b.length - 1 : b.length;
    System.arraycopy(b, b.length - len, target, end - len, len);
  }

  /**
   * Converts a raw R|S signature (two halves of equal length) to DER.
   */
  public static byte[] rsSignatureToDerSignature(final byte[] rs) throws IxvinixException
  {
    if (rs.length == 0 || rs.length % 2 != 0 || rs.length > 2 * RS_WIDTHS[RS_WIDTHS.length - 1])
    {
      throw error(IxvinixErrorID.ERR_INVALID_RS_SIGNATURE1, "rsSignatureToDerSignature", null);
    }
    // toByteArray gives the shortest two's complement form, with a leading 0 where the high bit is set
    final byte[] r = new BigInteger(1, Arrays.copyOfRange(rs, 0, rs.length / 2)).toByteArray();
    final byte[] s = new BigInteger(1, Arrays.copyOfRange(rs, rs.length / 2, rs.length)).toByteArray();
    if (r.length == 1 && r[0] == 0 && s.length == 1 && s[0] == 0)
    {
      throw error(IxvinixErrorID.ERR_INVALID_RS_SIGNATURE2, "rsSignatureToDerSignature", null);
    }
    final int len = 4 + r.length + s.length;
    final ByteArrayOutputStream der = new ByteArrayOutputStream();
    der.write(0x30);
    if (len > 127)
    {
      der.write(0x81);
    }
    der.write(len);
    der.write(0x02);
    der.write(r.length);
    der.writeBytes(r);
    der.write(0x02);
    der.write(s.length);
    der.writeBytes(s);
    return der.toByteArray();
  }
}
