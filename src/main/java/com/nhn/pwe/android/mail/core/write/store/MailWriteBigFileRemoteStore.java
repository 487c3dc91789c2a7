/*
 * Uploads large attachments to the big-file server in two steps: a precheck call, then an upload,
 * both made through the injected Retrofit interface with the same caller-supplied session id. A
 * local file goes up as a raw request body, with its metadata in headers. A drive-hosted file is
 * not sent from the device; its location goes as query parameters, and the server's text reply is
 * parsed for a result code. Each precheck maps 0 to proceed, -2 to the send-limit failure and any
 * other value to the generic big-file failure. Every failure is reported by throwing
 * MailException, so a normal return means the upload was accepted.
 */
package com.nhn.pwe.android.mail.core.write.store;

import android.net.Uri;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.mail.MailRemoteStore;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

public class MailWriteBigFileRemoteStore extends MailRemoteStore {

    /**
     * Generated Retrofit client for the big-file endpoints; it is the only state this store holds.
     */
    private MailWriteBigFileRemoteStoreInterface mailWriteBigFileRemoteStoreInterface;

    public MailWriteBigFileRemoteStore(MailWriteBigFileRemoteStoreInterface mailWriteBigFileRemoteStoreInterface) {
        this.mailWriteBigFileRemoteStoreInterface = mailWriteBigFileRemoteStoreInterface;
    }

    /**
     * Returns normally only when the precheck and the upload both answer 0; otherwise it throws,
     * with no result value to inspect.
     */
    public void uploadBigFileAttachment(AttachmentModel attachmentModel, String sessionId) throws MailException {
        boolean isSuccess = false;
        // getFileUri is used as a local path string; if nothing exists there, the method fails
        // before any network call.
        File file = new File(attachmentModel.getFileUri());
        if (!file.exists()) {
            throw new MailException(MailResultCode.RESULT_FAILE_FILE_NOT_EXIST);
        }

        // The precheck sends the unencoded name as a form field, where Retrofit does the URL
        // encoding; the upload below puts it in a header instead, so it encodes it itself.
        int response = mailWriteBigFileRemoteStoreInterface.precheckBigFile(sessionId, file.getName(), attachmentModel.getContentType(), attachmentModel.getOrdinaryIndex(), file.length());
        // Only -2 gets its own error code, so the caller can tell a send-limit refusal apart from
        // any other precheck rejection.
        switch (response) {
            case 0:
                isSuccess = true;
                break;
            case -2:
                throw new MailException(MailResultCode.RESULT_FAIL_BIGFILE_SEND_LIMIT_OVER);
            default:
                isSuccess = false;
                break;
        }

        if (isSuccess) {
            // The body's MIME type comes from the file path through FileUtils, while the
            // content_type header below sends the model's own content type, so the two values can
            // differ.
            TypedFile typeFile = new TypedFile(FileUtils.getMimeType(attachmentModel.getFileUri()), file);
            // Header values carry no URL encoding of their own, so the name is percent-encoded
            // first: "a b.pdf" is sent as "a%20b.pdf".
            String fileName = Uri.encode(file.getName());
            // seqno and filesize go as strings because they travel as headers; a 1048576-byte file
            // with index 3 sends "3" and "1048576".
            response = mailWriteBigFileRemoteStoreInterface.uploadBigFile(sessionId, fileName, attachmentModel.getContentType(),
                    String.valueOf(attachmentModel.getOrdinaryIndex()), String.valueOf(file.length()), typeFile);
            switch (response) {
                case 0:
                    break;
                default:
                    throw new MailException(MailResultCode.RESULT_FAIL_UPLOAD_BIGFILE_ATTACHMENT);
            }
        } else {
            throw new MailException(MailResultCode.RESULT_FAIL_UPLOAD_BIGFILE_ATTACHMENT);
        }
    }

    /**
     * Drive variant: no local file is read, so the size sent is the model's decoded content size,
     * and the content type is guessed from the file name.
     */
    public void uploadNdriveFilaAttachment(NdriveAttachmentModel ndriveAttachmentModel, String sessionId) throws MailException {

        boolean isSuccess = false;
        String fileName = ndriveAttachmentModel.getFilename();
        int response = mailWriteBigFileRemoteStoreInterface.precheckBigFile(sessionId, fileName, FileUtils.getMimeType(ndriveAttachmentModel.getFilename()),
                ndriveAttachmentModel.getOrdinaryIndex(), ndriveAttachmentModel.getDecodedContentSize());
        switch (response) {
            case 0:
                isSuccess = true;
                break;
            case -2:
                throw new MailException(MailResultCode.RESULT_FAIL_BIGFILE_SEND_LIMIT_OVER);
            default:
                isSuccess = false;
                break;
        }

        if (isSuccess) {
            // The user id comes from the currently signed-in account; the raw Response is kept
            // because the result code is plain text, not a converted value.
            Response uploadResponse = mailWriteBigFileRemoteStoreInterface.uploadNdriveFile(fileName, ndriveAttachmentModel.getDecodedContentSize(),
                    ndriveAttachmentModel.getOrdinaryIndex(), ndriveAttachmentModel.getOwnerIdcNo(), AccountServiceProvider.getAccountService().getAccount().getUserId(), ndriveAttachmentModel.getUserIdx(),
                    ndriveAttachmentModel.getOwnerId(), ndriveAttachmentModel.getSubpath(), ndriveAttachmentModel.getOwnerIdx(), ndriveAttachmentModel.getShareNo(), ndriveAttachmentModel.getFilePath(),
                    sessionId, FileUtils.getMimeType(ndriveAttachmentModel.getFilename()));
            TypedInput body = uploadResponse.getBody();
            try {
                // The result is taken from the last line of the reply, so any lines before it are
                // ignored.
                String lastLine = getLastLine(body);
                // A body with no lines gives null here. A null or non-numeric line makes parseInt
                // throw NumberFormatException, which maps to the big-file failure code below.
                int uploadResult = Integer.parseInt(lastLine);
                if (uploadResult == 0)
                    return;
                throw new MailException(MailResultCode.RESULT_FAIL_UPLOAD_BIGFILE_ATTACHMENT);
            } catch (IOException e) {
                throw new MailException(MailResultCode.RESULT_FAIL_UPLOAD_ATTACHMENT, e);
            } catch (NumberFormatException e) {
                throw new MailException(MailResultCode.RESULT_FAIL_UPLOAD_BIGFILE_ATTACHMENT);
            }
        } else {
            throw new MailException(MailResultCode.RESULT_FAIL_UPLOAD_BIGFILE_ATTACHMENT);
        }
    }

    /**
     * Reads every line of the body and keeps only the last; for a reply of "OK\n0\n" it returns
     * "0", and for an empty body it returns null.
     */
    private String getLastLine(TypedInput body) throws IllegalStateException, IOException {
        InputStream inputStream = body.in();
        InputStreamReader reader = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(reader);

        String lastLine = null, buffer = null;
        try {
            while (true) {
                buffer = br.readLine();
                if (buffer == null) break;
                lastLine = buffer;
            }
        } finally {
            // Closing runs in the finally block, so the stream is released even when readLine
            // throws.
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(inputStream);
        }
        return lastLine;
    }

}
