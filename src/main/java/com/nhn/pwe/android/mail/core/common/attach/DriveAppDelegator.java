/*
 * Hands attachments to and from an external drive app through view intents built from URIs. Before
 * either launch, showNdriveAppInstallAlertDialogIfNeed checks that the app is installed; if it is
 * not, the method shows an install dialog and the launch is abandoned. Uploading serializes the
 * attachments into a JSON file list and opens the upload URI. File selection opens the selection
 * URI with size and count limits and expects its result under REQUEST_CODE_NDRIVE_PICKER.
 * convertNdriveAttachmentModels turns a JSON payload of chosen files into NdriveAttachmentModel
 * objects. Subclasses supply the package name, install texts, scheme version, user ID and the
 * URIs.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.nhn.pwe.android.common.util.PWEPackageUtil;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.constants.MailRequestCode;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.BigfileNdriveUploadAttachModel;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.log.PWELog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DriveAppDelegator {

    private static final String TAG = DriveAppDelegator.class.getSimpleName();

    protected Fragment fragment;
    protected String selectAttachFilesPath;
    protected String uploadPath;
    protected AccountService accountService;
    private String PARAM_SERVICE_TYPE = "mailapp";
    private String PARAM_APP_TYPE = "1";
    private String PARAM_PERMISSION_FILE_TYPE = "31";
    private String PARAM_COPYRIGHT = "N";

    /**
     * Longest JSON file list, in characters, that is placed in the upload URI itself; a longer
     * list goes to the clipboard instead.
     */
    private int MAX_FILEINFO_LENGTH = 10240;

    /**
     * 2^31 bytes, one more than Integer.MAX_VALUE, hence a long. The total limit sent to the
     * picker is this value times MAX_ATTACHMENT_COUNT, which is 21474836480.
     */
    private long MAX_FILE_SIZE_INT = 2147483648L; // 2GB
    private int MAX_ATTACHMENT_COUNT = 10;

    /**
     * Reads the upload and selection paths from the fragment's resources, so the fragment must be
     * attached when the delegator is built.
     */
    public DriveAppDelegator(Fragment fragment, AccountService accountService) {
        this.fragment = fragment;
        this.uploadPath = fragment.getResources().getString(R.string.drive_uplaod_path);
        this.selectAttachFilesPath = fragment.getResources().getString(R.string.drive_select_attach_files_path);
        this.accountService = accountService;
    }

    /**
     * Subclass hooks: createUriToUplaod and createUriToSelectFiles give the base URIs that query
     * parameters are appended to, and createAttachFileUri gives the fileUri for one mail
     * attachment.
     */
    protected abstract String getSchemeVersion();

    public abstract String getDriveAppPackageName();

    public abstract String getDriveAppTitle();

    public abstract String getDriveAppMessage();

    public abstract String getDriveInstallUrl();

    protected abstract String createAttachFileUri(int mailSN, int contentSN);

    protected abstract String createUriToUplaod();

    protected abstract String createUriToSelectFiles();


    /**
     * 드라이브 설치 여부 확인하고 설치 안된 경우 Alert 을 표시한다.
     *
     * @return 설치 안내 Alert 표시 여부
     */
    public boolean showNdriveAppInstallAlertDialogIfNeed() {
        String packageName = getDriveAppPackageName();

        if (PWEPackageUtil.isInstalled(fragment.getActivity(), packageName)) {
            return false;
        }

        // The app is missing, so the install button opens getDriveInstallUrl in a new task and the
        // later button only dismisses. Returning true tells callers to abandon their launch.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        final String installUrl = getDriveInstallUrl();

        builder.setTitle(getDriveAppTitle());
        builder.setMessage(getDriveAppMessage());
        builder.setPositiveButton(R.string.banner_alert_install, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(browserIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.banner_alert_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        builder.show();

        return true;
    }

    /**
     * 메일 첨부된 파일들을 드라이브에 업로드 한다.
     *
     * @param requestAttchmentList : 요청할 첨부파일 리스트
     * @throws JSONException
     */
    public void startDriveActivityToUpload(List<AttachmentModel> requestAttchmentList) throws JSONException {
        // When the install dialog is shown nothing is uploaded, and the user must start the upload
        // again after installing.
        boolean show = showNdriveAppInstallAlertDialogIfNeed();
        if (show) {
            return;
        }

        // A JSONException from building the list propagates to the caller of this method.
        String jsonString = makeJsonString(requestAttchmentList);
        if (StringUtils.isEmpty(jsonString)) {
            return;
        }

        Uri uri = getUploadAttachmentFilesUri(jsonString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // With CATEGORY_BROWSABLE added, only activities whose intent filter declares that
        // category match the intent.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        fragment.startActivity(intent);
    }

    private Uri getUploadAttachmentFilesUri(String fileInfos) {
        String schemeVersion = getSchemeVersion();

        Uri.Builder builder = Uri.parse(createUriToUplaod()).buildUpon()
                .appendQueryParameter("servicetype", PARAM_SERVICE_TYPE)
                .appendQueryParameter("version", schemeVersion)
                .appendQueryParameter("authtype", PARAM_APP_TYPE)
                .appendQueryParameter("userid", getUserId());

        Uri uri;

        // For example, a 9000-character list goes into the fileInfos parameter. A 12000-character
        // list leaves the parameter out and is copied to the clipboard, replacing whatever the
        // user had copied.
        if (fileInfos.length() <= MAX_FILEINFO_LENGTH) {
            uri = builder.appendQueryParameter("fileInfos", fileInfos).build();
        } else {
            uri = builder.build();

            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboard.setText(fileInfos);
        }

        return uri;
    }

    /**
     * 첨부할 파일(AttachmentModel) 리스트로부터 JSsonString을 생성하여 반환한다.
     *
     * @param attchmentList 첨부파일 리스트
     * @return JsonString
     * @throws JSONException : JSON object create 시 예외
     */
    private String makeJsonString(List<AttachmentModel> attchmentList) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray array = new JSONArray();
        for (AttachmentModel attachInfo : attchmentList) {
            JSONObject fileInfo = new JSONObject();

            String attachmentUrl = null;

            // A big-file upload attachment uses its stored big-file URL; if that URL is empty,
            // fileUri stays null and org.json's put leaves the key out. The cast requires every
            // model of this type to be a BigfileNdriveUploadAttachModel, and every other type gets
            // its URI from createAttachFileUri.
            if (attachInfo.getAttachmentType() == AttachmentType.TYPE_BIG_FILE_NDRIVE_UPLAOD) {
                BigfileNdriveUploadAttachModel bigfileNdriveUploadAttachModel = (BigfileNdriveUploadAttachModel) attachInfo;
                if (StringUtils.isNotEmpty(bigfileNdriveUploadAttachModel.getBigfileUrl())) {
                    attachmentUrl = bigfileNdriveUploadAttachModel.getBigfileUrl();
                }
            } else {
                attachmentUrl = createAttachFileUri(attachInfo.getMailSN(), attachInfo.getContentSN());
            }

            fileInfo.put("fileUri", attachmentUrl);
            fileInfo.put("fileName", attachInfo.getFilename());
            fileInfo.put("fileSize", attachInfo.getDecodedContentSize());

            array.put(fileInfo);
        }

        // The result has the shape {"files":[{"fileUri":...,"fileName":...,"fileSize":...}, ...]},
        // with one entry per attachment in list order.
        jsonObject.put("files", array);

        return jsonObject.toString();
    }

    /**
     * 드라이브 앱을 실행하여 파일을 선택.
     */
    public void startDriveActivityToSelectionAttachFile() {
        boolean show = showNdriveAppInstallAlertDialogIfNeed();
        if (show) {
            return;
        }

        Intent intent = makeIntentOfSelectionAttachFiles();

        if (intent != null) {
            // Request code MailRequestCode.REQUEST_CODE_NDRIVE_PICKER identifies this result in the
            // fragment's onActivityResult.
            fragment.startActivityForResult(intent, MailRequestCode.REQUEST_CODE_NDRIVE_PICKER);
        }
    }

    public Intent makeIntentOfSelectionAttachFiles() {
        // Limits sent to the picker: 2147483648 bytes per file, 10 files, 21474836480 bytes in
        // total and a file name length value of "0".
        final String MAX_FILE_SIZE = Long.toString(MAX_FILE_SIZE_INT);
        final String MAX_FILENAME_LENGTH = "0";
        final String MAX_TOTAL_FILE_SIZE = Long.toString(MAX_FILE_SIZE_INT * MAX_ATTACHMENT_COUNT);

        Uri uri = Uri.parse(createUriToSelectFiles())
                .buildUpon()
                .appendQueryParameter("servicetype", PARAM_SERVICE_TYPE)
                .appendQueryParameter("version", getSchemeVersion())
                .appendQueryParameter("authtype", PARAM_APP_TYPE)
                .appendQueryParameter("permissionfiletype", PARAM_PERMISSION_FILE_TYPE)
                .appendQueryParameter("userid", getUserId())
                .appendQueryParameter("maxfilescount", Integer.toString(MAX_ATTACHMENT_COUNT))
                .appendQueryParameter("copyright", PARAM_COPYRIGHT)
                .appendQueryParameter("maxfilesize", MAX_FILE_SIZE)
                .appendQueryParameter("maxtotalfilessize", MAX_TOTAL_FILE_SIZE)
                .appendQueryParameter("maxfilenamelength", MAX_FILENAME_LENGTH).build();

        PWELog.debug("ndrive", "selectFiles uri = {}", uri);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        return intent;
    }

    public abstract String getUserId();

    /**
     * 드라이브에서 선택한 파일을  NdriveAttachmentModel 로 변환한다.
     *
     * @param jsonObject : NdriveAttachementModel.fileInfo 필드 JsonObject
     * @param idcNo      : 서버의 Idc 넘버
     * @return NdriveAttachmentModel
     */
    public NdriveAttachmentModel convertNdriveAttachmentModel(JSONObject jsonObject, String idcNo) {
        // Missing keys do not throw: optString yields an empty string and optLong yields 0.
        String fileUri = jsonObject.optString("fileUri");
        // The replacement runs over the whole URI, path and query alike, before any query
        // parameter is read.
        fileUri = fileUri.replace("+", "%20"); // 드라이브 URI 파싱 오류
        // The size goes through a string and back through Long.parseLong, and both size arguments
        // of the model get that same value, e.g. 2340567 for each.
        String contentSize = jsonObject.optLong("fileSize") + "";
        Uri uri = Uri.parse(fileUri);
        String sharedNo = uri.getQueryParameter("shareno");
        String thumbnailUrl = jsonObject.optString("thumbUrl");
        String user = getUserId();
        // useridx is passed to Integer.parseInt in both branches, so a URI without it throws
        // NumberFormatException; idcNo must likewise be a decimal integer string.
        String userIdx = uri.getQueryParameter("useridx");
        NdriveAttachmentModel attachment;
        String owner = null;

    /*
     * Type:{mine|shared}
     * {mine일 때 사용} orgresource: 파일의 루트
     * {shared일 때 사용}
     * shareno: 공유 번호
     * subpath: 공유된 파일내에서의 서브 패스 경로
     */
        if (StringUtils.isEmpty(sharedNo)) {
            // Own file: the name is the last segment of orgresource, the owner is the current user
            // with owner index 0, and the share number and subpath are null.
            String orgResource = uri.getQueryParameter("orgresource");
            String fileName = FilenameUtils.getName(orgResource);

            user = getUserId();
            String mimeType = FileUtils.getMimeType(fileName);

            attachment = new NdriveAttachmentModel(fileUri, mimeType, Long.parseLong(contentSize),
                    Long.parseLong(contentSize), fileName, orgResource, thumbnailUrl, Integer.parseInt(userIdx), user,
                    0, Integer.parseInt(idcNo), null, null);
        } else {
            // Shared file: the name comes from subpath, owner and owner index come from ownerid
            // and owneridx, and orgresource is not stored. A missing owneridx also makes parseInt
            // throw.
            String subPath = uri.getQueryParameter("subpath");
            final String fileName = FilenameUtils.getName(subPath);
            owner = uri.getQueryParameter("ownerid");
            String ownerIndex = uri.getQueryParameter("owneridx");
            final String mimeType = FileUtils.getMimeType(fileName);

            attachment = new NdriveAttachmentModel(fileUri, mimeType, Long.parseLong(contentSize),
                    Long.parseLong(contentSize), fileName, null, thumbnailUrl, Integer.parseInt(userIdx), owner,
                    Integer.parseInt(ownerIndex), Integer.parseInt(idcNo), sharedNo, subPath);
        }

        return attachment;
    }

    /* <파일 목록 형태>
     * {
     * "files": [
     * {
     * "fileUri": "",
     * "fileSize": "2340567",
     * "thumbUrl": ""
     * },
     * {...},
     * ...
     * ]
     * }
     */
    public List<NdriveAttachmentModel> convertNdriveAttachmentModels(String npayloadString, String idcNo) {
        List<NdriveAttachmentModel> attachmentModels = new ArrayList<NdriveAttachmentModel>();

        try {
            // A JSONException from invalid JSON or a missing files array is only printed, and the
            // models converted so far are returned. A NumberFormatException from
            // convertNdriveAttachmentModel is not caught and reaches the caller.
            JSONObject object = new JSONObject(npayloadString);
            JSONArray files = object.getJSONArray("files");

            for (int i = 0; i < files.length(); i++) {
                // Each entry must be a JSON object; any other element type makes this cast throw
                // ClassCastException.
                JSONObject jsonObject = (JSONObject) files.get(i);
                jsonObject.optString("fileUri");
                NdriveAttachmentModel ndriveAttachmentModel = convertNdriveAttachmentModel(jsonObject, idcNo);
                attachmentModels.add(ndriveAttachmentModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attachmentModels;
    }
}
