/*
 * Builds local database searches over stored mail. The two getSearchListQueryHelper overloads
 * return MailQueryHelper queries over Mail left-joined to Folder on folderSN, and both pass their
 * keyword lists to appendAfterBindingColumnsWithKeywords, which nests per-column groups of
 * per-keyword LIKE conditions. searchNameCards and searchDetailNameCards share
 * searchNameCardsInternal, which reads sender and recipient JSON from the Mail table into NameCard
 * objects. Each caller then flags cards as VIP using an address set, such as the one
 * searchVipAddress collects from mails marked fromVip. All reads go through getDatabase() from
 * MailLocalStore.
 */
package com.nhn.pwe.android.mail.core.list.search.store;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.LikeQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailLocalStore;
import com.nhn.pwe.android.mail.core.common.utils.ArrayIterator;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MailSearchLocalStore extends MailLocalStore {
    /**
     * Keywords are split on a single space, so two spaces in a row leave an empty keyword between
     * them, e.g. "a  b" becomes {"a", "", "b"}, while trailing spaces are dropped by String.split.
     */
    private static final String KEYWORD_SEPARATOR = " ";

    public MailSearchLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
        super(databaseSelector, accountService);
    }

    /**
     * Simple search: every space-separated keyword must match within one column, and either
     * searchAll or virtualColumnSearchTarget may supply that match; rows are sorted newest first
     * by receivedTime.
     */
    public MailQueryHelper getSearchListQueryHelper(@NonNull final String searchString, boolean hasAttach) {
        final String queryTable = MailDBUtil.getLeftOuterjoinTableString("Mail", "Folder", "folderSN");

        String[] projection = MailDBUtil.addTableNameToProjection("Mail", MailDBScheme.Mail.PROJECTION_SEARCH_DATA);
        projection = MailDBUtil.addColumnToProjection(projection, MailDBUtil.addTableNameToColumn("Folder", "folderName"));

        // An empty string gives null from splitKeywords, and a string of only spaces splits to an
        // empty array; both fall back to the raw searchString as the single keyword, e.g. ""
        // becomes {""}.
        String[] keywords = splitKeywords(searchString);
        if (ArrayUtils.isEmpty(keywords)) {
            keywords = new String[] {searchString};
        }

        MailQueryHelper helper;
        // When the keyword array counts as empty, the query is still built but limited to zero
        // rows, so callers get an empty list instead of every mail.
        if (Utils.isEmpty(keywords)) {
            helper = MailQueryHelper
                    .create()
                    .select(projection)
                    .from(queryTable)
                    .limit(0);
        } else {
            final String[] searchFileds = {"searchAll", "virtualColumnSearchTarget"};

            QueryParamBuilder selection = new QueryParamBuilder();
            // Adds a contains condition on Mail.folderSN for folders 4, 5 and 3 with the flag
            // false; the detailed overload repeats the same condition, so the two must be changed
            // together.
            selection.addContainsQueryparam("Mail.folderSN", false, Integer.toString(4), Integer.toString(5), Integer.toString(3));
            if (hasAttach) {
                // attachCount must be larger than 0, which keeps only mails with at least one
                // attachment.
                selection.addCompareQueryparam("attachCount", CompareQueryParam.CompareType.TYPE_LARGER, 0);
            }
            // Fields are joined with OR and keywords with AND, so "foo bar" yields ((searchAll~foo
            // AND searchAll~bar) OR (virtualColumnSearchTarget~foo AND
            // virtualColumnSearchTarget~bar)).
            appendAfterBindingColumnsWithKeywords(selection, searchFileds, QueryParamBuilder.JoinType.TYPE_OR, keywords, QueryParamBuilder.JoinType.TYPE_AND);

            helper = MailQueryHelper
                    .create()
                    .select(projection)
                    .from(queryTable)
                    .where(selection)
                    .orderBy("receivedTime")
                    .descending();
        }

        return helper;
    }

    /**
     * Detailed search: each non-empty keyword argument adds its own block to the same selection
     * after the folder and attachment conditions, so the blocks narrow the result together.
     */
    public MailQueryHelper getSearchListQueryHelper(@Nullable String fromKeyword, @Nullable String toOrCcTypeKeyword, @Nullable String subjectOrBodyTypeKeyword, boolean hasAttach) {
        final String queryTable = MailDBUtil.getLeftOuterjoinTableString("Mail", "Folder", "folderSN");

        String[] projection = MailDBUtil.addTableNameToProjection("Mail", MailDBScheme.Mail.PROJECTION_SEARCH_DATA);
        projection = MailDBUtil.addColumnToProjection(projection, MailDBUtil.addTableNameToColumn("Folder", "folderName"));
        QueryParamBuilder selection = new QueryParamBuilder();

        selection.addContainsQueryparam("Mail.folderSN", false, Integer.toString(4), Integer.toString(5), Integer.toString(3));

        if (hasAttach) {
            selection.addCompareQueryparam("attachCount", CompareQueryParam.CompareType.TYPE_LARGER, 0);
        }

        if (StringUtils.isNotEmpty(fromKeyword)) {
            // fromKeyword is matched as one whole string against fromInfo and is not split into
            // words.
            selection.addLikeQueryparam("fromInfo", fromKeyword, LikeQueryParam.LikeOption.EXCLUSIVE_EXCLUSIVE);
        }

        if (StringUtils.isNotEmpty(toOrCcTypeKeyword)) {
            final String[] searchFields = {"toList", "ccList", "toKeywords"};
            // Each recipient word must match within one of toList, ccList or toKeywords; the words
            // "kim lee" need both inside toList, both inside ccList, or both inside toKeywords.
            appendAfterBindingColumnsWithKeywords(selection, searchFields, QueryParamBuilder.JoinType.TYPE_OR, toOrCcTypeKeyword.split(KEYWORD_SEPARATOR), QueryParamBuilder.JoinType.TYPE_AND);
        }

        if (StringUtils.isNotEmpty(subjectOrBodyTypeKeyword)) {
            final String[] searchFields = {"subject", "preview", "htmlbody", "bodyKeywords", "searchBody"};
            appendAfterBindingColumnsWithKeywords(selection, searchFields, QueryParamBuilder.JoinType.TYPE_OR, subjectOrBodyTypeKeyword.split(KEYWORD_SEPARATOR), QueryParamBuilder.JoinType.TYPE_AND);
        }

        // If all three keywords are null or empty, only the folder and attachment conditions
        // remain, so every mail passing them is listed.
        return MailQueryHelper
                .create()
                .select(projection)
                .from(queryTable)
                .where(selection)
                .orderBy("receivedTime")
                .descending();
    }

    /**
     * Returns null instead of an array for an empty string; callers must handle null.
     */
    @Nullable
    private String[] splitKeywords(@NonNull final String searchString) {
        return StringUtils.isEmpty(searchString) ? null : searchString.split(KEYWORD_SEPARATOR);
    }

    /**
     * Produces (field1 group) fieldJoinType (field2 group) ... inside one outer group, so the
     * block joins the surrounding selection as one unit; empty fields or keywords add nothing at
     * all.
     */
    private void appendAfterBindingColumnsWithKeywords(@NonNull final QueryParamBuilder selection, @NonNull final String[] searchFields, @NonNull final QueryParamBuilder.JoinType fieldJoinType, @NonNull final String[] keywords, @NonNull final QueryParamBuilder.JoinType keywordJoinType) {
        if (Utils.isEmpty(searchFields) || Utils.isEmpty(keywords)) {
            return;
        }

        selection.startGroup();

        ArrayIterator<String> searchFieldsIterator = ArrayIterator.of(searchFields);
        while (searchFieldsIterator.hasNext()) {
            final String searchField = searchFieldsIterator.next();
            // The first inner group opens without a join type and each later one with
            // fieldJoinType, so the join appears only between sibling groups.
            if (searchFieldsIterator.isFirst()) {
                selection.startGroup();
            } else {
                selection.startGroup(fieldJoinType);
            }

            appendAfterBindingColumnWithKeywords(selection, searchField, keywords, keywordJoinType);

            selection.endGroup();
        }

        selection.endGroup();
    }

    /**
     * Adds one LIKE per keyword on a single column; the first carries no join type and each later
     * one is joined with keywordJoinType.
     */
    private void appendAfterBindingColumnWithKeywords(@NonNull final QueryParamBuilder selection, @NonNull final String searchField, @NonNull final String[] keywords, @NonNull final QueryParamBuilder.JoinType keywordJoinType) {
        ArrayIterator<String> keywordsIterator = ArrayIterator.of(keywords);
        while (keywordsIterator.hasNext()) {
            final String keyword = keywordsIterator.next();
            if (keywordsIterator.isFirst()) {
                selection.addLikeQueryparam(searchField, keyword, LikeQueryParam.LikeOption.EXCLUSIVE_EXCLUSIVE);
            } else {
                selection.addLikeQueryparam(keywordJoinType, searchField, keyword, LikeQueryParam.LikeOption.EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Finds name cards whose name or address equals the whole search string, then sets each card's
     * VIP flag from vipAddressSet.
     */
    public List<NameCard> searchNameCards(@NonNull final String searchString, @NonNull final Set<String> vipAddressSet) {
        List<NameCard> nameCardList = new ArrayList<>();

        String[] searchKeywords = searchString.split(KEYWORD_SEPARATOR);
        // Only a string made entirely of spaces splits to an empty array here; an empty string
        // gives {""} and continues.
        if (ArrayUtils.isEmpty(searchKeywords)) {
            return nameCardList;
        }

        List<NameCard> foundNameCards =
                searchNameCardsInternal(searchString, searchString);
        if (Utils.isEmpty(foundNameCards)) {
            return foundNameCards;
        }

        // Every found card has its VIP flag overwritten, set to false when its address is not in
        // the set.
        if (vipAddressSet != null) {
            for (NameCard nameCard : foundNameCards) {
                nameCard.getAddress().setVip(vipAddressSet.contains(nameCard.getAddress().getAddress()));
            }
        }

        return foundNameCards;
    }

    /**
     * Searches by exactly one of the two keywords; the other must be empty so that
     * searchNameCardsInternal runs only one of its two queries.
     */
    public List<NameCard> searchDetailNameCards(@NonNull String fromKeyword, @NonNull String toKeyword, @NonNull Set<String> vipAddressSet) {
        List<NameCard> nameCardList = new ArrayList<>();
        // Returns an empty list both when neither keyword is given and when both are given.
        if ((StringUtils.isEmpty(fromKeyword) && StringUtils.isEmpty(toKeyword)) || (!StringUtils.isEmpty(fromKeyword) && !StringUtils.isEmpty(toKeyword))) {
            return nameCardList;
        }

        nameCardList = searchNameCardsInternal(fromKeyword, toKeyword);
        if (Utils.isEmpty(nameCardList)) {
            return nameCardList;
        }

        if (vipAddressSet != null) {
            for (NameCard nameCard : nameCardList) {
                nameCard.getAddress().setVip(vipAddressSet.contains(nameCard.getAddress().getAddress()));
            }
        }

        return nameCardList;
    }

    /**
     * Collects cards in a map keyed by email address, so each address appears once. The sender
     * query must run before the recipient query, because the recipient pass upgrades sender cards
     * it finds again to NAMECARD_TYPE_FROM_TO_ADDRESS.
     */
    private List<NameCard> searchNameCardsInternal(@NonNull final String fromNameKeyword, @NonNull final String toNamekeyword) {
        HashMap<String, NameCard> nameCardMap = new HashMap<>();

        Cursor cursor = null;
        Gson gson = ServiceToolsProvider.getGson();

        try {
            if (!StringUtils.isEmpty(fromNameKeyword)) {
                String selection  = "fromInfo like ?";
                // Grouping by fromInfo returns each distinct sender JSON string once; the LIKE on
                // the raw JSON text only narrows the rows before the exact check below.
                cursor = getDatabase().query(
                        "Mail",
                        new String[] {"fromInfo"},
                        selection,
                        new String[] {"%" + fromNameKeyword + "%"},
                        "fromInfo",
                        null,
                        "receivedTime DESC");

                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        String result = cursor.getString(cursor.getColumnIndex("fromInfo"));
                        Address fromAddress = gson.fromJson(result, Address.class);
                        // A sender is kept only when its name or address equals the keyword
                        // ignoring case and the address contains "@"; "kim" matches a sender named
                        // "Kim" but not "Kimberly".
                        if ((StringUtils.equalsIgnoreCase(fromAddress.getName(), fromNameKeyword) ||
                                StringUtils.equalsIgnoreCase(fromAddress.getAddress(), fromNameKeyword)) && StringUtils.contains(fromAddress.getAddress(), "@")) {
                            nameCardMap.put(fromAddress.getAddress(), new NameCard(fromAddress, NameCard.NAMECARD_TYPE_FROM_ADDRESS));
                        }
                    }
                }

                // The first cursor is closed here because the variable is reassigned by the
                // recipient query, and the finally block closes only the last one.
                MailDBUtil.closeSilently(cursor);
            }

            if (!StringUtils.isEmpty(toNamekeyword)) {
                String selection  = "toList like ?";
                // No grouping here, so the same toList JSON can be read once for each mail that
                // holds it.
                cursor = getDatabase().query(
                        "Mail",
                        new String[] {"toList"},
                        selection,
                        new String[] {"%" + toNamekeyword + "%"},
                        null,
                        null,
                        "receivedTime DESC");

                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        String toAddress = cursor.getString(cursor.getColumnIndex("toList"));
                        if (!StringUtils.isEmpty(toAddress)) {
                            Address[] toAddressArray = gson.fromJson(toAddress, Address[].class);
                            for (Address toAddr : toAddressArray) {
                                // An address already in the map is never rechecked against the
                                // keyword; a sender card becomes FROM_TO, and a card that is
                                // already TO or FROM_TO stays as it is.
                                if (nameCardMap.containsKey(toAddr.getAddress())) {
                                    NameCard namecard = nameCardMap.get((toAddr.getAddress()));
                                    if (namecard.getNamecardType() == NameCard.NAMECARD_TYPE_FROM_ADDRESS) {
                                        namecard.setNameCardType(NameCard.NAMECARD_TYPE_FROM_TO_ADDRESS);
                                    }
                                } else {
                                    String name = toAddr.getName();
                                    String address = toAddr.getAddress();

                                    if ((StringUtils.equalsIgnoreCase(toAddr.getName(), toNamekeyword) ||
                                            StringUtils.equalsIgnoreCase(toAddr.getAddress(), toNamekeyword)) && StringUtils.contains(toAddr.getAddress(), "@")) {
                                        nameCardMap.put(toAddr.getAddress(), new NameCard(toAddr, NameCard.NAMECARD_TYPE_TO_ADDRESS));
                                        // After the first matching new recipient, the remaining
                                        // addresses of that mail's toList are not examined, not
                                        // even for upgrading sender cards.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }

        // The map's values come back in HashMap order, so the receivedTime ordering of the queries
        // is not kept.
        return new ArrayList<NameCard>(nameCardMap.values());
    }

    /**
     * Collects the sender addresses of all mails with fromVip = 1, parsing each fromInfo JSON into
     * an Address.
     */
    public Set<String> searchVipAddress() {
        Set<String> vipAddressSet = new HashSet<>();
        Gson gson = ServiceToolsProvider.getGson();

        Cursor cursor = null;
        try {
            // The first argument true makes the query distinct on the fromInfo JSON string; the
            // same address under different names still gives several rows, which the Set merges.
            cursor = getDatabase().query(
                    true,
                    "Mail",
                    new String[]{"fromInfo"},
                    "fromVip = 1",
                    null,
                    null,
                    null,
                    null,
                    null);

            if (MailDBUtil.getCount(cursor) == 0) {
                return vipAddressSet;
            }

            while (cursor.moveToNext()) {
                // Column 0 is fromInfo, the only column in the projection.
                Address address = gson.fromJson(cursor.getString(0), Address.class);
                vipAddressSet.add(address.getAddress());
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }

        return vipAddressSet;
    }
}
