/*
 * Maps a search-history JSON response with Gson: the list key becomes a list of entries, each with
 * an sn number and an elements object of keyword fields. The elements class also serves as a
 * search parameter object. It builds an identifier string, counts filled fields, compares keyword
 * sets, strips spaces from address keywords, collects filter words, and passes between components
 * as a Parcelable. Every emptiness check uses StringUtils.isEmpty, so null and "" are treated
 * alike.
 */
package com.nhn.pwe.android.mail.core.list.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 검색 히스토리 데이터 Object Model
 *
 * <code>
 * {
 *     "list": [{
 *         "sn": 1,
 *         "elements": {
 *             "subject": test
 *         }
 *     }, {
 *         "sn": 2,
 *         "elements": {
 *             "body": test2
 *         }
 *     }]
 * }
 * </code>
 *
 */
public class SearchHistoryModel extends Result {

    /**
     * Stays null when the JSON has no list key; getSearchHistoryList returns this field itself,
     * not a copy.
     */
    @SerializedName("list")
    private List<SearchHistoryData> historyDataList;

    public List<SearchHistoryData> getSearchHistoryList() {
        return historyDataList;
    }

    /**
     * One history entry: sn numbers it and elements holds the keywords that were searched.
     */
    public static class SearchHistoryData {

        /**
         * Gson fills this from sn; it stays 0 when the key is absent.
         */
        @SerializedName("sn")
        private int historySN;

        @SerializedName("elements")
        private SearchHistoryDataElements elements;

        public int getHistorySN() {
            return historySN;
        }

        public SearchHistoryDataElements getElements() {
            return elements;
        }
    }

    /**
     * Ten string keyword fields map to JSON keys; the two booleans have no SerializedName, so Gson
     * uses their field names.
     */
    public static class SearchHistoryDataElements  implements Parcelable {
        /**
         * 보낸이
         */
        @SerializedName("from")
        private String from;

        /**
         * 받는이 + 참조
         */
        @SerializedName("toCc")
        private String toCC;

        /**
         * 받는이
         */
        @SerializedName("to")
        private String to;

        /**
         * 제목 + 본문 + 첨부파일
         */
        @SerializedName("subjectBodyAttach")
        private String subjectBodyAttach;

        /**
         * 제목 + 본문
         */
        @SerializedName("subjectBody")
        private String subjectBody;

        /**
         * 제목
         */
        @SerializedName("subject")
        private String subject;

        /**
         * 본문
         */
        @SerializedName("body")
        private String body;

        /**
         * 첨부파일
         */
        @SerializedName("attach")
        private String attach;

        /**
         * 정확히 일치와 관련된 검색 키워드
         */
        @SerializedName("match")
        private String match;

        /**
         * 일부일치 관련 키워드
         */
        @SerializedName("all")
        private String all;

        /* 첨부파일 있는 메일을 검색할 경우 true */
        private boolean hasAttach;
        /* 검색 파라미터에 대한 검색 이력 등록 여부 */
        private boolean registerHistory;

        /**
         * The setters and getters store and return values exactly as given, with no trimming or
         * null handling.
         */
        public void setFromKeyword(String from) {
            this.from = from;
        }

        public void setToAndCcKeyword(String toAndCc) {
            this.toCC = toAndCc;
        }

        public void setToKeyword(String to) {
            this.to = to;
        }

        public void setSubjectBodyAttachKeyword(String subjectBodyAttach) {
            this.subjectBodyAttach = subjectBodyAttach;
        }

        public void setSubjectBodyKeyword(String subjectBody) {
            this.subjectBody = subjectBody;
        }

        public void setSubjectKeyword(String subject) {
            this.subject = subject;
        }

        public void setBodyKeyword(String body) {
            this.body = body;
        }

        public void setAttachKeyword(String attach) {
            this.attach = attach;
        }

        public void setAllKeyword(String all) {
            this.all = all;
        }

        public void setMatchKeyword(String match) {
            this.match = match;
        }

        public void setHasAttach(boolean hasAttach) {
            this.hasAttach = hasAttach;
        }

        public String getFromKeyword() {
            return from;
        }

        public String getToAndCcKeyword() {
            return toCC;
        }

        public String getToKeyword() {
            return to;
        }

        public String getSubjectBodyAttachKeyword() {
            return subjectBodyAttach;
        }

        public String getSubjectBodyKeyword() {
            return subjectBody;
        }

        public String getSubjectKeyword() {
            return subject;
        }

        public String getBodyKeyword() {
            return body;
        }

        public String getAttachKeyword() {
            return attach;
        }

        public String getAllKeyword() {
            return all;
        }

        public String getMatchKeyword() {
            return match;
        }

