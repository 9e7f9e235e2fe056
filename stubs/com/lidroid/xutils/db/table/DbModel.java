// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves: one result row of DbUtils.findDbModelAll.
package com.lidroid.xutils.db.table;

import java.util.Map;

public class DbModel {

	private final Map<String, String> values;

	public DbModel(Map<String, String> values) {
		this.values = values;
	}

	public String getString(String column) {
		return values.get(column);
	}
}
