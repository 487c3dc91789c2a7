/*
 * Background task that downloads an attachment thumbnail, decodes it and saves it in
 * AttachmentLocalStore for later local reads. It first loads the attachment's AttachInfo and fails
 * with RESULT_FAIL_INVALID_PARAMETER if there is none. File names that AttachmentUtils accepts as
 * document-thumbnail types go to the document thumbnail store with a download URL built from
 * configuration. All others go to the mail attachment thumbnail endpoint with the MIME part's
 * location and type. IO errors set RESULT_FAIL_SERVER_ERROR, and the result is null whenever no
 * bitmap was decoded.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.utils.ImageUtils;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentRemoteStore;
import com.nhn.pwe.android.mail.core.list.attach.store.DocAttachmentRemoteStore;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;

public class LoadRemoteThumbnailTask extends MailTask<Void, Void, Bitmap> {

    private final AttachmentLocalStore attachmentLocalStore;
    private final AttachmentRemoteStore attachmentRemoteStore;
    private final DocAttachmentRemoteStore docAttachmentRemoteStore;
    private final Configuration configuration;
    /**
     * Package-visible, unlike the other fields, so other classes in this package can read a task's
     * key and request type.
     */
    final ThumbnailCacheKey cacheKey;
    private final int contentSN;
    final int requestType;

    public LoadRemoteThumbnailTask(AttachmentLocalStore attachmentLocalStore,
                                   AttachmentRemoteStore attachmentRemoteStore,
                                   DocAttachmentRemoteStore docAttachmentRemoteStore,
                                   Configuration configuration,
                                   ThumbnailCacheKey cacheKey,
                                   int contentSN,
                                   int requestType) {
        this.attachmentLocalStore = attachmentLocalStore;
        this.attachmentRemoteStore = attachmentRemoteStore;
        this.docAttachmentRemoteStore = docAttachmentRemoteStore;
        this.configuration = configuration;
        this.cacheKey = cacheKey;
        this.contentSN = contentSN;
        this.requestType = requestType;
    }

    @Override
    protected Bitmap doTaskInBackground(Void... params) throws MailException {
        Bitmap bitmap = null;
        // This lookup uses the constructor's contentSN, while the URL and the stored row below use
        // cacheKey.getContentSN(), so callers are expected to pass the same value for both.
        AttachInfo attachInfo = attachmentLocalStore.getAttachInfo(cacheKey.getMailSN(), contentSN);
        if (attachInfo == null) {
            setTaskFailed(MailResultCode.RESULT_FAIL_INVALID_PARAMETER);
        } else {
            try {
                Response response;
                if (AttachmentUtils.isDocumentThumbnailSupportedType(attachInfo.getFilename())) {
                    // getMailApiBaseUrl() is used as a format pattern with the mail domain as its
                    // argument. domainName puts "app.mail." in front of the same domain.
                    String mailUrl = String.format(configuration.getMailApiBaseUrl(), configuration.getMailDomain());
                    String domainName = "app.mail." + configuration.getMailDomain();
                    // The doc_thumbnail_url template is filled with the mail URL, mail and content
                    // serial numbers and domain name. The result is the address passed to the
                    // document thumbnail store.
                    String downloadUrl = ContextProvider.getContext().getResources().getString(R.string.doc_thumbnail_url,
                                                                                               mailUrl,
                                                                                               cacheKey.getMailSN(),
                                                                                               cacheKey.getContentSN(),
                                                                                               domainName);
                    response = docAttachmentRemoteStore.getDocAttachmentThumbnail(
                            configuration.getDocThumbnailSourceId(),
                            new URL(downloadUrl).toString(),
                            cacheKey.getWidth(),
                            cacheKey.getHeight(),
                            "box"
                    );
                } else {
                    // Non-document attachments are identified by mail serial number and MIME part
                    // number. The stored content offset, size and type are sent along with the
                    // requested width and height.
                    response = attachmentRemoteStore.getAttachmentThumbnail(cacheKey.getMailSN(),
                                                                            attachInfo.getMimeSN(),
                                                                            cacheKey.getWidth(),
                                                                            cacheKey.getHeight(),
                                                                            attachInfo.getContentOffset(),
                                                                            attachInfo.getContentSize(),
                                                                            attachInfo.getContentType()
                    );
                }
                // The whole response body is read into memory before decoding. If ImageUtils
                // cannot decode the bytes, the bitmap stays null, nothing is stored and no failure
                // code is set.
                final byte[] byteArray = IOUtils.toByteArray(response.getBody().in());
                bitmap = ImageUtils.getBitmapFromBytes(byteArray, null);
                if (bitmap != null) {
                    // Stored under the request type and the key's mail and content serial numbers,
                    // the same triple that LoadLocalThumbnailTask and ThumbnailImageLruCache use
                    // to read thumbnails back.
                    attachmentLocalStore.insertOrUpateAttachmentBitmap(requestType,
                                                                       cacheKey.getMailSN(),
                                                                       cacheKey.getContentSN(),
                                                                       bitmap);
                }
            } catch (IOException e) {
                // Only IOException is caught here; runtime exceptions from the stores or decoding
                // leave this method.
                setTaskFailed(MailResultCode.RESULT_FAIL_SERVER_ERROR);
            }
        }
        return bitmap;
    }

    // Encodes like JavaScript's encodeURIComponent.
    public static String encodeURIComponent(String str) {
        String result = null;
        try {
            // URLEncoder does form encoding: it turns spaces into '+' and escapes ! ' ( ) ~. A
            // literal '+' in the input is already %2B, so the first replacement affects only
            // spaces, and the rest restore those five characters. Example: "a b(1)!" encodes to
            // "a+b%281%29%21", which becomes "a%20b(1)!".
            result = URLEncoder.encode(str, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this fallback to the unencoded
            // input is not expected to run.
            result = str;
        }
        return result;
    }
}
