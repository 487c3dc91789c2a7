/*
 * Gson-mapped response for one page of a mail list, carrying paging counters, folder details, the
 * MailHeaderRawData entries, VIP addresses and an email-to-photo map, along with the result and
 * message fields from Result. The collection getters substitute empty values when the JSON omitted
 * a field, so callers need no null checks. cloneModel copies every scalar and builds new
 * containers, but the copy still shares the same MailHeaderRawData objects.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MailListModel extends Result {
        @SerializedName("currentTime")
        private long currentTime;

        @SerializedName("folderName")
        private String folderName;

        @SerializedName("lastPage")
        private long lastPage;

        @SerializedName("listCount")
        private long listCount;

        @SerializedName("pageSize")
        private long pageSize;

        @SerializedName("totalCount")
        private long totalCount;

        @SerializedName("unreadCount")
        private long unreadCount;

        /**
         * Stays null after parsing when the response has no emailPhotoMap key, which
         * getEmailPhotoMap and cloneModel handle.
         */
        @SerializedName("emailPhotoMap")
        private Map<String, String> emailPhotoMap;

        @SerializedName("lastOffset")
        private int lastOffset;

        @SerializedName("mailData")
        private List<MailHeaderRawData> mailDataList;

        /**
         * Filled from the "importantAddressList" key and exposed to callers only as a set through
         * getVipAddressSet.
         */
        @SerializedName("importantAddressList")
        private List<String> vipAddressList;

        /**
         * Only the mail list is set; every other field keeps its default of zero or null.
         */
        public MailListModel(List<MailHeaderRawData> mailList) {
                mailDataList = mailList;
        }

        public long getCurrentTime() {
                return currentTime;
        }

        public String getFolderName() {
                return folderName;
        }

        public long getLastPage() {
                return lastPage;
        }

        public long getListCount() {
                return listCount;
        }

        public long getPageSize() {
                return pageSize;
        }

        public long getTotalCount() {
                return totalCount;
        }

        public long getUnreadCount() {
                return unreadCount;
        }

        public int getLastOffset() {
                return lastOffset;
        }

        public List<MailHeaderRawData> getMailDataList() {
                // A null list is returned as an immutable empty list, so callers must not add to
                // the result.
                return mailDataList == null ? Collections.<MailHeaderRawData>emptyList() : mailDataList;
        }

        public void setMailDataList(List<MailHeaderRawData> searchedMailList) {
            // Keeps a reference to the given list without copying it, so later changes to that
            // list show up in the model.
            mailDataList = searchedMailList;
        }

        /**
         * Builds a new set on every call, which removes duplicates (for example ["a", "a", "b"]
         * becomes {"a", "b"}) and keeps changes to the set out of the model.
         */
        public Set<String> getVipAddressSet() {
                Set<String> vipAddressSet = new HashSet<String>();

                if (!Utils.isEmpty(vipAddressList)) {
                        for (String vipAddress : vipAddressList) {
                                vipAddressSet.add(vipAddress);
                        }
                }

                return vipAddressSet;
        }

        public Map<String, String> getEmailPhotoMap() {
            // A null map is replaced once with an immutable empty map and kept, so callers cannot
            // put entries into it.
            if ( emailPhotoMap == null ) {
                emailPhotoMap = Collections.emptyMap();
            }

            return emailPhotoMap;
        }

        /**
         * The clone gets new mutable containers even when the source fields are null; for example,
         * a null emailPhotoMap becomes an empty HashMap. Its mailDataList holds the same
         * MailHeaderRawData objects as the original, so editing one entry changes both models.
         */
        public MailListModel cloneModel() {
                MailListModel model = new MailListModel(new ArrayList<MailHeaderRawData>());

               model.result = result;
               model.message = message;
               model.currentTime = currentTime;
               model.folderName = folderName;
               model.lastPage = lastPage;
               model.listCount = listCount;
               model.pageSize = pageSize;
               model.totalCount = totalCount;
               model.unreadCount = unreadCount;
               model.lastOffset = lastOffset;

                if (!Utils.isEmpty(mailDataList)) {
                        model.mailDataList.addAll(mailDataList);
                }

                model.vipAddressList = new ArrayList<String>();
                if (!Utils.isEmpty(vipAddressList)) {
                        model.vipAddressList.addAll(vipAddressList);
                }

                model.emailPhotoMap = new HashMap<String, String>();
                if ( !Utils.isEmpty(emailPhotoMap) ) {
                        model.emailPhotoMap.putAll(emailPhotoMap);
                }

                return model;
        }
    }
