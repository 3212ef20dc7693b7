/*
 * Atomic column domains, each carrying the Java class of its parsed values, a JDBC type code and
 * name, and a precision. Each constant also supplies SQL type names per database. Each constant
 * registers those names with SupportedDatabase from its own constructor. parse turns a token's
 * text into a Java value. toJournalFormat turns a value back into journal text, so the two should
 * round-trip.
 */
package journal.schema;

import java.sql.Timestamp;
import java.util.Date;

import journal.action.sql.SupportedDatabase;
import journal.reader.Token;

/**
 * <p>Conversion between java types and database types</p>
 * 
 * Domains are intended to be atomic types, which do not need
 * to be further be decomposed.
 * 
 * There is a one to many relationship between a Domain and a Sql type.
 * However, the conversion is not uniform across databases. For example,
 * for the Timestamp domain, uses a DATETIME for MySql, a TIMESTAMP for 
 * PostgreSQL or Oracle.
 */
public enum Domain
{

	INT(Number.class, java.sql.Types.INTEGER, "INTEGER", 10) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "INTEGER");
			SupportedDatabase.SQLite.defineMapping(this, "INTEGER");
			SupportedDatabase.Oracle.defineMapping(this, "NUMBER(10)");
			SupportedDatabase.PostgreSQL.defineMapping(this, "INTEGER");
		}

		@Override
		public Integer parse(Token token) {
			// decode reads a leading "0" as octal and "0x" or "#" as hex, so "010" gives 8 while
			// "12" gives 12; values outside the int range throw NumberFormatException.
			return Integer.decode(token.getValue());
		}

		@Override
		public String toJournalFormat(Object o) {
			return o.toString();
		}
	},

	KEY(String.class, java.sql.Types.VARCHAR, "VARCHAR(750)", 1024) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "VARCHAR(400) BINARY");
			SupportedDatabase.SQLite.defineMapping(this, "VARCHAR(1024)");
			SupportedDatabase.Oracle.defineMapping(this, "VARCHAR2(1024)");
			SupportedDatabase.PostgreSQL.defineMapping(this, "VARCHAR(1024)");
		}

		@Override
		public String parse(Token token) {
			return token.getValue();
		}

		@Override
		public String toJournalFormat(Object o) {
            StringBuffer buf = new StringBuffer();
            buf.append("@");
            // Doubles each @ and wraps the result in @, which the tokenizer's string reader
            // undoes: "a@b" is written as "@a@@b@". The @ has no special meaning in a regular
            // expression, so replaceAll matches it literally.
            buf.append(o.toString().replaceAll("@", "@@"));
            buf.append("@");
            return buf.toString();
		}
	},

	TEXT(String.class, java.sql.Types.LONGVARCHAR, "TEXT", 65536) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "TEXT");
			SupportedDatabase.SQLite.defineMapping(this, "TEXT");
			SupportedDatabase.Oracle.defineMapping(this, "CLOB");
			SupportedDatabase.PostgreSQL.defineMapping(this, "TEXT");
		}

		@Override
		public String parse(Token token) {
			return token.getValue();
		}

		@Override
		public String toJournalFormat(Object o) {
            // Written exactly as KEY values are, so both read back as string tokens.
            StringBuffer buf = new StringBuffer();
            buf.append("@");
            buf.append(o.toString().replaceAll("@", "@@"));
            buf.append("@");
            return buf.toString();
		}
	},

	OCTET(String.class, java.sql.Types.CHAR, "CHAR(32)", 32) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "CHAR(32)");
			SupportedDatabase.SQLite.defineMapping(this, "CHAR(32)");
			SupportedDatabase.Oracle.defineMapping(this, "CHAR(32)");
			SupportedDatabase.PostgreSQL.defineMapping(this, "CHAR(32)");
		}

		@Override
		public String parse(Token token) {
			return token.getValue();
		}

		@Override
		public String toJournalFormat(Object o) {
			// Written without @ quoting, so the text is read back by the tokenizer's number path
			// and may hold only digits, A to F and '-'.
			return o.toString();
		}
	},

	OCTETS(String.class, java.sql.Types.LONGVARCHAR, "TEXT", 65535) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "TEXT");
			SupportedDatabase.SQLite.defineMapping(this, "TEXT");
			SupportedDatabase.Oracle.defineMapping(this, "CLOB");
			SupportedDatabase.PostgreSQL.defineMapping(this, "TEXT");
		}

		@Override
		public String parse(Token token) {
			return token.getValue();
		}

		@Override
		public String toJournalFormat(Object o) {
			// Also unquoted, so the same character limits as OCTET apply when it is read back.
			return o.toString();
		}
	},

	DATE(Timestamp.class, java.sql.Types.TIMESTAMP, "DATETIME", 0) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "DATETIME");
			SupportedDatabase.SQLite.defineMapping(this, "DATETIME");
			SupportedDatabase.Oracle.defineMapping(this, "TIMESTAMP");
			SupportedDatabase.PostgreSQL.defineMapping(this, "TIMESTAMP");
		}

		@Override
		public Date parse(Token token) {
			// The journal holds seconds since the epoch; "1200000000" becomes a Timestamp of
			// 1200000000000 ms.
			return new Timestamp(Long.parseLong(
					token.getValue()) * 1000);
		}

		@Override
		public String toJournalFormat(Object o) {
			// The cast means any object other than a Timestamp throws ClassCastException.
			Timestamp t = (Timestamp) o;
			// Integer division drops milliseconds, so 1200000000999 ms is written as "1200000000".
			return Long.toString(t.getTime() / 1000);
		}
	},

	INT8(Number.class, java.sql.Types.TINYINT, "INTEGER", 3) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "SMALLINT");
			SupportedDatabase.SQLite.defineMapping(this, "INTEGER");
			SupportedDatabase.Oracle.defineMapping(this, "NUMBER(3)");
			SupportedDatabase.PostgreSQL.defineMapping(this, "SMALLINT");
		}

		@Override
		public Short parse(Token token) {
			// Yields a Short, so values outside -32768 to 32767 throw NumberFormatException, even
			// though the precision is 3 and the JDBC code is TINYINT.
			return Short.decode(token.getValue());
		}

		@Override
		public String toJournalFormat(Object o) {
			return o.toString();
		}
	},

	INT64(Number.class, java.sql.Types.BIGINT, "BIGINT", 19) {
		@Override
		protected void initialize() {
			SupportedDatabase.MySQL.defineMapping(this, "BIGINT");
			SupportedDatabase.SQLite.defineMapping(this, "BIGINT");
			SupportedDatabase.Oracle.defineMapping(this, "NUMBER(20)");
			SupportedDatabase.PostgreSQL.defineMapping(this, "BIGINT");
		}

		@Override
		public Long parse(Token token) {
			// Long.decode follows the same octal and hex prefix rules as INT, over the long range.
			return Long.decode(token.getValue());
		}

		@Override
		public String toJournalFormat(Object o) {
			return o.toString();
		}
	};

	/**
	 * The Java class of parsed values.
	 */
	final Class<?> javaType;
	final String jdbcTypeName;
	final int jdbcType;
	final long targetPrecision;

	Domain(Class<?> javaType, int jdbcType, String jdbcTypeName, long targetPrecision) {
		this.javaType = javaType;
		this.jdbcType = jdbcType;
		this.jdbcTypeName = jdbcTypeName;
		this.targetPrecision = targetPrecision;

		// Runs inside each constant's constructor, so all the database mappings are registered
		// while Domain itself is being initialized, before any caller can reach a constant.
		initialize();
	}

	protected abstract void initialize();

	public Class<?> getJavaType() {
		return javaType;
	}

	public String getJdbcTypeName() {
		return jdbcTypeName;
	}

	public int getJdbcType() {
		return jdbcType;
	}

	public long getTargetPrecision() {
		return targetPrecision;
	}

	/**
	 * The concrete result class varies by constant: Integer, String, Timestamp, Short or Long.
	 */
	public abstract Comparable<? extends Object> parse(Token t);

	/**
	 * Should produce text that parse, after tokenizing, turns back into an equal value.
	 */
	public abstract String toJournalFormat(Object o);
}
