// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves: an SQL statement with bound arguments.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {

	private final String sql;
	private final Object[] bindArgs;

	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
	}

	public String getSql() {
		return sql;
	}

	/** The bound arguments as strings (null stays null). */
	public String[] getBindArgsAsStrings() {
		String[] args = new String[bindArgs.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
		}
		return args;
	}
}
