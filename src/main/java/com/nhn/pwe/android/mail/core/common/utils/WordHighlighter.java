/*
 * Builds a styled Spannable by adding a foreground-colour or bold span to each case-insensitive
 * match of a word in one sentence. A static create method formats the sentence, either from a
 * string resource through the Context that ContextProvider supplies or through String.format, and
 * wraps it in a SpannableString. Each highlight, colour-shortcut or bold overload turns its word
 * and colour into plain values, passes them to highlightInternal and returns the same instance, so
 * calls can be chained. Spans from earlier calls stay on the shared Spannable, and getResult
 * returns it once the last call is done.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordHighlighter {

	/**
	 * Selects which span highlightInternal attaches to each match.
	 */
	public enum HightlightType {
		TYPE_FOREGROUND_COLOR,
		TYPE_BOLD,
	}

	/**
	 * Tells the highlight overloads whether their int colour argument is a colour resource id
	 * still to be looked up or a colour value already resolved.
	 */
	public enum ParamType {
		TYPE_RESOURCE_ID,
		TYPE_VALUE,
	}

	/**
	 * The one text every call decorates; spans pile up on it across chained calls, and getResult
	 * returns it as it is.
	 */
	private Spannable spannedSentence;
	private Context appContext;

	/**
	 * Private, so instances come only from the create methods, which format the text first.
	 */
	private WordHighlighter(String sentence) {
		appContext = ContextProvider.getContext();
		spannedSentence = new SpannableString(sentence);
	}

	public static WordHighlighter create(int stringResourceId, Object... formatArgs) {
		Context context = ContextProvider.getContext();
		String formattedString = context.getString(stringResourceId, formatArgs);
		return new WordHighlighter(formattedString);
	}

	/**
	 * Uses String.format, so the string follows Formatter syntax: create("%d new", 3) yields "3
	 * new".
	 */
	public static WordHighlighter create(String string, Object... formatArgs) {
		String formattedString = String.format(string, formatArgs);
		return new WordHighlighter(formattedString);
	}

	/**
	 * Overloads without a maxCount pass -1, which marks every match.
	 */
	public WordHighlighter highlight(int wordResourceId, int colorResourceId) {
		return highlight(wordResourceId, colorResourceId, ParamType.TYPE_RESOURCE_ID, -1);
	}

	public WordHighlighter highlight(int wordResourceId, int colorResourceId, int maxCount) {
		return highlight(wordResourceId, colorResourceId, ParamType.TYPE_RESOURCE_ID, maxCount);
	}

	public WordHighlighter highlight(int wordResourceId, int colorResourceIdOrValue, ParamType colorParamType) {
		return highlight(wordResourceId, colorResourceIdOrValue, colorParamType, -1);
	}

	public WordHighlighter highlight(int wordResourceId, int colorResourceIdOrValue, ParamType colorParamType,
			int maxCount) {
		String word = appContext.getString(wordResourceId);
		return highlight(word, colorResourceIdOrValue, colorParamType, maxCount);
	}

	public WordHighlighter highlight(String word, int colorResourceId) {
		return highlight(word, colorResourceId, ParamType.TYPE_RESOURCE_ID, -1);
	}

	public WordHighlighter highlight(String word, int colorResourceId, int maxCount) {
		return highlight(word, colorResourceId, ParamType.TYPE_RESOURCE_ID, maxCount);
	}

	public WordHighlighter highlight(String word, int colorResourceIdOrValue, ParamType colorParamType) {
		return highlight(word, colorResourceIdOrValue, colorParamType, -1);
	}

	/**
	 * With TYPE_RESOURCE_ID the int is looked up through the app resources; otherwise it is used
	 * directly as the colour. Then every match, up to maxCount, gets a ForegroundColorSpan.
	 */
	public WordHighlighter highlight(String word, int colorResourceIdOrValue, ParamType colorParamType, int maxCount) {
		int color;
		if (colorParamType == ParamType.TYPE_RESOURCE_ID) {
			color = appContext.getResources().getColor(colorResourceIdOrValue);
		} else {
			color = colorResourceIdOrValue;
		}
		highlightInternal(word, HightlightType.TYPE_FOREGROUND_COLOR, color, maxCount);
		return this;
	}

	/**
	 * The positive and negative shortcuts pass R.color ids, so they always go through the resource
	 * lookup branch.
	 */
	public WordHighlighter highlightPositiveColor(int wordResourceId) {
		return highlight(wordResourceId, R.color.positive_word);
	}

	public WordHighlighter highlightPositiveColor(int wordResourceId, int maxCount) {
		return highlight(wordResourceId, R.color.positive_word, maxCount);
	}

	public WordHighlighter highlightPositiveColor(String word) {
		return highlight(word, R.color.positive_word);
	}

	public WordHighlighter bold(String word) {
		return bold(word, -1);
	}

	public WordHighlighter bold(int wordResourceId) {
		String word = appContext.getString(wordResourceId);
		return bold(word, -1);
	}

	public WordHighlighter highlightPositiveColor(String word, int maxCount) {
		return highlight(word, R.color.positive_word, maxCount);
	}

	public WordHighlighter highlightNegativeColor(int wordResourceId) {
		return highlight(wordResourceId, R.color.negative_word);
	}

	public WordHighlighter highlightNegativeColor(int wordResourceId, int maxCount) {
		return highlight(wordResourceId, R.color.negative_word, maxCount);
	}

	public WordHighlighter highlightNegativeColor(String word) {
		return highlight(word, R.color.negative_word);
	}

	public WordHighlighter highlightNegativeColor(String word, int maxCount) {
		return highlight(word, R.color.negative_word, maxCount);
	}

	/**
	 * Bold spans ignore the colour argument, so 0 only fills the parameter.
	 */
	public WordHighlighter bold(String word, int maxCount) {
		return highlightInternal(word, HightlightType.TYPE_BOLD, 0, maxCount);
	}

	public WordHighlighter bold(int wordResourceId, int maxCount) {
		String word = appContext.getString(wordResourceId);
		return highlightInternal(word, HightlightType.TYPE_BOLD, 0, maxCount);
	}

	public Spannable getResult() {
		return spannedSentence;
	}

	/**
	 * Walks the matches from left to right and puts one span over each start-to-end range;
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the span.
	 */
	private WordHighlighter highlightInternal(String word, HightlightType hightlightType, int color, int maxCount) {
		// The word is compiled as a regular expression with the case-insensitive flag in front, so
		// "mail" also matches "MAIL" and "Mail".
		Pattern wordPattern = Pattern.compile("(?i)" + word);
		Matcher m = wordPattern.matcher(spannedSentence);
		int foundCount = 0;
		while (m.find()) {
			switch (hightlightType) {
			case TYPE_FOREGROUND_COLOR:
				spannedSentence.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case TYPE_BOLD:
				spannedSentence.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			default:
				break;
			}

			// The loop stops once foundCount reaches maxCount: with maxCount 2 on "a b A c a",
			// only the first two matches get spans. foundCount is at least 1 here, so 0 or any
			// negative value also marks every match.
			foundCount++;
			if (maxCount != -1) {
				if (maxCount == foundCount) {
					break;
				}
			}
		}
		return this;
	}
}
