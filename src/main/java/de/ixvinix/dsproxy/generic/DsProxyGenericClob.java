/*
 * Holds a character large object entirely in one in-memory String, using JDBC's 1-based positions,
 * with null content counted as empty. getCharacterStream(pos, len) reads through getSubString,
 * which clamps reads that run past the end, while both setString overloads overwrite a span by
 * joining the prefix, the new text and whatever follows. Positions or lengths that pass
 * Integer.MAX_VALUE raise SQLException, and the ASCII-stream, writer and search methods throw
 * SQLFeatureNotSupportedException.
 */
package de.ixvinix.dsproxy.generic;

import de.ixvinix.dsproxy.DsProxyClob;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class DsProxyGenericClob extends DsProxyClob {

	/**
	 * Both null and "" mean empty here; length() reports 0 for null, and the readers and writers
	 * substitute "" for it.
	 */
	private String content = null;

	public static DsProxyGenericClob createDsProxyGenericClob(String s) {
		DsProxyGenericClob dsProxyGenericClob = new DsProxyGenericClob();
		dsProxyGenericClob.setContent(s);
		return dsProxyGenericClob;
	}

	public void setContent(String s) {
		this.content = s;
	}

	public String getContent() throws SQLException {
		return this.content;
	}

	/**
	 * Only a String is held, so there is nothing to release; the object keeps its content and
	 * stays usable afterwards.
	 */
	@Override
	public void free() throws SQLException {

	}

	@Override
	public long length() throws SQLException {
		if (this.content == null) {
			return 0;
		}
		return this.content.length();
	}

	@Override
	public Reader getCharacterStream(long pos, long len) throws SQLException {
		if (pos + len > Integer.MAX_VALUE) {
			throw new SQLException("Large Clobs are not supported");
		}
		// getSubString clamps the range, so reading past the end gives a shorter stream, e.g.
		// content "hello", pos 4, len 10 yields "lo".
		String result = this.getSubString(pos, (int) len);

		if (result == null) {
			result = "";
		}
		return new StringReader(result);
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return new StringReader(this.content == null ? "" : this.content);
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		throw new SQLFeatureNotSupportedException("Method getAsciiStream not implemented");
	}

	@Override
	public long position(String searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException("Method position not implemented");
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException("Method position not implemented");
	}

	@Override
	public int setString(long pos, String str) throws SQLException {

		// A null or empty string written at position 1 clears the content to null; at any other
		// position nothing changes, and 0 is returned.
		if ((str == null) || (str.length() == 0)) {
			if (pos == 1) {
				this.content = null;
			}
			return 0;
		}

		int conLen = (int) this.length();
		int strLen = str.length();

		if (pos + strLen > Integer.MAX_VALUE) {
			throw new SQLException("Large Clobs are not supported");
		}
		// pos may be at most length + 1, so a write can append directly after the end but cannot
		// leave a gap, e.g. for content "abc" pos 4 appends and pos 5 throws.
		if ((conLen < (int) pos - 1) || (pos < 1) || (strLen < 1)) {
			throw new SQLException("Index out of bounds");
		}

		String cont = (this.content == null ? "" : this.content);
		// Characters are overwritten, not inserted: for content "abcdef", pos 2 and str "XY",
		// before is "a" and after is cont.substring(3) = "def", giving "aXYdef".
		String before = ((conLen == 0) || (pos == 1) ? "" : cont.substring(0, (int) pos - 1)),
				after = conLen < (int) pos - 1 + strLen ? "" : cont.substring((int) pos - 1 + strLen);

		this.content = before + str + after;
		return strLen;
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		// Unlike the other overload, a null source at position 1 sets the content to "" rather
		// than null.
		if (str == null) {
			if (pos == 1) {
				this.content = "";
			}
			return 0;
		}

		int conLen = (int) this.length();
		int strLen = str.length();

		if (pos + len > Integer.MAX_VALUE) {
			throw new SQLException("Large Clobs are not supported");
		}
		// offset is 1-based into str, len must be at least 1, and str must hold offset - 1 + len
		// characters.
		if ((conLen < (int) pos - 1) || (pos < 1) || (len < 0) || (offset < 1) || (len < 1)
				|| (strLen < offset - 1 + len)) {
			throw new SQLException("Index out of bounds");
		}

		if (len > 0) {
			String cont = (this.content == null ? "" : this.content);
			// A write that runs past the end drops the old tail, e.g. content "abc", pos 3, str
			// "WXYZ", offset 2, len 2 gives "ab" + "XY" = "abXY".
			if (conLen < (int) pos - 1 + len) {
				this.content = cont.substring(0, (int) pos - 1) + str.substring(offset - 1, offset - 1 + len);
			} else {
				this.content = cont.substring(0, (int) pos - 1) + str.substring(offset - 1, offset - 1 + len)
						+ cont.substring((int) pos - 1 + len);
			}

		}
		return len;
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException("Method setAsciiStream not implemented");
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException("Method setCharacterStream not implemented");
	}

	@Override
	public String getSubString(long pos, int len) throws SQLException {
		int conLen = (int) this.length();

		if (pos + len > Integer.MAX_VALUE) {
			throw new SQLException("Large Clobs are not supported");
		}
		if ((pos < 1) || (len < 0)) {
			throw new SQLException("Index out of bounds");
		}
		// A start past the last character, or a zero length, returns "" instead of throwing.
		if ((conLen < (int) pos) || (len == 0)) {
			return "";
		}

		String cont = (this.content == null ? "" : this.content);

		// Clamps to the end, e.g. content "hello", pos 2, len 10 returns "ello".
		if (conLen < (int) pos - 1 + len) {
			return cont.substring((int) pos - 1);
		}

		return cont.substring((int) pos - 1, (int) pos - 1 + len);
	}

	@Override
	public void truncate(long len) throws SQLException {
		if (len > Integer.MAX_VALUE) {
			throw new SQLException("Large Clobs are not supported");
		}
		if (len < 0 || len > length()) {
			throw new SQLException("Index out of bounds");
		}
		// Truncating to zero stores null; in the else branch len is at least 1 and no more than
		// length(), so content is non-null there.
		if (len == 0) {
			this.content = null;
		} else {
			this.content = this.content.substring(0, (int) len);
		}
	}
}
