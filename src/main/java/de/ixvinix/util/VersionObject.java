package de.ixvinix.util;

import java.util.Arrays;

/**
 * A dotted numeric version such as "5.1.3". Missing trailing parts count as 0, so "5" equals "5.0.0",
 * and each part compares as a number, so "1.10" is above "1.9".
 */
public class VersionObject implements Comparable<VersionObject>
{
  private final int[] parts;

  /**
   * @param version the dotted version text; surrounding blanks are ignored.
   * @throws NumberFormatException if a part is not a number.
   */
  public VersionObject(final String version)
  {
    this.parts = Arrays.stream(version.trim().split("\\.")).mapToInt(Integer::parseInt).toArray();
  }

  @Override
  public int compareTo(final VersionObject other)
  {
    for (int i = 0; i < Math.max(parts.length, other.parts.length); i++)
    {
      final int c = Integer.compare(i < parts.length ? parts[i] : 0, i < other.parts.length ? other.parts[i] : 0);
      if (c != 0)
      {
        return c;
      }
    }
    return 0;
  }

  /**
   * @return {@code true} if this version is the same as or above the other one.
   */
  public boolean isHigherOrEqualsThan(final VersionObject other)
  {
    return compareTo(other) >= 0;
  }
}
