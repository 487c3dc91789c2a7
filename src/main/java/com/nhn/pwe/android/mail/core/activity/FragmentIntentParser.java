/*
 * Turns an incoming Intent into the first fragment to show and the folder it should open in. The
 * folder comes from a "mailbox" query parameter or extra. The content fragment is chosen first
 * from the data URI's path (read, list, write or mailto), and, if that gives nothing, from the
 * intent action. Read links are resolved to a mail number, an optional uid list and a view
 * position, falling back through query parameters, an extra and a scrap link. Most other branches
 * fall back to the folder's default list fragment, built by FragmentOrganizer.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.nhn.pwe.android.mail.core.activity.FragmentOrganizer.FragmentWrapper;
import com.nhn.pwe.android.mail.core.common.utils.DeployCheckListSender;
import com.nhn.pwe.android.mail.core.common.utils.MailBoxSchemeType;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import com.nhn.pwe.android.mail.core.read.front.MailReadFragment;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class FragmentIntentParser {

    /**
     * Matches any action ending in ".intent.action." plus VIEW, SEND, SENDTO or SEND_MULTIPLE,
     * whatever the package prefix. The plain android VIEW action is handled before this pattern is
     * tried.
     */
    private static final Pattern INTENT_ACTION_PATTERN =
            Pattern.compile("^(.*)\\.intent\\.action\\.(VIEW|SEND|SENDTO|SEND_MULTIPLE)$");

    /**
     * Deploy 점검 Link를 처리하기 위한 HOST 명
     */
    private static final String DEPLOY_CHECK_HOST = "dca8c101df0be224317b97f9b43b71e8";

    /**
     * Left-side folder list, opened on the folder the intent selects, or on currentFolder if it
     * selects none.
     */
    public static FragmentWrapper parseFolderFragment(Intent intent, Folder currentFolder) {
        Folder defaultFolder = parseFolder(intent, currentFolder);
        FragmentWrapper wrapper = FragmentOrganizer.getFolderListFragment(defaultFolder);
        return wrapper;
    }

    @Nullable
    public static FragmentWrapper parseContentFragment(Intent intent, Folder currentFolder) {
        Folder defaultFolder = parseFolder(intent, currentFolder);
        return parseIntent(intent, defaultFolder);
    }

    /**
     * Intent에 의해 해당 Fragment가 Read, Write Fragment가 되는지 여부 조사하는 API
     *
     * @return true to Read or Write Fragment, false to None
     */
    public static boolean isReadOrWriteFragment(Intent intent, Folder currentFolder) {
        // Builds the full content fragment just to inspect its class, so this check costs as much
        // as parsing the intent.
        FragmentWrapper wrapper = parseContentFragment(intent, currentFolder);
        if (wrapper != null && (wrapper.getFragment() instanceof MailReadFragment
                || wrapper.getFragment() instanceof MailWriteFragment)) {
            return true;
        }

        return false;
    }

    /**
     * The mailbox value is read only when the intent has a data URI, and the query parameter wins
     * over the extra. A numeric value is used directly as the folder number; a name is mapped
     * through MailBoxSchemeType, and an unknown name leaves the number at 0. If the folder service
     * returns no folder for that number, currentFolder is returned unchanged.
     */
    public static Folder parseFolder(Intent intent, Folder currentFolder) {
        String mailBoxParam = null;
        Uri uri = intent.getData();
        if (uri != null) {
            // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // mailto:, in which case the extra is tried instead.
            try {
                mailBoxParam = uri.getQueryParameter("mailbox");
            } catch(UnsupportedOperationException e) {
                e.printStackTrace();
            }

            if (StringUtils.isEmpty(mailBoxParam)) {
                mailBoxParam = intent.getStringExtra("com.nhn.android.mail.intent.extra.mailbox");
            }

            if (!StringUtils.isEmpty(mailBoxParam)) {
                int folderSN = 0;
                if (!Utils.isNumber(mailBoxParam)) {
                    MailBoxSchemeType type = MailBoxSchemeType.of(mailBoxParam);
                    if (type != MailBoxSchemeType.TYPE_NONE) {
                        folderSN = type.getFolderSN();
                    }
                } else {
                    folderSN = Integer.valueOf(mailBoxParam);
                }

                Folder folder = MailServiceProvider.getMailFolderService().getFolder(folderSN);
                if (folder != null) {
                    currentFolder = folder;
                }
            }
        }

        return currentFolder;
    }

    @Nullable
    public static FragmentWrapper parseIntent(Intent intent, Folder defaultFolder) {
        // URI routing takes priority; the action is consulted only when the URI matches none of
        // the known paths.
        FragmentWrapper wrapper = parseUri(intent, defaultFolder);
        if (wrapper == null) {
            wrapper = parseAction(intent, defaultFolder);
        }

        return wrapper;
    }

    private static FragmentWrapper parseUri(Intent intent, Folder defaultFolder) {
        FragmentWrapper wrapper = null;

        Uri uri = intent.getData();
        if (uri != null) {
            String schemeSpecificPart = uri.getSchemeSpecificPart();
            String scheme = uri.getScheme();

            if (StringUtils.indexOf(schemeSpecificPart, "/read?") >= 0
                    || (!StringUtils.equals(scheme, "mailto")
                            && StringUtils.indexOf(schemeSpecificPart, "/read/") >= 0)) {
                wrapper = processReadUrlScheme(intent);
            } else if (StringUtils.indexOf(schemeSpecificPart, "/list?") >= 0) {
                // defaultFolder must be non-null here and in parseAction, because its list type is
                // read to build the list.
                wrapper = FragmentOrganizer.createListFragment(defaultFolder, defaultFolder.getListType(), ListFilter.FILTER_NONE);
            } else if (StringUtils.indexOf(schemeSpecificPart, "/write?") >= 0 || StringUtils.equals(scheme, "mailto")) {
                wrapper = FragmentOrganizer.getMailWriteFragment(intent);
            }
        }

        return wrapper;
    }

    @Nullable
    public static FragmentWrapper parseAction(Intent intent, Folder defaultFolder) {
        FragmentWrapper wrapper;
        String intentAction = intent.getAction();
        if (intentAction == null) { // Intent Action이 없으면 Folder의 Default Fragment로 고정
            wrapper = FragmentOrganizer.createListFragment(defaultFolder, defaultFolder.getListType(), ListFilter.FILTER_NONE);
        } else if ("android.intent.action.VIEW".equals(intentAction)) {
            Uri uri = intent.getData();
            if (uri == null) {
                wrapper = FragmentOrganizer.createListFragment(defaultFolder, defaultFolder.getListType(), ListFilter.FILTER_NONE);
            } else if (uri.getSchemeSpecificPart().contains("/read?")) {
                wrapper = processReadUrlScheme(intent);
            } else {
                String host = uri.getHost();
                // The deploy-check host only triggers sending the check list; the list fragment is
                // still returned afterwards.
                if (StringUtils.equals(host, DEPLOY_CHECK_HOST)) {
                    DeployCheckListSender.sendCheckList();
                }
                
                wrapper = FragmentOrganizer.createListFragment(defaultFolder, defaultFolder.getListType(), ListFilter.FILTER_NONE);
            }
        } else {
            Matcher actionMather = INTENT_ACTION_PATTERN.matcher(intentAction);
            if (actionMather.find()) { // send 계열 Intent는 Write Fragment를 생성
                wrapper = FragmentOrganizer.getMailWriteFragment(intent);
            } else {
                wrapper = FragmentOrganizer.createListFragment(defaultFolder, defaultFolder.getListType(), ListFilter.FILTER_NONE);
            }
        }

        return wrapper;
    }

    @Nullable
    private static FragmentWrapper processReadUrlScheme(Intent intent) { // 경로 형식: .../read/{uid}?uid=&uidlist=&viewposition=&mailbox=
        FragmentWrapper wrapper = null;

        String messageIdData = null;
        Uri uri = intent.getData();
        if (uri != null) {
            // Only the path is searched, so the query string never becomes part of the id.
            // Example: path /mail/read/123 gives "123".
            String fullUrl = uri.getPath();
            int readIndex = fullUrl.indexOf("/read/");
            if (readIndex >= 0) {
                messageIdData = fullUrl.substring(readIndex + "/read/".length());
            }
            if(StringUtils.isEmpty(messageIdData)){
            	try{
                    messageIdData = uri.getQueryParameter("uid");
            	}catch(UnsupportedOperationException e){
            		e.printStackTrace();
            	}

                if(StringUtils.isEmpty(messageIdData)) {
                    // Intent Extra 값으로 전달된 uid 값 받음
                    messageIdData = intent.getStringExtra("com.nhn.android.mail.intent.extra.uid");
                }

                if(StringUtils.isEmpty(messageIdData)){
                   messageIdData =  getMessageIdFromScrapLink(intent);
                }
            }

            if (!StringUtils.isEmpty(messageIdData)) {
                // The id must be a decimal int at this point; a non-numeric id yields no
                // fragment.
                int mailSN;
                try {
                    mailSN = Integer.valueOf(messageIdData);
                } catch (NumberFormatException e) {
                    return null;
                }

                ArrayList<Integer> uidList = getUidList(uri);
                int viewPosition = getViewPosition(uri);

                // Without a uid list, the read fragment gets a one-item list holding the mail
                // number, and any given view position is reset to 0 so that it points at that
                // item.
                if (Utils.isEmpty(uidList)) { // uid list가 없다면 UID 하나만으로 Read Fragment 생성
                    uidList.add(mailSN);
                    viewPosition = 0;
                }

                wrapper = FragmentOrganizer.getMailReadFragment(uidList, viewPosition,
                        false, -1);
            }
        }

        return wrapper;
    }

    /**
     * Returns the text after "/read/" in the scrap link taken from the query parameter or the
     * extra. If the link is empty, or "/read/" is not found past its first character, it returns
     * an empty string, which the caller treats as no id.
     */
    private static String getMessageIdFromScrapLink(Intent intent) {
        String parsedMessageId = "";
        Uri uri = intent.getData();
        if(uri != null){
            String scrapLink = "";
            try{
                scrapLink = uri.getQueryParameter("scrap-link");
            } catch (UnsupportedOperationException e) {
                // nothing
            }

            if (StringUtils.isEmpty(scrapLink)) {
                scrapLink = intent.getStringExtra("com.nhn.android.mail.intent.extra.scrap-link");
            }

            int messageIdIndex = 0;
            if (StringUtils.isNotEmpty(scrapLink)) {
                messageIdIndex = scrapLink.indexOf("/read/");

            }

            if(messageIdIndex > 0){
                parsedMessageId = scrapLink.substring(messageIdIndex + "/read/".length());
            }
        }

        return parsedMessageId;
    }

    /**
     * Example: "1;2;3" gives [1, 2, 3] and "7" gives [7]. Parsing stops at the first non-numeric
     * entry and keeps the numbers before it, so "1;x;3" gives [1]. The list is never null, so the
     * caller can add to it directly.
     */
    private static ArrayList<Integer> getUidList(Uri uri) {
        ArrayList<Integer> uidDataList = new ArrayList<>();

        String uidData = "";
        try {
            uidData = uri.getQueryParameter("uidlist");
        }catch(UnsupportedOperationException e){
        	//nothing
        }

        if (!StringUtils.isEmpty(uidData)) { // 1;2;3;4 이런식으로 넘어오므로 ;를 기준으로 split함. 한개일경우엔 그것만...
            String[] searchStringArray = uidData.split(";");
            if (!ArrayUtils.isEmpty(searchStringArray)) {
                ArrayList<String> searchStringList = new ArrayList<>(Arrays.asList(searchStringArray));
                try {
                    for (String str : searchStringList) {
                        uidDataList.add(Integer.parseInt(str));
                    }
                } catch (NumberFormatException e) {
                    // nothing
                }
            }
        }

        return uidDataList;
    }

    /**
     * A missing, empty or non-numeric viewposition yields 0.
     */
    private static int getViewPosition(Uri uri) {
        int viewPosition = 0;

        String viewPositionData = "";
        try {
            viewPositionData = uri.getQueryParameter("viewposition");
        }catch(UnsupportedOperationException e){
        	//nothing
        }

        if (StringUtils.isEmpty(viewPositionData)) {
            viewPosition = 0;
        } else {
            try {
                viewPosition = Integer.parseInt(viewPositionData);
            } catch (NumberFormatException e) {
                // nothing
            }
        }

        return viewPosition;
    }
}
