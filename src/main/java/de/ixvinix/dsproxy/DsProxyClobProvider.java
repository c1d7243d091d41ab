/*
 * Declares the contract for CLOB handling that a connection delegates to. It covers creating new
 * clobs, reading them from result-set columns and OUT parameters, updating result-set columns and
 * binding statement parameters, each time against the driver object passed in. A connection holds
 * one provider, starts with a generic implementation and can replace it, and callers fetch the
 * provider at each use. Each provider stays bound to the connection given at construction.
 */
package de.ixvinix.dsproxy;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Decides how CLOB values are created, read from and bound to the physical JDBC objects of a
 * connection.
 */
public abstract class DsProxyClobProvider {

	/**
	 * The owning connection, fixed at construction, so its identifier and metadata helpers are
	 * available to subclasses.
	 */
	protected final DsProxyConnection dsProxyConnection;

	/**
	 * DsProxyConnection builds its generic provider as the last step of its constructor and passes
	 * itself, so every field of the connection is already set when a provider receives it.
	 */
	public DsProxyClobProvider(DsProxyConnection con) {
		this.dsProxyConnection = con;
	}

	public abstract DsProxyClob createClob() throws SQLException;

	public abstract DsProxyClob getClob(ResultSet resultSet, int columnIndex) throws SQLException;

	public abstract DsProxyClob getClob(ResultSet resultSet, String columnLabel) throws SQLException;

	public abstract void updateClob(ResultSet resultSet, int columnIndex, Clob x) throws SQLException;

	public abstract void updateClob(ResultSet resultSet, String columnLabel, Clob x) throws SQLException;

	public abstract void updateClob(ResultSet resultSet, int columnIndex, Reader reader) throws SQLException;

	public abstract void updateClob(ResultSet resultSet, String columnLabel, Reader reader) throws SQLException;

	public abstract void updateClob(ResultSet resultSet, int columnIndex, Reader reader, long length) throws SQLException;

	public abstract void updateClob(ResultSet resultSet, String columnLabel, Reader reader, long length) throws SQLException;

	/**
	 * The CallableStatement methods receive the physical driver statement, not the proxy, so an
	 * implementation works on the driver object directly.
	 */
	public abstract DsProxyClob getClob(CallableStatement callableStatement, int parameterIndex) throws SQLException;

	public abstract DsProxyClob getClob(CallableStatement callableStatement, String parameterName) throws SQLException;

	public abstract void setClob(CallableStatement callableStatement, String parameterName, Clob x) throws SQLException;

	public abstract void setClob(CallableStatement callableStatement, String parameterName, Reader reader, long length) throws SQLException;

	public abstract void setClob(CallableStatement callableStatement, String parameterName, Reader reader) throws SQLException;

	public abstract void setClob(PreparedStatement preparedStatement, int parameterIndex, Clob x) throws SQLException;

	public abstract void setClob(PreparedStatement preparedStatement, int parameterIndex, Reader reader, long length) throws SQLException;

	public abstract void setClob(PreparedStatement preparedStatement, int parameterIndex, Reader reader) throws SQLException;

	/**
	 * setNull takes any sqlType code, plus an optional type name, in the same shape as
	 * PreparedStatement.setNull.
	 */
	public abstract void setNull(PreparedStatement preparedStatement, int parameterIndex, int sqlType) throws SQLException;

	public abstract void setNull(PreparedStatement preparedStatement, int parameterIndex, int sqlType, String typeName) throws SQLException;
}