        public String getAllOrMatchKeyword() {
            // Returns all when it has characters, else match as is, which may be null or empty.
            return StringUtils.isNotEmpty(all) ? all : match;
        }

        public boolean isHasAttach() {
            return hasAttach;
        }

        /**
         * registerHistory is not compared in equals, counted in getElementsCount or written to the
         * parcel.
         */
        public void setRegisterHistory(boolean registerHistory) {
            this.registerHistory = registerHistory;
        }

        public boolean isRegisterHistory() {
            return registerHistory;
        }

        /**
         * 검색 이력을 구분하기 위한 String으로 사용하기 위해 입력된 required 필드의 String 데이터 리턴.
         */
        public String getIdentifierString() {
            // Starts empty, so an object with no fields set yields "".
            String keywordString = "";
        	/* all 검색 우선 리턴 */
            if (!StringUtils.isEmpty(all)) {
                // When all is set, every other field is ignored.
                keywordString = all;
            } else {
            /* 상세검색 키워드 리턴 - from + (toCC OR to) + (subjectBodyAttach 값 OR subjectBody OR subject
             * OR body OR attach OR match) */
                if (!StringUtils.isEmpty(from)) keywordString += from;
                // At most one receiver value and one content value are appended, each picked by
                // the priority order below. Example: from="f1", to="t1", subject="s1" and
                // body="b1" give "f1t1s1".
                if (!StringUtils.isEmpty(toCC)) {
                    keywordString += toCC;
                } else if (!StringUtils.isEmpty(to)) {
                    keywordString += to;
                }
                // match is the last fallback here, used only when no other content field is set.
                if (!StringUtils.isEmpty(subjectBodyAttach)) {
                    keywordString += subjectBodyAttach;
                } else if (!StringUtils.isEmpty(subjectBody)) {
                    keywordString += subjectBody;
                } else if (!StringUtils.isEmpty(subject)) {
                    keywordString += subject;
                } else if (!StringUtils.isEmpty(body)) {
                    keywordString += body;
                } else if (!StringUtils.isEmpty(attach)) {
                    keywordString += attach;
                } else if (!StringUtils.isEmpty(match)) {
                    keywordString += match;
                }
            }
            return keywordString;
        }

        /**
         * 받는메일 타입과 관련된 키워드 검색어 없음. ( toCC, to 값 없음 )
         */
        public boolean isReceiverTypeKeywordEmpty() {
            // True when both toCC and to are null or empty.
            return (StringUtils.isEmpty(toCC) && StringUtils.isEmpty(to));
        }

        /**
         * 내용 타입과 관련된 키워드 검색어 없음. ( subjectBodyAttach, subjectBody, subject, body, attach 값 없음 )
         *
         * @return 키워드 검색어 없으면 true, 그외 는 false
         */
        public boolean isContentTypeKeywordEmpty() {
            // match and all are not part of this check, so an object with only all set still
            // counts as content-empty.
            return (StringUtils.isEmpty(subjectBodyAttach) && StringUtils.isEmpty(subjectBody)
                    && StringUtils.isEmpty(subject) && StringUtils.isEmpty(body) && StringUtils.isEmpty(attach));

        }

        /**
         * @return 모든 필드 중 입력 data 가 있는 필드의 개수
         */
        public int getElementsCount() {
            // Each of the ten string fields adds one when non-empty, and the booleans are not
            // counted. Example: from and subject set gives 2.
            int count = 0;
            if (!StringUtils.isEmpty(from)) count++;
            if (!StringUtils.isEmpty(toCC)) count++;
            if (!StringUtils.isEmpty(to)) count++;
            if (!StringUtils.isEmpty(subjectBodyAttach)) count++;
            if (!StringUtils.isEmpty(subjectBody)) count++;
            if (!StringUtils.isEmpty(subject)) count++;
            if (!StringUtils.isEmpty(body)) count++;
            if (!StringUtils.isEmpty(attach)) count++;
            if (!StringUtils.isEmpty(match)) count++;
            if (!StringUtils.isEmpty(all)) count++;
            return count;
        }

        /**
         * SearchHistoryDataElements 객체와 현재 객체의 keyword 값들을 비교한다.
         *
         * @param keywords element를 비교할 대상 객체 - 현재 객체와 keyword 값들이 모두 같으면 true, 다르면 false 를 리턴
         */
        public boolean equals(SearchHistoryDataElements keywords) {
            // Overloads rather than overrides Object.equals, so it is chosen only when the
            // argument's static type is SearchHistoryDataElements; null compares unequal.
            if (keywords == null) return false;
            // StringUtils.equals treats two nulls as equal but null and "" as different; hasAttach
            // is compared, registerHistory is not.
            return StringUtils.equals(this.from, keywords.getFromKeyword()) &&
                    StringUtils.equals(this.toCC, keywords.getToAndCcKeyword()) &&
                    StringUtils.equals(this.to, keywords.getToKeyword()) &&
                    StringUtils.equals(this.subjectBodyAttach, keywords.getSubjectBodyAttachKeyword()) &&
                    StringUtils.equals(this.subjectBody, keywords.getSubjectBodyKeyword()) &&
                    StringUtils.equals(this.subject, keywords.getSubjectKeyword()) &&
                    StringUtils.equals(this.body, keywords.getBodyKeyword()) &&
                    StringUtils.equals(this.attach, keywords.getAttachKeyword()) &&
                    StringUtils.equals(this.all, keywords.getAllKeyword()) &&
                    this.hasAttach == keywords.isHasAttach() &&
                    StringUtils.equals(this.match, keywords.getMatchKeyword());
        }


