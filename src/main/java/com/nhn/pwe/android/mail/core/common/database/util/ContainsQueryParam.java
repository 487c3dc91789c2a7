/*
 * Builds an IN or NOT IN membership test for a QueryParamBuilder where clause, with one "?"
 * placeholder per value, so the placeholder count always matches getValueCount. The Integer
 * constructor first turns each number into its decimal string, since selection arguments are
 * strings.
 */
package com.nhn.pwe.android.mail.core.common.database.util;

import java.util.Arrays;

public class ContainsQueryParam  implements QueryParamBuilder.QueryParamInterface {

	private String param;
	private boolean bContain;
	private String[] values;
	private QueryParamBuilder.JoinType paramJoinType;

	public ContainsQueryParam(QueryParamBuilder.JoinType paramJoinType, String param, boolean bContain, String... values) {
		this.paramJoinType = paramJoinType;
		this.bContain = bContain;
		this.param = param;
		this.values = values;
	}

	public ContainsQueryParam(QueryParamBuilder.JoinType paramJoinType, String param, boolean bContain, Integer... values) {
		this.paramJoinType = paramJoinType;
		this.bContain = bContain;
		this.param = param;

		this.values = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			this.values[i] = Integer.toString(values[i]);
		}
	}

	@Override
	public QueryParamBuilder.JoinType getParamJoinType() {
		return paramJoinType;
	}

	@Override
	public String getQueryParams() {
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append(" ");
		paramBuilder.append(param);
		paramBuilder.append( bContain ? " IN " : " NOT IN");
		paramBuilder.append("( ");

		// Three values give " col IN ( ?, ?, ?) "; an empty array gives " col IN ( ) " and binds
		// no arguments.
		for (int i = 0; i < values.length; i++) {
			if (i != 0) {
				paramBuilder.append(", ");
			}
			paramBuilder.append("?");
		}

		paramBuilder.append(") ");
		return paramBuilder.toString();
	}

	@Override
	public String[] getValues() {
		// Returns the held array itself, not a copy.
		return values;
	}

	@Override
	public int getValueCount() {
		return values.length;
	}

	@Override
	public QueryParamBuilder.QueryParamInterface copy() {
		// The array is duplicated so the new instance does not share it with this one.
		String[] copiedValues = Arrays.copyOf(values, values.length);
		return new ContainsQueryParam(paramJoinType, param, bContain, copiedValues);
	}
}
