/*
 * Maps CLOB access onto plain string access: reading a CLOB column or OUT parameter fetches it
 * with getString and wraps the text in a DsProxyGenericClob, and writing one turns the value back
 * into a String for updateString or setString. Two private helpers do that conversion,
 * getClobContent for Clob objects and readerToString for character streams, and both pass null
 * through as a null string. Length arguments are ignored because the whole stream is read. Both
 * setNull overloads bind VARCHAR whatever type is asked for.
 */
package de.ixvinix.dsproxy.generic;

import de.ixvinix.dsproxy.DsProxyClob;
import de.ixvinix.dsproxy.DsProxyClobProvider;
import de.ixvinix.dsproxy.DsProxyConnection;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DsProxyGenericClobProvider extends DsProxyClobProvider {

	public DsProxyGenericClobProvider(DsProxyConnection con) {
		super(con);
	}

	@Override
	public DsProxyClob createClob() throws SQLException {
		// New clobs start with "" rather than null content.
		return DsProxyGenericClob.createDsProxyGenericClob("");
	}

	public DsProxyClob toClob(String s) {
		return DsProxyGenericClob.createDsProxyGenericClob(s);
	}

	@Override
	public DsProxyClob getClob(ResultSet resultSet, int columnIndex) throws SQLException {
		// getString returns null for SQL NULL, so the caller gets a clob with null content, not a
		// null reference.
		return DsProxyGenericClob.createDsProxyGenericClob(resultSet.getString(columnIndex));
	}

	@Override
	public DsProxyClob getClob(ResultSet resultSet, String columnLabel) throws SQLException {
		return DsProxyGenericClob.createDsProxyGenericClob(resultSet.getString(columnLabel));
	}

	/**
	 * Reads the whole stream into memory; a null reader yields null, and an IOException is
	 * rethrown as SQLException with the original as its cause.
	 */
	private String readerToString(Reader reader) throws SQLException {
		String content = null;
		if (reader != null) {
			try {
				StringWriter writer = new StringWriter();
				reader.transferTo(writer);
				content = writer.toString();
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
		return content;
	}

	/**
	 * For this package's own clobs the stored string is taken directly, so null content stays null
	 * rather than becoming ""; any other Clob is copied whole through getSubString(1, length).
	 */
	private String getClobContent(Clob x) throws SQLException {
		String content;
		if (x == null) {
			content = null;
		} else if (x instanceof DsProxyGenericClob) {
			content = ((DsProxyGenericClob) x).getContent();
		} else {
			content = x.getSubString(1, (int) x.length());
		}
		return content;
	}

	@Override
	public void updateClob(ResultSet resultSet, int columnIndex, Clob x) throws SQLException {
		resultSet.updateString(columnIndex, getClobContent(x));
	}

	@Override
	public void updateClob(ResultSet resultSet, String columnLabel, Clob x) throws SQLException {
		resultSet.updateString(columnLabel, getClobContent(x));
	}

	@Override
	public void updateClob(ResultSet resultSet, int columnIndex, Reader reader) throws SQLException {
		resultSet.updateString(columnIndex, readerToString(reader));

	}

	@Override
	public void updateClob(ResultSet resultSet, String columnLabel, Reader reader) throws SQLException {
		resultSet.updateString(columnLabel, readerToString(reader));
		
	}

	/**
	 * The length hint is dropped; the reader overload reads until the end of the stream.
	 */
	@Override
	public void updateClob(ResultSet resultSet, int columnIndex, Reader reader, long length) throws SQLException {
		this.updateClob(resultSet, columnIndex, reader);
		
	}

	@Override
	public void updateClob(ResultSet resultSet, String columnLabel, Reader reader, long length) throws SQLException {
		this.updateClob(resultSet, columnLabel, reader);
		
	}

	/**
	 * Callable-statement parameters are wrapped the same way as result-set columns, with null for
	 * SQL NULL.
	 */
	@Override
	public DsProxyClob getClob(CallableStatement callableStatement, int parameterIndex) throws SQLException {
		return DsProxyGenericClob.createDsProxyGenericClob(callableStatement.getString(parameterIndex));
	}

	@Override
	public DsProxyClob getClob(CallableStatement callableStatement, String parameterName) throws SQLException {
		return DsProxyGenericClob.createDsProxyGenericClob(callableStatement.getString(parameterName));
	}

	@Override
	public void setClob(CallableStatement callableStatement, String parameterName, Clob x) throws SQLException {
		callableStatement.setString(parameterName, getClobContent(x));
	}

	/**
	 * The length argument is not used; the reader is read to its end.
	 */
	@Override
	public void setClob(CallableStatement callableStatement, String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setString(parameterName, readerToString(reader));
	}

	@Override
	public void setClob(CallableStatement callableStatement, String parameterName, Reader reader) throws SQLException {
		callableStatement.setString(parameterName, readerToString(reader));
	}

	@Override
	public void setClob(PreparedStatement preparedStatement, int parameterIndex, Clob x) throws SQLException {
		preparedStatement.setString(parameterIndex, getClobContent(x));
	}

	@Override
	public void setClob(PreparedStatement preparedStatement, int parameterIndex, Reader reader, long length) throws SQLException {
		preparedStatement.setString(parameterIndex, readerToString(reader));
		
	}

	@Override
	public void setClob(PreparedStatement preparedStatement, int parameterIndex, Reader reader) throws SQLException {
		preparedStatement.setString(parameterIndex, readerToString(reader));
	}

	/**
	 * sqlType is ignored and VARCHAR is bound, the type used for the strings that setClob passes.
	 */
	public void setNull(PreparedStatement preparedStatement, int parameterIndex, int sqlType) throws SQLException {
		preparedStatement.setNull(parameterIndex, Types.VARCHAR);
	}

	/**
	 * typeName is still passed on, alongside the fixed VARCHAR type.
	 */
	public void setNull(PreparedStatement preparedStatement, int parameterIndex, int sqlType, String typeName) throws SQLException {
		preparedStatement.setNull(parameterIndex, Types.VARCHAR, typeName);
	}
}