        @Override
        public int describeContents() {
            // The parcel carries no file descriptors, hence 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ten strings in a fixed order that the Parcel constructor reads back in
            // the same order. hasAttach and registerHistory are not written, so a recreated object
            // has both false.
            dest.writeString(from);
            dest.writeString(toCC);
            dest.writeString(to);
            dest.writeString(subjectBodyAttach);
            dest.writeString(subjectBody);
            dest.writeString(subject);
            dest.writeString(body);
            dest.writeString(attach);
            dest.writeString(match);
            dest.writeString(all);
        }

        public SearchHistoryDataElements() {

        }

        /**
         * Reads must follow writeToParcel's order exactly; a new field must be added at the same
         * position in both.
         */
        private SearchHistoryDataElements(Parcel in) {
            this.from = in.readString();
            this.toCC = in.readString();
            this.to = in.readString();
            this.subjectBodyAttach = in.readString();
            this.subjectBody = in.readString();
            this.subject = in.readString();
            this.body = in.readString();
            this.attach = in.readString();
            this.match = in.readString();
            this.all = in.readString();
        }

        /**
         * Parcelable requires this for unparceling; newArray only allocates an array of the given
         * size.
         */
        public static final Creator<SearchHistoryDataElements> CREATOR = new Creator<SearchHistoryDataElements>() {
            public SearchHistoryDataElements createFromParcel(Parcel source) {
                return new SearchHistoryDataElements(source);
            }

            public SearchHistoryDataElements[] newArray(int size) {
                return new SearchHistoryDataElements[size];
            }
        };

        /**
         * from, toCC, to 키워드의 공백을 모두 제거한다. 제거 결과가 비어 있으면 원래 값을 유지한다.
         */
        public void trimKeywords() {
            if (!StringUtils.isEmpty(from)) {
                // Only the space character is removed, and tabs and other whitespace stay.
                // Example: "a b" becomes "ab", while "   " becomes empty, so the original is kept.
                String tempFrom = from.replace(" ", "");
                if (!StringUtils.isEmpty(tempFrom)) from = tempFrom;
            }
            if (!StringUtils.isEmpty(toCC)) {
                String tempToCC = toCC.replace(" ", "");
                if (!StringUtils.isEmpty(tempToCC)) toCC = tempToCC;
            }
            if (!StringUtils.isEmpty(to)) {
                String tempTo = to.replace(" ", "");
                if (!StringUtils.isEmpty(tempTo)) to = tempTo;
            }
        }

        /**
         * keywor에 대한 필터링 단어를 세팅한다.
         *
         * @return - keyword에 해당하는 필터링 단어들
         */
        public String[] getAllSearchFilters() {
            // The order is from, toCC, to, the subject and body fields, match, then the words of
            // all; attach is not added.
            List<String> searchFilterList = new ArrayList<String>();

            if (!StringUtils.isEmpty(from)) searchFilterList.add(from);
            if (!StringUtils.isEmpty(toCC)) searchFilterList.add(toCC);
            if (!StringUtils.isEmpty(to)) searchFilterList.add(to);
            if (!StringUtils.isEmpty(subjectBodyAttach)) searchFilterList.add(subjectBodyAttach);
            if (!StringUtils.isEmpty(subjectBody)) searchFilterList.add(subjectBody);
            if (!StringUtils.isEmpty(subject)) searchFilterList.add(subject);
            if (!StringUtils.isEmpty(body)) searchFilterList.add(body);
            if (!StringUtils.isEmpty(match)) searchFilterList.add(match);
            if (!StringUtils.isEmpty(all)) {
                // Splits on single spaces: "x y" adds "x" and "y", while "x  y" also adds an empty
                // string between them, because split keeps inner empty parts.
                String[] filters = all.split(" ");
                searchFilterList.addAll(Arrays.asList(filters));
            }
            // Copies into an array sized to the list, so an object with no fields set returns an
            // empty array.
            return searchFilterList.toArray(new String[searchFilterList.size()]);
        }

    }

}
