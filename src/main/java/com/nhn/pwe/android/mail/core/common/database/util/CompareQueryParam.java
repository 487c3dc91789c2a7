/*
 * Produces one binary comparison for a QueryParamBuilder where clause. It renders the column, an
 * operator from CompareType and a single "?" placeholder, and returns the compared value
 * separately so it is bound as a selection argument rather than spliced into the SQL.
 */
package com.nhn.pwe.android.mail.core.common.database.util;

public class CompareQueryParam implements QueryParamBuilder.QueryParamInterface {

	private String param;
	private CompareType compareType;
	private String value;
	private QueryParamBuilder.JoinType paramJoinType;

	public CompareQueryParam(QueryParamBuilder.JoinType paramJoinType, String param, CompareType compareType, String value) {
		this.paramJoinType = paramJoinType;
		this.param = param;
		this.compareType = compareType;
		this.value = value;
	}

	@Override
	public QueryParamBuilder.JoinType getParamJoinType() {
		return paramJoinType;
	}

	@Override
	public String getQueryParams() {
		// For param "date", TYPE_LARGER and value "100" this yields " date >  ? " and getValues
		// gives {"100"}.
		return " " + param + compareType.getTypeString() + " ? ";
	}

	@Override
	public String[] getValues() {
		return new String[] { value };
	}

	@Override
	public int getValueCount() {
		return 1;
	}

	@Override
	public QueryParamBuilder.QueryParamInterface copy() {
		return new CompareQueryParam(paramJoinType, param, compareType, value);
	}

	/**
	 * Each operator string carries its own surrounding spaces, so no extra padding is needed
	 * around it.
	 */
	public enum CompareType {
		TYPE_EQUAL(" = "),
		TYPE_LARGER(" > "),
		TYPE_LESS(" < "),
		TYPE_NOT_EQUAL(" != "),
		TYPE_LARGER_OR_EQUAL(" >= "),
		TYPE_LESS_OR_EQUAL(" <= ")
		;
		private final String typeString;

		CompareType(String typeString) {
			this.typeString = typeString;
		}

		public String getTypeString() {
			return typeString;
		}
	}
}
