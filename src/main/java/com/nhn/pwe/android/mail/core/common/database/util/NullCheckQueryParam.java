/*
 * Renders an IS NULL or IS NOT NULL test on one column for a QueryParamBuilder where clause,
 * chosen by bNull. It contributes no selection arguments, so its value count is zero.
 */
package com.nhn.pwe.android.mail.core.common.database.util;

public class NullCheckQueryParam implements QueryParamBuilder.QueryParamInterface {

	private String param;
	private QueryParamBuilder.JoinType paramJoinType;
	private boolean bNull;

	public NullCheckQueryParam(QueryParamBuilder.JoinType paramJoinType, String param, boolean bNull) {
		this.paramJoinType = paramJoinType;
		this.param = param;
		this.bNull = bNull;
	}

	@Override
	public QueryParamBuilder.JoinType getParamJoinType() {
		return paramJoinType;
	}

	@Override
	public String getQueryParams() {
		// NULL can't be passed as a bound argument, so the keyword goes into the query itself
		return " " + param + (bNull ? " IS NULL " : " IS NOT NULL ");
	}

	@Override
	public String[] getValues() {
		return new String[0];
	}

	@Override
	public int getValueCount() {
		return 0;
	}

	@Override
	public QueryParamBuilder.QueryParamInterface copy() {
		return new NullCheckQueryParam(paramJoinType, param, bNull);
	}
}
