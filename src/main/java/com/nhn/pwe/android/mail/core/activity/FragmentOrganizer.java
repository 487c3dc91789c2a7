/*
 * Builds each screen fragment through its class's factory method and pairs it with the tag string
 * that identifies it, as a FragmentWrapper. FragmentContainerController uses that tag to pick the
 * container and the right-side depth, so the tag chosen here decides where a fragment is shown.
 * createListFragment picks among the list screens from the folder and the list mode. It is also
 * the fallback target used throughout FragmentIntentParser.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderFragment;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupListFragment;
import com.nhn.pwe.android.mail.core.list.conversation.item.front.ConversationItemListFragment;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListFragment;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.receipt.group.front.ReadStatusListFragment;
import com.nhn.pwe.android.mail.core.list.receipt.item.front.ReadStatusDetailFragment;
import com.nhn.pwe.android.mail.core.list.search.front.MailSearchFragment;
import com.nhn.pwe.android.mail.core.list.sender.group.front.SenderListFragment;
import com.nhn.pwe.android.mail.core.list.sender.item.front.SenderMailListFragment;
import com.nhn.pwe.android.mail.core.read.front.MailReadFragment;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingFragment;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingMode;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

import java.util.ArrayList;

public class FragmentOrganizer {
    public static FragmentWrapper getFolderListFragment(Folder defaultFolder) {
        Fragment fragment = MailFolderFragment.createFragment(defaultFolder);
        return new FragmentWrapper(fragment, FragmentType.TYPE_FOLDER.getTag());
    }

    public static FragmentWrapper getNormalMailListFragment(Folder currentFolder, ListFilter filter) {
        Fragment fragment = MailListFragment.createFragment(currentFolder, filter);
        return new FragmentWrapper(fragment, FragmentType.TYPE_LIST_TIME.getTag());
    }

    public static FragmentWrapper getConversationGroupListFragment(Folder currentFolder) {
        Fragment fragment = ConversationGroupListFragment.createMailListFragment(currentFolder);
        return new FragmentWrapper(fragment, FragmentType.TYPE_LIST_CONVERSATION_GROUP.getTag());
    }

    public static FragmentWrapper getConversationItemListFragment(Folder currentFolder, int threadSN, String threadId) {
        Fragment fragment = ConversationItemListFragment.createFragment(currentFolder, threadSN, threadId);
        return new FragmentWrapper(fragment, FragmentType.TYPE_LIST_CONVERSATION_ITEM.getTag());
    }

    public static FragmentWrapper getSenderListFragment(Folder currentFolder) {
        Fragment fragment = SenderListFragment.createFragment(currentFolder);
        return new FragmentWrapper(fragment, FragmentType.TYPE_LIST_SENDER.getTag());
    }

    public static FragmentWrapper getSpecificListFragment(Folder currentFolder, String senderName, String senderAddress, boolean isSearch) {
        Fragment fragment = SenderMailListFragment.createFragment(currentFolder, senderName, senderAddress, isSearch);
        return new FragmentWrapper(fragment, FragmentType.TYPE_LIST_SPECIFIC_SENDER.getTag());
    }

    /**
     * Convenience overload: a one-mail list opened at position 0, with blockOperation false and -1
     * as the last argument.
     */
    public static FragmentWrapper getMailReadFragment(int mailSN) {
        ArrayList<Integer> mailDataList = new ArrayList<>();
        mailDataList.add(mailSN);

        return getMailReadFragment(mailDataList, 0, false, -1);
    }

    public static FragmentWrapper getMailReadFragment(ArrayList<Integer> mailDataList, int openMailPosition,
                                                      boolean blockOperation, int autoOpenAttachDrawerMailSN) {
        Fragment fragment = MailReadFragment.createFragment(mailDataList, openMailPosition, blockOperation, autoOpenAttachDrawerMailSN);
        return new FragmentWrapper(fragment, FragmentType.TYPE_READ.getTag());
    }

    public static FragmentWrapper getMailWriteFragment(Intent intent) {
        Fragment fragment = MailWriteFragment.createFragment(intent);
        return new FragmentWrapper(fragment, FragmentType.TYPE_WRITE.getTag());
    }

    public static FragmentWrapper getMailWriteFragment(WriteType writeType, int targetMailSN) {
        Fragment fragment = MailWriteFragment.createFragment(writeType, targetMailSN);
        return new FragmentWrapper(fragment, FragmentType.TYPE_WRITE.getTag());
    }

    public static FragmentWrapper getMailSearchFragment() {
        Fragment fragment = MailSearchFragment.createFragment();
        return new FragmentWrapper(fragment, FragmentType.TYPE_SEARCH.getTag());
    }

    public static FragmentWrapper getReadStatusListFragment() {
        Fragment fragment = ReadStatusListFragment.createReadStatusListFragment();
        return new FragmentWrapper(fragment, FragmentType.TYPE_READ_STATUS_LIST.getTag());
    }

    public static FragmentWrapper getReadStatusDetailFragment(MailBasicData mailBasicData) {
        Fragment fragment = ReadStatusDetailFragment.createReadStatusDetailFragment(mailBasicData);
        return new FragmentWrapper(fragment, FragmentType.TYPE_READ_STATUS_DETAIL.getTag());
    }

    /**
     * Because of this tagging, the main screen matches the TYPE_SETTING entry in the controller's
     * backable left list. Other modes go to the right or bottom container when their name is in
     * the controller's tables, and to the left otherwise. Example: SETTING_NORMAL_FIRSTSCREEN is
     * shown in the bottom container.
     */
    public static FragmentWrapper getSettingFragment(MailSettingMode settingMode) {
        Fragment fragment;
        String fragmentTag;
        MailSettingFragment settingFragment = MailSettingFragment.newInstance(settingMode);

        if (settingMode == MailSettingMode.SETTING_MAIN) {
            // Setting 메인은 FragmentType의 Tag 사용, 그 외에는 모드 이름을 Tag로 사용
            fragmentTag = FragmentType.TYPE_SETTING.getTag();
        } else {
            fragmentTag = settingMode.name();
        }

        fragment = settingFragment;

        return new FragmentWrapper(fragment, fragmentTag);
    }

    @Nullable
    public static FragmentWrapper createListFragment(Folder currentFolder, ListType defaultListMode, ListFilter defaultFilter) {
        FragmentWrapper wrapper = null;

        // A mail tracking folder always shows the read status list, whatever list mode or filter
        // was requested.
        if (FolderUtils.isMailTrackingFolder(currentFolder.getFolderSN())) {
            wrapper = FragmentOrganizer.getReadStatusListFragment();
        } else {
            // The filter is passed only to the time-ordered list; the sender and conversation
            // lists ignore it. A mode with no matching case leaves the result null.
            switch (defaultListMode) {
                case MODE_TIME:
                    wrapper = FragmentOrganizer.getNormalMailListFragment(currentFolder, defaultFilter);
                    break;
                case MODE_SENDER:
                    wrapper = FragmentOrganizer.getSenderListFragment(currentFolder);
                    break;
                case MODE_CONVERSATION:
                    wrapper = FragmentOrganizer.getConversationGroupListFragment(currentFolder);
                    break;
            }
        }

        return wrapper;
    }

    /**
     * Pairs a fragment with its tag; neither is changed after construction. A fragment's own
     * getTag returns a value only once a transaction has added it with a tag, so callers read the
     * tag from here before that.
     */
    public static class FragmentWrapper {
        private Fragment fragment;
        private String tag;

        public FragmentWrapper(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTag() {
            return tag;
        }
    }
}
