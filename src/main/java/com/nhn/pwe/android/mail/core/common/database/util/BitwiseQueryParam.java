/*
 * Wraps a caller-written condition string as one element of a QueryParamBuilder where clause. The
 * text is emitted verbatim and adds no bound values, so any literal it needs must already be
 * inside the string.
 */
package com.nhn.pwe.android.mail.core.common.database.util;

public class BitwiseQueryParam implements QueryParamBuilder.QueryParamInterface {

	private String param;
	private QueryParamBuilder.JoinType paramJoinType;

	public BitwiseQueryParam(QueryParamBuilder.JoinType paramJoinType, String param) {
		this.paramJoinType = paramJoinType;
		this.param = param;
	}

	@Override
	public QueryParamBuilder.JoinType getParamJoinType() {
		return paramJoinType;
	}

	@Override
	public String getQueryParams() {
		return param;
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
		return new BitwiseQueryParam(paramJoinType, param);
	}
}
