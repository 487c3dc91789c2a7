/*
 * Picasso RequestHandler for local video files. It claims only requests whose URI scheme is
 * exactly "file" and whose last path segment AttachmentUtils.isVideoFile accepts. load then builds
 * a frame thumbnail of MINI_KIND size with ThumbnailUtils and reports it as loaded from disk.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class VedeoRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        final Uri uri = data.uri;
        String fileName = uri.getLastPathSegment();
        return StringUtils.equals(uri.getScheme(), "file") && AttachmentUtils.isVideoFile(fileName);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // ThumbnailUtils.createVideoThumbnail can return null when no frame can be extracted, and
        // that null is placed in the Result as is.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(),
                                                            MediaStore.Video.Thumbnails.MINI_KIND);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
