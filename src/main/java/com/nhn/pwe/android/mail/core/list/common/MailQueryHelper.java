/*
 * Collects the parts of one database query through chained setters, then runs them against a
 * MailDatabase either as a row query or as a count. The parts are the distinct flag, table,
 * columns, where conditions, grouping, having, ordering and limit. Instances come only from create
 * or copyOf, since the constructor is private. Ordering goes through the nested OrderByOption,
 * which appends each column and its direction to the clause already set, so repeated orderBy calls
 * build one combined clause until clearOrderBy resets it.
 */
package com.nhn.pwe.android.mail.core.list.common;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class MailQueryHelper {

    /**
     * Holds the where clause and its bound values; query, queryCount and dump each rebuild them
     * from this builder on every call.
     */
    private QueryParamBuilder queryParamBuilder;

    private boolean distinct;

    private String table;

    private String[] projection;

    private String groupBy;

    private String having;

    private String orderBy;

    private String limit;

    private MailQueryHelper() {

    }

    /**
     * Starts with distinct off, no projection, grouping or ordering, an empty where builder and
     * the limit text MailDBUtil makes from -1; the table stays null until from is called.
     */
    public static MailQueryHelper create() {
        MailQueryHelper mailQueryHelper = new MailQueryHelper();
        mailQueryHelper.distinct = false;
        mailQueryHelper.projection = null;
        mailQueryHelper.queryParamBuilder = new QueryParamBuilder();
        mailQueryHelper.groupBy = null;
        mailQueryHelper.having = null;
        mailQueryHelper.orderBy = null;
        mailQueryHelper.limit = MailDBUtil.visibleLimitToQueryString(-1);
        return mailQueryHelper;
    }

    /**
     * The projection array is cloned and the where builder goes through QueryParamBuilder.copyOf
     * instead of being shared by reference; the string fields can be shared because strings are
     * immutable.
     */
    public static MailQueryHelper copyOf(MailQueryHelper originalQueryHelper) {
        MailQueryHelper copiedQueryHelper = MailQueryHelper.create();
        copiedQueryHelper.distinct = originalQueryHelper.distinct;
        copiedQueryHelper.table = originalQueryHelper.table;
        copiedQueryHelper.projection = originalQueryHelper.projection.clone();
        copiedQueryHelper.queryParamBuilder = QueryParamBuilder.copyOf(originalQueryHelper.queryParamBuilder);
        copiedQueryHelper.groupBy = originalQueryHelper.groupBy;
        copiedQueryHelper.having = originalQueryHelper.having;
        copiedQueryHelper.orderBy = originalQueryHelper.orderBy;
        copiedQueryHelper.limit = originalQueryHelper.limit;
        return copiedQueryHelper;
    }

    /**
     * A null cursor from the database is swapped for an empty cursor on the same projection, so
     * callers need no null check; the returned cursor is left open for the caller to close.
     */
    public Cursor query(MailDatabase database) {
        Cursor cursor = database.query(distinct, table, projection, queryParamBuilder.buildQueryParams(),
                queryParamBuilder.buildQueryValues(), groupBy, having, orderBy, limit);
        if (cursor == null) {
            cursor = getEmptyCursor();
        }
        return cursor;
    }

    /**
     * Runs the same where, grouping, having, ordering and limit, but with
     * MailDBUtil.TOTAL_COUNT_PROJECTION in place of the chosen columns, and reads the column named
     * totalCount.
     */
    public int queryCount(MailDatabase database) {
        Cursor cursor = null;
        int totalCount = 0;
        try {
            cursor = database.query(distinct, table, MailDBUtil.TOTAL_COUNT_PROJECTION, queryParamBuilder.buildQueryParams(),
                    queryParamBuilder.buildQueryValues(), groupBy, having, orderBy, limit);
            // When MailDBUtil.moveToFirst reports no first row, the count stays 0.
            if (MailDBUtil.moveToFirst(cursor)) {
                totalCount = cursor.getInt(cursor.getColumnIndex("totalCount"));
            }
        } finally {
            // Closing in finally releases the cursor even if reading the count throws.
            MailDBUtil.closeSilently(cursor);
        }
        return totalCount;
    }

    public MailQueryHelper select(String[] projection) {
        this.projection = projection;
        return this;
    }

    public MailQueryHelper from(String table) {
        this.table = table;
        return this;
    }

    /**
     * Replaces the whole condition builder instead of merging with it.
     */
    public MailQueryHelper where(QueryParamBuilder queryParamBuilder) {
        this.queryParamBuilder = queryParamBuilder;
        return this;
    }

    /**
     * Returns the builder itself, so conditions added through it change this helper's next query.
     */
    public QueryParamBuilder getWhere() {
        return this.queryParamBuilder;
    }

    /**
     * Nothing in this class sets distinct back to false once this has been called.
     */
    public MailQueryHelper distinctively() {
        this.distinct = true;
        return this;
    }

    public MailQueryHelper groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public MailQueryHelper having(String having) {
        this.having = having;
        return this;
    }

    /**
     * The ordering does not change yet; the clause is set only when ascending or descending is
     * called on the returned option.
     */
    public OrderByOption orderBy(String orderByString) {
        return new OrderByOption(orderByString, this);
    }

    /**
     * Private, yet reachable from OrderByOption because a nested class can use the outer class's
     * private members.
     */
    private MailQueryHelper setOrderBy(String orderByString) {
        this.orderBy = orderByString;
        return this;
    }

    /**
     * After this, the next ascending or descending starts a new clause instead of appending.
     */
    public void clearOrderBy() {
        this.orderBy = null;
    }

    public MailQueryHelper limit(int limitValue) {
        this.limit = MailDBUtil.visibleLimitToQueryString(limitValue);
        return this;
    }

    /**
     * Example: orderBy("a").descending() followed by orderBy("b").ascending() leaves the clause "a
     * DESC, b ASC".
     */
    public static class OrderByOption {
        private String orderBy;

        private MailQueryHelper mailQueryHelper;

        public OrderByOption(String orderBy, MailQueryHelper mailQueryHelper) {
            this.orderBy = orderBy;
            this.mailQueryHelper = mailQueryHelper;
        }

        public MailQueryHelper ascending() {
            mailQueryHelper.setOrderBy(getPrevOrderBy() + orderBy + " ASC");
            return mailQueryHelper;
        }

        public MailQueryHelper descending() {
            mailQueryHelper.setOrderBy(getPrevOrderBy() + orderBy + " DESC");
            return mailQueryHelper;
        }

        /**
         * Gives the current clause plus ", " when it is non-empty, and the empty string when it is
         * null or empty, so the first column gets no leading comma.
         */
        private String getPrevOrderBy() {
            return StringUtils.isNotEmpty(mailQueryHelper.orderBy) ? mailQueryHelper.orderBy + ", " : "";
        }
    }

    /**
     * Used by query when the database returns no cursor; it hands MailDBUtil.getEmptyCursorIfNull
     * a null cursor together with this helper's projection.
     */
    public Cursor getEmptyCursor() {
        return MailDBUtil.getEmptyCursorIfNull(null, this.projection);
    }

    /**
     * Builds one labelled line per query part, rebuilding the where text and its values from the
     * builder each time it is called.
     */
    public String dump() {
        return "\n" +
                "Distinct : " + distinct + "\n" +
                "Table : " + table + "\n" +
                "Projection : " + Utils.getCommaSeparatedString(projection) + "\n" +
                "Query params : " + queryParamBuilder.buildQueryParams() + "\n" +
                "Query values : " + Utils.getCommaSeparatedString(queryParamBuilder.buildQueryValues()) + "\n" +
                "GroupBy : " + groupBy + "\n" +
                "Having : " + having + "\n" +
                "OrderBy : " + orderBy + "\n" +
                "Limit : " + limit +
                "\n";
    }
}
