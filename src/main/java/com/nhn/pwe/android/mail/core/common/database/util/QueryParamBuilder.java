/*
 * Assembles a SQLite where clause and its selection arguments from an ordered list of condition
 * objects. Each add method appends one element that renders its own SQL fragment and the values
 * for its "?" placeholders. buildQueryParams joins the fragments with each element's join keyword,
 * and buildQueryValues gathers values in the same list order, so placeholders and arguments line
 * up by position. Calls without an explicit JoinType take one from the previous element, and
 * startGroup and endGroup add parentheses.
 */
package com.nhn.pwe.android.mail.core.common.database.util;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class QueryParamBuilder {

	/**
	 * Implementations must keep getValueCount equal to getValues().length, since buildQueryValues
	 * sizes its array from the counts and then fills it from the arrays.
	 */
	public static interface QueryParamInterface {

		// Query 조건을 연결하는 string 리턴( OR, AND 등)
		JoinType getParamJoinType();

		// Query 문에 들어갈 string 리턴
		String getQueryParams();

		// Parameter 로 들어가야 하는 값들
		String[] getValues();

		int getValueCount();

		QueryParamInterface copy();
	}

	/**
	 * Each keyword carries its own surrounding spaces. buildQueryParams never writes TYPE_FIRST;
	 * it marks a condition with no connective before it.
	 */
	public static enum JoinType {
		TYPE_FIRST(" "),
		TYPE_AND(" AND "),
		TYPE_OR(" OR "),
		TYPE_AND_NOT(" AND NOT "),
		TYPE_OR_NOT(" OR NOT ")
		;

		private final String typeString;

		JoinType(String typeString) {
			this.typeString = typeString;
		}

		public String getTypeString() {
			return typeString;
		}
	}

	/**
	 * Opens a parenthesised group. Its join type is written before "(", so the group as a whole is
	 * joined to whatever precedes it.
	 */
	public static class StartGroupParam implements QueryParamInterface {

		private JoinType paramJoinType;

		public StartGroupParam(JoinType paramJoinType) {
			this.paramJoinType = paramJoinType;
		}

		@Override
		public JoinType getParamJoinType() {
			return paramJoinType;
		}

		@Override
		public String getQueryParams() {
			return "(";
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
		public QueryParamInterface copy() {
			return new StartGroupParam(paramJoinType);
		}
	}

	/**
	 * Closes a group; TYPE_FIRST keeps any connective from being written before ")".
	 */
	public static class EndGroupParam implements QueryParamInterface {
		@Override
		public JoinType getParamJoinType() {
			return JoinType.TYPE_FIRST;
		}

		@Override
		public String getQueryParams() {
			return ")";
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
		public QueryParamInterface copy() {
			return new EndGroupParam();
		}
	}

	private ArrayList<QueryParamInterface> queryParamList;

	public QueryParamBuilder() {
		queryParamList = new ArrayList<QueryParamInterface>();
	}

	/**
	 * Each element is duplicated through its own copy(), so adding to or clearing either builder
	 * afterwards leaves the other unchanged.
	 */
	public static QueryParamBuilder copyOf(QueryParamBuilder originQueryParamBuilder) {
		QueryParamBuilder copiedQueryParamBuilder = new QueryParamBuilder();
		copiedQueryParamBuilder.queryParamList = new ArrayList<QueryParamInterface>();
		for (QueryParamInterface originQueryParamInterface : originQueryParamBuilder.queryParamList) {
			copiedQueryParamBuilder.queryParamList.add(originQueryParamInterface.copy());
		}
		return copiedQueryParamBuilder;
	}

	public String buildQueryParams() {
		// An empty builder returns null rather than "", the value SQLite query methods take for no
		// where clause.
		if (queryParamList.size() == 0) return null;

		StringBuilder builder = new StringBuilder();
		// startGroup(), addCompareQueryparam("a", TYPE_EQUAL, "1"),
		// addNullCheckQueryParam(TYPE_OR, "b", true) and endGroup() yield ( a = ? OR b IS NULL ),
		// apart from some doubled spaces that SQLite ignores.
		for (QueryParamInterface param : queryParamList) {
			// 첫번째 일 경우 연결 연산자 생략
			if (param.getParamJoinType() != JoinType.TYPE_FIRST) {
				builder.append(param.getParamJoinType().getTypeString());
			}
			builder.append(param.getQueryParams());
		}

		return builder.toString();
	}

	public String[] buildQueryValues() {
		// Null for an empty builder, matching buildQueryParams; a builder holding only groups,
		// null checks or bitwise conditions returns an empty array instead.
		if (queryParamList.size() == 0) return null;

		int valueCount = 0;
		// The first pass totals the counts so the array is sized once. The second copies values in
		// list order, which is the order their placeholders appear in the built string.
		for (QueryParamInterface param : queryParamList) {
			valueCount += param.getValueCount();
		}

		String[] values = new String[valueCount];

		int valueInputPos = 0;
		for (QueryParamInterface param : queryParamList) {
			for (String value : param.getValues()) {
				values[valueInputPos++] = value;
			}
		}

		return values;
	}

	public QueryParamBuilder clear() {
		queryParamList.clear();
		return this;
	}

	public QueryParamBuilder startGroup() {
		startGroup(getDefaultJoinType());
		return this;
	}

	public QueryParamBuilder startGroup(JoinType type) {
		queryParamList.add(new StartGroupParam(type));
		return this;
	}

	public QueryParamBuilder endGroup() {
		queryParamList.add(new EndGroupParam());
		return this;
	}

	/**
	 * An empty list or a StartGroupParam as the last element gives TYPE_FIRST; anything else,
	 * including an EndGroupParam, gives TYPE_AND. So conditions added without a type are ANDed,
	 * and OR needs an explicit TYPE_OR.
	 */
	private JoinType getDefaultJoinType() {
		return queryParamList.size() == 0 ? JoinType.TYPE_FIRST :
				queryParamList.get(queryParamList.size()-1) instanceof StartGroupParam ? JoinType.TYPE_FIRST :
						JoinType.TYPE_AND;
	}

	public QueryParamBuilder addCompareQueryparam(JoinType type, String param, CompareQueryParam.CompareType compareType, String value) {
		queryParamList.add(new CompareQueryParam(type, param, compareType, value));
		return this;
	}

	public QueryParamBuilder addCompareQueryparam(String param, CompareQueryParam.CompareType compareType, String value) {
		queryParamList.add(new CompareQueryParam(getDefaultJoinType(), param, compareType, value));
		return this;
	}

	/**
	 * The Integer and Long overloads only turn the number into its decimal string; the value is
	 * still bound as text.
	 */
	public QueryParamBuilder addCompareQueryparam(JoinType type, String param, CompareQueryParam.CompareType compareType, Integer value) {
		queryParamList.add(new CompareQueryParam(type, param, compareType, Integer.toString(value)));
		return this;
	}

	public QueryParamBuilder addCompareQueryparam(String param, CompareQueryParam.CompareType compareType, Integer value) {
		queryParamList.add(new CompareQueryParam(getDefaultJoinType(), param, compareType, Integer.toString(value)));
		return this;
	}

	public QueryParamBuilder addCompareQueryparam(JoinType type, String param, CompareQueryParam.CompareType compareType, Long value) {
		queryParamList.add(new CompareQueryParam(type, param, compareType, Long.toString(value)));
		return this;
	}

	public QueryParamBuilder addCompareQueryparam(String param, CompareQueryParam.CompareType compareType, Long value) {
		queryParamList.add(new CompareQueryParam(getDefaultJoinType(), param, compareType, Long.toString(value)));
		return this;
	}

	public QueryParamBuilder addNullCheckQueryParam(JoinType type, String param, boolean bNull) {
		queryParamList.add(new NullCheckQueryParam(type, param, bNull));
		return this;
	}

	public QueryParamBuilder addNullCheckQueryParam(String param, boolean bNull) {
		queryParamList.add(new NullCheckQueryParam(getDefaultJoinType(), param, bNull));
		return this;
	}

	/**
	 * Without a LikeOption the keyword is used unchanged, so any wildcards must already be in
	 * patternValue.
	 */
	public QueryParamBuilder addLikeQueryparam(JoinType paramJoinType, String param, String patternValue) {
		return addLikeQueryparam(paramJoinType, param, patternValue, LikeQueryParam.LikeOption.INCLUSIVE_INCLUSIVE);
	}

	public QueryParamBuilder addLikeQueryparam(String param, String patternValue) {
		return addLikeQueryparam(param, patternValue, LikeQueryParam.LikeOption.INCLUSIVE_INCLUSIVE);
	}

	public QueryParamBuilder addLikeQueryparam(JoinType paramJoinType, String param, String patternValue, LikeQueryParam.LikeOption likeOption) {
		// The option is applied here, once, so the stored value is the final LIKE pattern; for
		// example, "abc" with EXCLUSIVE_EXCLUSIVE becomes "%abc%".
		queryParamList.add(new LikeQueryParam(paramJoinType, param, likeOption.applyPattern(patternValue)));
		return this;
	}

	public QueryParamBuilder addLikeQueryparam(String param, String patternValue, LikeQueryParam.LikeOption likeOption) {
		queryParamList.add(new LikeQueryParam(getDefaultJoinType(), param, likeOption.applyPattern(patternValue)));
		return this;
	}

	public QueryParamBuilder addContainsQueryparam(JoinType paramJoinType, String param, boolean bContain, String... values) {
		queryParamList.add(new ContainsQueryParam(paramJoinType, param, bContain, values));
		return this;
	}

	public QueryParamBuilder addContainsQueryparam(String param, boolean bContain, String... values) {
		queryParamList.add(new ContainsQueryParam(getDefaultJoinType(), param, bContain, values));
		return this;
	}

	public QueryParamBuilder addContainsQueryparam(JoinType paramJoinType, String param, boolean bContain, Integer... values) {
		queryParamList.add(new ContainsQueryParam(paramJoinType, param, bContain, values));
		return this;
	}

	public QueryParamBuilder addContainsQueryparam(String param, boolean bContain, Integer... values) {
		queryParamList.add(new ContainsQueryParam(getDefaultJoinType(), param, bContain, values));
		return this;
	}

	public QueryParamBuilder addBitwiseQueryParam(JoinType paramJoinType, String param) {
		queryParamList.add(new BitwiseQueryParam(paramJoinType, param));
		return this;
	}

	public QueryParamBuilder addBitwiseQueryParam(String param) {
		queryParamList.add(new BitwiseQueryParam(getDefaultJoinType(), param));
		return this;
	}

	public QueryParamBuilder addQueryParam(QueryParamInterface queryParamInterface) {
		queryParamList.add(queryParamInterface);
		return this;
	}

	/**
	 * Turns ints into strings for use as selection arguments; a null or empty input gives null
	 * rather than an empty array.
	 */
	public static String[] convertParams(int... params) {
		String[] convertedParams;
		if (ArrayUtils.isEmpty(params)) {
			convertedParams = null;
		} else {
			int paramCount = params.length;
			convertedParams = new String[paramCount];
			for (int i = 0; i < paramCount; i++) {
				convertedParams[i] = Integer.toString(params[i]);
			}
		}
		return convertedParams;
	}

	public boolean isEmpty() {
		return queryParamList.size() == 0;
	}
}
