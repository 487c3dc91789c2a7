/*
 * Shows search results as mail list rows and colours the matches of the search terms in sender,
 * subject and preview. changeCursor stores the new cursor and, when search data is given, builds a
 * case-insensitive regex from its filters. bindView then uses that regex through highlight(). The
 * check-related overrides work on mailCheckHelper's map of checked mails. Checked mails are keyed
 * by mailSN.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListSingleItemAdapter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MailSearchAdapter extends MailListSingleItemAdapter {

	/**
	 * Null means no highlighting: highlight() then returns the text without spans.
	 */
	private Pattern searchPattern = null;

	// Search Color
	private int searchStringHighlightColor = Color.BLUE;

	// definition data
	private int leftPadding;
	private int topPadding;
	private int rightPadding;
	private int bottomPadding;
	private boolean hasHeaderView;
	/**
	 * True when the last search had no all-keyword, i.e. it used only the detailed filters.
	 */
	private boolean isDetailSearched;

	/**
	 * Reads the highlight colour and card paddings from resources once, so bindView does no
	 * resource lookups.
	 */
	public MailSearchAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
		super(context, layout, cursor);

		this.context = context;
		searchStringHighlightColor = context.getResources().getColor(R.color.searchStringHighlightColor);

		leftPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_padding_left);
		topPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_padding_top);
		rightPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_padding_right);
		bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_padding_bottom);

		hasHeaderView = false;
	}

	/**
	 * When searchData is null, the pattern, the folder-name flag and isDetailSearched keep their
	 * previous values; only the cursor and header flag change.
	 */
	public void changeCursor(SearchHistoryModel.SearchHistoryDataElements searchData, Cursor cursor, boolean hasHeaderView) {
		this.hasHeaderView = hasHeaderView;
		super.changeCursor(cursor);

		if (searchData != null) {
			this.searchPattern = makePattern(searchData);

			this.setShowFolderName(true);

			isDetailSearched = StringUtils.isEmpty(searchData.getAllKeyword()) ? true : false;
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		MailListBaseAdapter.MailBaseItemViewHolder holder = (MailListBaseAdapter.MailBaseItemViewHolder) view.getTag();

		String mailSenderNameText = getNameOrAddress(cursor);
		String mailSubjectText = cursor.getString(cursor.getColumnIndex("subject"));
		String mailPreviewText = cursor.getString(cursor.getColumnIndex("preview"));

		// With a header view, the first row drops its top padding so it sits flush under the
		// header; every other row gets the top padding. Bottom padding is always 0 here.
		if (cursor.getPosition() == 0 && hasHeaderView) {
			holder.itemContainer.setPadding(leftPadding, 0, rightPadding, 0);
		} else {
			holder.itemContainer.setPadding(leftPadding, topPadding, rightPadding, 0);
		}

		holder.mailSenderNameText.setText(highlight(mailSenderNameText));
		// Empty subject or preview is left as super.bindView set it rather than replaced by an
		// empty highlighted string.
		if (!StringUtils.isEmpty(mailSubjectText)) {
			holder.mailSubjectText.setText(highlight(mailSubjectText));
		}
		if (!StringUtils.isEmpty(mailPreviewText)) {
			holder.mailPreviewText.setText(highlight(mailPreviewText));
		}

	}

	@Override
	public int getCheckedItemCount() {
		return this.mailCheckHelper.getCheckedItemMap().size();
	}

	@Override
	public boolean hasUnreadCheckedItem() {
		// Returns at the first unread checked mail, so the cost depends on where that mail lies in
		// the map.
		Collection<MailBasicData> checkedItems = this.mailCheckHelper.getCheckedItemMap().values();
		for (MailBasicData mailBasicData : checkedItems) {
			if (!MailStatusUtil.isRead(mailBasicData)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Integer resolveKey(MailBasicData mailBasicData) {
		return mailBasicData.getMailSN();
	}

	@Override
	public MailBasicData resolveMailBasicData(int position) {
		return getMailData(position);
	}

	@Override
	public void changeReadStatusOfAllItems(boolean isRead) {
		Collection<MailBasicData> checkedItems = this.mailCheckHelper.getCheckedItemMap().values();
		for (MailBasicData mailBasicData : checkedItems) {
			MailStatusUtil.setRead(mailBasicData, isRead);
		}
	}

	/**
	 * Adds a separate colour span for each non-overlapping match found from left to right.
	 */
	public CharSequence highlight(String origin) {
		Spannable spannable = new SpannableString(origin);
		if (null != this.searchPattern) {
			Matcher m = searchPattern.matcher(origin);
			while (m.find()) {
				spannable.setSpan(new ForegroundColorSpan(this.searchStringHighlightColor), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	// search pattern access method

	private Pattern makePattern(SearchHistoryModel.SearchHistoryDataElements searchData) {
		// Builds one alternation of the trimmed, regex-escaped non-empty filters, each prefixed
		// with (?i) so matching ignores case. For filters " foo ", "" and "bar", the result is
		// (?i)foo|(?i)bar. When there are no filters or all are blank, it returns null.
		Pattern searchPattern = null;
		final String[] searchFilters = searchData.getAllSearchFilters();
		if (!ArrayUtils.isEmpty(searchFilters)) {

			StringBuilder patternBuilder = new StringBuilder();
			String searchWord;
			for (int i = 0; i < searchFilters.length; i++) {
				searchWord = searchFilters[i].trim();

				if (!StringUtils.isEmpty(searchWord)) {
					searchWord = Utils.escapeRegularExpressionSpecialChrs(searchWord);

					if (patternBuilder.length() > 0) {
						patternBuilder.append("|");
					}
					patternBuilder.append("(?i)").append(searchWord);

				}

			}

			String finalpattern = patternBuilder.toString();

			if (!StringUtils.isEmpty(finalpattern)) {
				searchPattern = Pattern.compile(finalpattern);
			}

		}
		return searchPattern;
	}
	
	public boolean isDetailSearchResult(){
		return isDetailSearched;
	}
}
