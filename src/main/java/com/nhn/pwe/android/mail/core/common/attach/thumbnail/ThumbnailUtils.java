/*
 * Builds thumbnail request URLs for mail attachments. getAttachmentThumbnailUrl picks a builder
 * from the file name: document types go to the document thumbnail server, image extensions go to
 * the attachment API, and anything else yields null. The context and configuration are read from
 * ContextProvider once, when the class is first loaded. So ContextProvider must be ready before
 * any method here is first called.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import android.content.Context;
import android.net.Uri;

import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class ThumbnailUtils {

    private static final Context context = ContextProvider.getContext();
    private static Configuration configuration = ContextProvider.getConfiguration();

    /**
     * Returns null when the file name matches neither check. The document check runs first, so a
     * name accepted by both is treated as a document.
     */
    public static String getAttachmentThumbnailUrl(String filename, int imageMailSN, String imageContentSN,
                                                   int maxWidth, int maxHeight, int imageSize, int groupId, String type,
                                                   int mailSN, int thumbnailType) {

        String thumbnailUrl = null;
        if (AttachmentUtils.isDocumentThumbnailSupportedType(filename)) {
            thumbnailUrl = getDocAttachementThumbnailUrl(imageMailSN, mailSN, maxWidth, maxHeight, thumbnailType);
        } else if (AttachmentUtils.isImageExtensionType(filename)) {
            thumbnailUrl = getImageAttachmentThumbnailUrl(imageMailSN, imageContentSN, maxWidth, maxHeight, imageSize, groupId, type, mailSN, thumbnailType);
        }
        return thumbnailUrl;
    }

    // 이미지 첨부파일의 썸네일 URL
    public static String getImageAttachmentThumbnailUrl(int imageMailSN, String imageContentSN, int maxWidth,
                                                        int maxHeight, int imageSize, int groupId, String type,
                                                        int mailSN, int thumbnailType) {

        // The arguments fill the thumbnail_url string resource in the order given, with the
        // attachment API base URL first. Reordering them changes which value lands in which
        // placeholder.
        return context.getString(R.string.thumbnail_url, configuration.getAttachmentApiBaseUrl(), imageMailSN, imageContentSN,
                maxWidth, maxHeight, imageSize, groupId, type, mailSN, thumbnailType);
    }

    // 문서 첨부파일의 썸네일 URL
    public static String getDocAttachementThumbnailUrl(int mailSN, int attachmentSN, int maxWidth, int maxHeight, int thumbnailType) {
        // The mail API base URL from configuration is itself a format string, and the mail domain
        // fills it.
        String baseUrl = String.format(configuration.getMailApiBaseUrl(), configuration.getMailDomain());
        String service = "app.mail." + configuration.getMailDomain();
        // originUrl is the address the thumbnail server fetches the document from. It is built
        // from the doc_thumbnail_url resource with the base URL, both ids and the service name.
        String originUrl = context.getString(R.string.doc_thumbnail_url, baseUrl, mailSN, attachmentSN, service);

        // The host comes from the current account's document thumbnail server, read on every call,
        // and the path /doc/thumbnail is appended to it.
        String url = AppConfiguration.formatBaseUrl("https://%s", AccountServiceProvider.getAccountService().getAccount().getDocThumbServer()) + "/doc/thumbnail";

        String sourceId = configuration.getDocThumbnailSourceId();
        // Uri.Builder percent-encodes every value it appends. This lets originUrl, which has its
        // own query string, travel as a single url parameter. For example, maxWidth 200 becomes
        // maxWidth=200, and type is always box.
        Uri apiUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("sourceId", sourceId)
                .appendQueryParameter("url", originUrl)
                .appendQueryParameter("maxWidth", Integer.toString(maxWidth))
                .appendQueryParameter("maxHeight", Integer.toString(maxHeight))
                .appendQueryParameter("type", "box")
                .appendQueryParameter("mailSN", Integer.toString(mailSN))
                .appendQueryParameter("contentSN", Integer.toString(attachmentSN))
                .appendQueryParameter("thumbnailType", Integer.toString(thumbnailType))
                .build();

        return apiUrl.toString();
    }

    /**
     * Plain string concatenation that adds the parameter after an existing query. For example,
     * "x?id=1" with type 2 gives "x?id=1&thumbnailType=2". The url must already contain a "?" for
     * the result to be a valid query.
     */
    public static String getNdriveThumbnailUrl(String url, int thumbnailType) {
        return url + "&thumbnailType=" + thumbnailType;
    }

}
