package de.ixvinix.security.jwt;

/**
 * JWT header of an unsigned token (alg "none"): the signature part is empty.
 * {@link JWTHeader#parseAndOptionalValidateToken} rejects such tokens when it validates.
 */
public class JWTNoneHeader extends JWTHeader
{

  public JWTNoneHeader()
  {
    this.setAlg("none");
  }

  @Override
  public String buildSignature(final String headerPayload, final String secret)
  {
    return "";
  }

  @Override
  public boolean validateJWTSignature(final String JWTHeaderAndPayload, final String JWTSignature, final String secret)
  {
    return JWTSignature.isEmpty();
  }
}
