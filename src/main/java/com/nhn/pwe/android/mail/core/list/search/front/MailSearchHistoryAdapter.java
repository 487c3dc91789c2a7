/*
 * Renders a list of saved mail searches, one row per history entry, each showing up to three
 * keywords with a bracketed label naming the field searched. The constructor resolves every label
 * once, and the list given to it is both handed to ArrayAdapter and kept as historyList, so the
 * setSearchHistoryData and deleteSearchHistory mutations are what getItem and getView see. getView
 * picks which keywords to show: one combined search yields at most a sender, a receiver and a
 * content keyword, while a single search falls through a fixed priority order. Tapping a row's
 * delete icon does not remove the row here; it posts a SearchHistoryDeleteEvent carrying the
 * entry's history number.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailSearchHistoryAdapter extends ArrayAdapter<SearchHistoryModel.SearchHistoryData> {
    private static final String TAG = MailSearchHistoryAdapter.class.getSimpleName();
    /**
     * Same list object that was passed to super, so changes made through this field are what
     * ArrayAdapter's getItem returns.
     */
    private List<SearchHistoryModel.SearchHistoryData> historyList;
    private Context context;

    /**
     * Labels resolved once in the constructor so getView does no resource lookups per row;
     * getKeywordString maps each KeywordType to one of them.
     */
    private String fromKeywordTypeString;
    private String toCCKeywordTypeString;
    private String toKeywordTypeString;
    private String subjectBodyAttachKeywordTypeString;
    private String subjectBodyKeywordTypeString;
    private String subjectKeywordTypeString;
    private String bodyKeywordTypeString;
    private String attachKeywordTypeString;
    private String matchKeywordTypeString;
    private String allKeywordTypeString;

    public MailSearchHistoryAdapter(Context context, int textViewResourceId,
                                    List<SearchHistoryModel.SearchHistoryData> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.historyList = objects;

        fromKeywordTypeString = context.getString(R.string.write_from_label);
        toCCKeywordTypeString = context.getString(R.string.search_keyword_tocc);
        toKeywordTypeString = context.getString(R.string.write_receiver_label);
        subjectBodyAttachKeywordTypeString = context.getString(R.string.search_keyword_subjectbodyattach);
        subjectBodyKeywordTypeString = context.getString(R.string.content);
        subjectKeywordTypeString = context.getString(R.string.write_bcc_title);
        bodyKeywordTypeString = context.getString(R.string.search_keyword_subjectbodyattach);
        attachKeywordTypeString = context.getString(R.string.write_attach);
        matchKeywordTypeString = context.getString(R.string.search_keyword_subjectbodyattach);
        allKeywordTypeString = context.getString(R.string.search_keyword_all);
    }

    /**
     * Replaces the contents in place instead of swapping the reference, which keeps ArrayAdapter
     * reading the same list. The argument must be a different list object: clear() runs first, so
     * passing historyList itself would leave it empty.
     */
    public void setSearchHistoryData(List<SearchHistoryModel.SearchHistoryData> searchedHistoryList) {
        this.historyList.clear();
        this.historyList.addAll(searchedHistoryList);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first non-null entry whose history number matches, and refreshes the view
     * only if one was found; an unknown number changes nothing.
     */
    public void deleteSearchHistory(int historySN) {
        Iterator<SearchHistoryModel.SearchHistoryData> itr = historyList.iterator();
        while (itr.hasNext()) {
            SearchHistoryModel.SearchHistoryData searchHistoryItem = itr.next();
            if (searchHistoryItem != null && (searchHistoryItem.getHistorySN() == historySN)) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list; the break stops the loop right after.
                itr.remove();
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        // Read through ArrayAdapter, which shares historyList, so position indexes the same
        // entries that getCount counts.
        SearchHistoryModel.SearchHistoryData historySimpleItem = getItem(position);
        HistoryItemViewHolder itemViewHolder ;
        // A recycled row already carries its holder as its tag; only a freshly inflated row needs
        // new view lookups.
        if (localView == null) {
            localView = View.inflate(context, R.layout.search_history_item_layout, null);
            itemViewHolder = new HistoryItemViewHolder(localView);
        } else {
            itemViewHolder = (HistoryItemViewHolder) localView.getTag();
        }
        localView.setTag(itemViewHolder);

        // The element count decides the layout: above one, each field group contributes its own
        // entry, so a search on sender "a" and subject "b" yields two entries, sender then
        // content.
        int searchKeywordCount = historySimpleItem.getElements().getElementsCount();

        ArrayList<SearchKeywordInfo> keywordList = new ArrayList<SearchKeywordInfo>();
        // This branch produces at most three entries, one per group, matching the three slot pairs
        // in the holder; match and all keywords are never shown here.
        if (searchKeywordCount > 1) {
            if (!StringUtils.isEmpty(historySimpleItem.getElements().getFromKeyword())) {
                keywordList.add(new SearchKeywordInfo(KeywordType.KEYWORD_FROM,
                        historySimpleItem.getElements().getFromKeyword()));
            }

            SearchKeywordInfo receiverKeywordInfo = getReceiverTypeSearchInfo(historySimpleItem);
            if (receiverKeywordInfo != null) {
                keywordList.add(receiverKeywordInfo);
            }
            SearchKeywordInfo contentKeywordInfo = getContentTypeSearchInfo(historySimpleItem);
            if (contentKeywordInfo != null) {
                keywordList.add(contentKeywordInfo);
            }
        } else {
            SearchKeywordInfo searchKeywordInfo = getSingleSearchInfo(historySimpleItem);
            if (searchKeywordInfo != null) {
                keywordList.add(searchKeywordInfo);
            }
        }
        setSearchKeywordString( itemViewHolder, keywordList);

        // The history number travels on the icon's tag, so the click handler reads the value of
        // whatever entry the recycled row currently shows, not the one it first displayed.
        itemViewHolder.deleteSearchHistoryView.setTag(historySimpleItem.getHistorySN());
        itemViewHolder.deleteSearchHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonServiceProvider.getStatsService().sendNclicks("sch.rdel");
                Integer historySN = (Integer)v.getTag();
                // Posts the request onto the UI event bus with the boxed history number; the list
                // itself is left unchanged here.
                UIEventDispatcher.getInstance().post(new MailSearchEvent.SearchHistoryDeleteEvent(historySN));
            }
        });
        return localView;
    }

    /**
     * Returns the first non-empty content keyword in this order: subject+body+attach,
     * subject+body, subject, body, attachment. Returns null when all five are empty or null, since
     * StringUtils.isEmpty treats both as empty.
     */
    private SearchKeywordInfo getContentTypeSearchInfo(SearchHistoryModel.SearchHistoryData historySimpleItem) {
        return !StringUtils.isEmpty(historySimpleItem.getElements().getSubjectBodyAttachKeyword()) ?
                new SearchKeywordInfo(KeywordType.KEYWORD_SUBJECT_BODY_ATTACH, historySimpleItem.getElements().getSubjectBodyAttachKeyword()) :
                !StringUtils.isEmpty(historySimpleItem.getElements().getSubjectBodyKeyword()) ?
                        new SearchKeywordInfo(KeywordType.KEYWORD_SUBJECT_BODY, historySimpleItem.getElements().getSubjectBodyKeyword()) :
                        !StringUtils.isEmpty(historySimpleItem.getElements().getSubjectKeyword()) ?
                                new SearchKeywordInfo(KeywordType.KEYWORD_SUBJECT, historySimpleItem.getElements().getSubjectKeyword()) :
                                !StringUtils.isEmpty(historySimpleItem.getElements().getBodyKeyword()) ?
                                        new SearchKeywordInfo(KeywordType.KEYWORD_BODY, historySimpleItem.getElements().getBodyKeyword()) :
                                        !StringUtils.isEmpty(historySimpleItem.getElements().getAttachKeyword()) ?
                                                new SearchKeywordInfo(KeywordType.KEYWORD_ATTACHMENT, historySimpleItem.getElements().getAttachKeyword()) :
                                                null;
    }

    /**
     * The to+cc keyword wins over a plain to keyword; null when neither is set.
     */
    private SearchKeywordInfo getReceiverTypeSearchInfo(SearchHistoryModel.SearchHistoryData historySimpleItem) {
        return !StringUtils.isEmpty(historySimpleItem.getElements().getToAndCcKeyword()) ?
                new SearchKeywordInfo(KeywordType.KEYWORD_TOCC, historySimpleItem.getElements().getToAndCcKeyword()) :
                !StringUtils.isEmpty(historySimpleItem.getElements().getToKeyword()) ?
                    new SearchKeywordInfo(KeywordType.KEYWORD_TO, historySimpleItem.getElements().getToKeyword()) : null;
    }

    /**
     * Fallback order for a single-keyword search: content group, then receiver group, then sender,
     * then exact match, then all. The first non-empty one found is shown, and null means the row
     * shows no keywords.
     */
    private SearchKeywordInfo getSingleSearchInfo(SearchHistoryModel.SearchHistoryData historySimpleItem) {
        SearchKeywordInfo searchKeywordInfo = getContentTypeSearchInfo(historySimpleItem);
        if ( searchKeywordInfo == null) {
            searchKeywordInfo = getReceiverTypeSearchInfo(historySimpleItem);
            if ( searchKeywordInfo == null) {
                searchKeywordInfo = !StringUtils.isEmpty(historySimpleItem.getElements().getFromKeyword()) ?
                        new SearchKeywordInfo(KeywordType.KEYWORD_FROM, historySimpleItem.getElements().getFromKeyword()) :
                        !StringUtils.isEmpty(historySimpleItem.getElements().getMatchKeyword()) ?
                                new SearchKeywordInfo(KeywordType.KEYWORD_MATCH, "\"" + historySimpleItem.getElements().getMatchKeyword() + "\"") :
                                !StringUtils.isEmpty(historySimpleItem.getElements().getAllKeyword()) ?
                                        new SearchKeywordInfo(KeywordType.KEYWORD_ALL, historySimpleItem.getElements().getAllKeyword()) :
                                        null;
            }
        }
        return searchKeywordInfo;
    }

    private void setSearchKeywordString(HistoryItemViewHolder itemViewHolder, ArrayList<SearchKeywordInfo> searchKeywordInfoList) {
        // Every entry except the last gets a trailing comma, so two entries render as keyword1
        // (label1), keyword2 (label2).
        String joinKeywordFormatString = "(%s),";
        String endKeywordFormatString = "(%s)";

        int listSize = searchKeywordInfoList.size();

        // All six views are hidden first so a recycled row never keeps the text of a previous
        // entry with more keywords; only slots that receive an entry are shown again.
        itemViewHolder.searchHistoryItemName1.setVisibility(View.GONE);
        itemViewHolder.searchHistoryItemType1.setVisibility(View.GONE);
        itemViewHolder.searchHistoryItemName2.setVisibility(View.GONE);
        itemViewHolder.searchHistoryItemType2.setVisibility(View.GONE);
        itemViewHolder.searchHistoryItemName3.setVisibility(View.GONE);
        itemViewHolder.searchHistoryItemType3.setVisibility(View.GONE);

        for (int index = 0; index < searchKeywordInfoList.size(); index++) {
            SearchKeywordInfo searchKeywordInfo = searchKeywordInfoList.get(index);
            if (searchKeywordInfo != null) {
                String keywordType;
                // The last index uses the format without a comma; with one entry, index 0 is also
                // the last, so the lone label becomes "(label)".
                if ((index + 1) >= listSize) {
                    keywordType = String.format(endKeywordFormatString, getKeywordString(searchKeywordInfo.getKeywordtype()));
                } else {
                    keywordType = String.format(joinKeywordFormatString, getKeywordString(searchKeywordInfo.getKeywordtype()));
                }
                // Slots are filled by list position: index 0 and 1 use their own pair, and any
                // index from 2 up writes into the third pair, so a fourth entry would overwrite
                // the third.
                if (index == 0) {
                    itemViewHolder.searchHistoryItemName1.setVisibility(View.VISIBLE);
                    itemViewHolder.searchHistoryItemType1.setVisibility(View.VISIBLE);
                    itemViewHolder.searchHistoryItemName1.setText(searchKeywordInfo.getKeyword());
                    itemViewHolder.searchHistoryItemType1.setText(keywordType);
                } else if (index == 1) {
                    itemViewHolder.searchHistoryItemName2.setVisibility(View.VISIBLE);
                    itemViewHolder.searchHistoryItemType2.setVisibility(View.VISIBLE);
                    itemViewHolder.searchHistoryItemName2.setText(searchKeywordInfo.getKeyword());
                    itemViewHolder.searchHistoryItemType2.setText(keywordType);
                } else {
                    itemViewHolder.searchHistoryItemName3.setVisibility(View.VISIBLE);
                    itemViewHolder.searchHistoryItemType3.setVisibility(View.VISIBLE);
                    itemViewHolder.searchHistoryItemName3.setText(searchKeywordInfo.getKeyword());
                    itemViewHolder.searchHistoryItemType3.setText(keywordType);
                }
            }
        }
    }

    /**
     * Chained equality checks over the enum; KEYWORD_NONE or a null type falls to the empty
     * string, which the format then renders as "()".
     */
    private String getKeywordString(KeywordType keywordType) {
        return keywordType == KeywordType.KEYWORD_FROM ? fromKeywordTypeString :
                keywordType == KeywordType.KEYWORD_TOCC ? toCCKeywordTypeString :
                keywordType == KeywordType.KEYWORD_TO ? toKeywordTypeString :
                keywordType == KeywordType.KEYWORD_SUBJECT_BODY_ATTACH ? subjectBodyAttachKeywordTypeString :
                keywordType == KeywordType.KEYWORD_SUBJECT_BODY ? subjectBodyKeywordTypeString :
                keywordType == KeywordType.KEYWORD_SUBJECT ? subjectKeywordTypeString :
                keywordType == KeywordType.KEYWORD_BODY ? bodyKeywordTypeString :
                keywordType == KeywordType.KEYWORD_ATTACHMENT ? attachKeywordTypeString :
                keywordType == KeywordType.KEYWORD_MATCH ? matchKeywordTypeString :
                keywordType == KeywordType.KEYWORD_ALL ? allKeywordTypeString : "";
    }

    /**
     * Caches the six keyword views and the delete icon found in one inflated row, so getView does
     * not repeat findViewById for recycled rows.
     */
    static class HistoryItemViewHolder {
        /**
         * Name and Type views come in three numbered pairs: the keyword text and its bracketed
         * label for the first, second and third keyword.
         */
        private TextView searchHistoryItemName1;
        private TextView searchHistoryItemType1;
        private TextView searchHistoryItemName2;
        private TextView searchHistoryItemType2;
        private TextView searchHistoryItemName3;
        private TextView searchHistoryItemType3;
        private ImageView deleteSearchHistoryView;

        public HistoryItemViewHolder(View containerView) {
            this.searchHistoryItemName1 = (TextView) containerView.findViewById(R.id.searchHistoryItemName1);
            this.searchHistoryItemType1 = (TextView) containerView.findViewById(R.id.searchHistoryItemType1);
            this.searchHistoryItemName2 = (TextView) containerView.findViewById(R.id.searchHistoryItemName2);
            this.searchHistoryItemType2 = (TextView) containerView.findViewById(R.id.searchHistoryItemType2);
            this.searchHistoryItemName3 = (TextView) containerView.findViewById(R.id.searchHistoryItemName3);
            this.searchHistoryItemType3 = (TextView) containerView.findViewById(R.id.searchHistoryItemType3);
            this.deleteSearchHistoryView = (ImageView) containerView.findViewById(R.id.deleteSearchHistoryView);
        }
    }

    /**
     * Holds one displayed keyword together with the field it came from; non-static, so each
     * instance keeps a reference to the enclosing adapter.
     */
    class SearchKeywordInfo {
        private KeywordType keywordtype;
        private String keyword;

        public SearchKeywordInfo(KeywordType keywordtype, String keyword) {
            this.keywordtype = keywordtype;
            this.keyword = keyword;
        }

        public KeywordType getKeywordtype() {
            return keywordtype;
        }

        public void setKeywordtype(KeywordType keywordtype) {
            this.keywordtype = keywordtype;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * Which search field a keyword came from; getKeywordString turns it into the label text.
     * KEYWORD_NONE is not produced by any method in this class.
     */
    private enum KeywordType {
        KEYWORD_NONE,
        KEYWORD_FROM,
        KEYWORD_TOCC,
        KEYWORD_TO,
        KEYWORD_SUBJECT_BODY,
        KEYWORD_SUBJECT,
        KEYWORD_BODY,
        KEYWORD_ATTACHMENT,
        KEYWORD_SUBJECT_BODY_ATTACH,
        KEYWORD_MATCH,
        KEYWORD_ALL
    }
}
