package de.ixvinix.dsproxy;

import java.sql.Types;

/**
 * A column of a table as DatabaseMetaData.getColumns describes it.
 */
public class DsProxyColumn {

	private final String columnName;
	private final int sqlType;
	private final String typeName;
	private final int size;
	private final int scale;

	public DsProxyColumn(String columnName, int sqlType, String typeName, int size, int scale) {
		this.columnName = columnName;
		this.sqlType = sqlType;
		this.typeName = typeName;
		this.size = size;
		this.scale = scale;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The java.sql.Types code. */
	public int getSqlType() {
		return sqlType;
	}

	/**
	 * The type as a column definition writes it: character and binary types with their size,
	 * DECIMAL and NUMERIC with size and scale, when a size is known; e.g. VARCHAR(20),
	 * NUMBER(10,2).
	 */
	public String getCompleteType() {
		if (size <= 0) {
			return typeName;
		}
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			return typeName + "(" + size + ")";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return typeName + "(" + size + "," + Math.max(scale, 0) + ")";
		default:
			return typeName;
		}
	}
}
