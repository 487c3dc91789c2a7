/*
 * Emits a "column LIKE ?" condition for a QueryParamBuilder where clause and binds an already
 * formatted pattern as its single value. LikeOption decides where "%" wildcards wrap the keyword
 * before the pattern is stored.
 */
package com.nhn.pwe.android.mail.core.common.database.util;

public class LikeQueryParam implements QueryParamBuilder.QueryParamInterface {
	private String param;
	private String patternValue;
	private QueryParamBuilder.JoinType paramJoinType;

	public LikeQueryParam(QueryParamBuilder.JoinType paramJoinType, String param, String patternValue) {
		this.paramJoinType = paramJoinType;
		this.param = param;
		this.patternValue = patternValue;
	}


	@Override
	public QueryParamBuilder.JoinType getParamJoinType() {
		return paramJoinType;
	}

	@Override
	public String getQueryParams() {
		return " " + param + " LIKE ? ";
	}

	@Override
	public String[] getValues() {
		return new String[] { patternValue };
	}

	@Override
	public int getValueCount() {
		return 1;
	}

	@Override
	public QueryParamBuilder.QueryParamInterface copy() {
		return new LikeQueryParam(paramJoinType, param, patternValue);
	}

	/**
	 * With keyword "abc", INCLUSIVE_INCLUSIVE gives "abc", INCLUSIVE_EXCLUSIVE "abc%",
	 * EXCLUSIVE_INCLUSIVE "%abc" and EXCLUSIVE_EXCLUSIVE "%abc%"; "%%" in a format string is a
	 * literal percent sign.
	 */
	public enum LikeOption {

		INCLUSIVE_INCLUSIVE("%s"),
		INCLUSIVE_EXCLUSIVE("%s%%"),
		EXCLUSIVE_INCLUSIVE("%%%s"),
		EXCLUSIVE_EXCLUSIVE("%%%s%%");

		private final String pattern;

		LikeOption(String pattern) {
			this.pattern = pattern;
		}

		public String applyPattern(String keyword) {
			return String.format(pattern, keyword);
		}
	}
}
