/*
 * Stores sticker bitmaps as PNG files in a stickers folder under the app's private files directory
 * and decodes them back. Each sticker id maps to exactly one file, id plus ".png"; a save is
 * skipped when that file already exists, so the first image saved for an id is the one kept.
 */
package com.nhn.pwe.android.common.stickermodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nhn.pwe.log.PWELog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;

public class StickerImageStorage {
    private static final String DEFAULT_EXTENSION = ".png";
    private static final String TAG = PWEStickerManager.class.getSimpleName();
    private final Context context;
    private final Executor executor;
    private final String storePath;

    public StickerImageStorage(Context context, Executor localTaskExecutor) {
        this.context = context;
        // Computed once here, for example "<filesDir>/stickers", and shared by every path built
        // later.
        storePath = context.getFilesDir().getAbsolutePath() + File.separator + "stickers";
        executor = localTaskExecutor;
    }

    /**
     * Behaves like the id overload, except that a failed write leaves whatever file was created in
     * place.
     */
    public void saveBitmap(final Sticker sticker, final Bitmap bitmap) {
        String stickerImagePath = getStickerImagePath(sticker.getId());

        File file = new File(stickerImagePath);
        FileOutputStream fos = null;

        try {
            if (file.exists()) {
                return;
            }

            // mkdirs creates the stickers folder on the first save; createNewFile makes the empty
            // file that the stream then fills.
            file.getParentFile().mkdirs();
            file.createNewFile();

            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 75 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
        } catch (FileNotFoundException e) {
            PWELog.error(TAG, "fileNotFound... {}", stickerImagePath);
        } catch (IOException e) {
            PWELog.error(TAG, "fileSaveError... {}", stickerImagePath);
        } finally {
            // closeQuietly accepts a null stream, which happens when the file already existed or
            // the stream failed to open.
            IOUtils.closeQuietly(fos);
        }
    }

    public void saveBitmap(String stickerId, final Bitmap bitmap) {
        String stickerImagePath = getStickerImagePath(stickerId);

        File file = new File(stickerImagePath);
        FileOutputStream fos = null;

        try {
            if (file.exists()) {
                return;
            }

            file.getParentFile().mkdirs();
            file.createNewFile();

            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
        } catch (FileNotFoundException e) {
            // Deleting the partial file matters because the exists check would otherwise skip
            // every later save for this id.
            PWELog.error(TAG, "fileNotFound... {}", stickerImagePath);
            file.delete();
        } catch (IOException e) {
            PWELog.error(TAG, "fileSaveError... {}", stickerImagePath);
            file.delete();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    public Bitmap getBitmap(Sticker sticker) {
        String stickerImagePath = getStickerImagePath(sticker.getId());
        return getBitmap(stickerImagePath);
    }

    /**
     * Returns null when the file is missing or can't be decoded; StickerImageLruCache uses that
     * null to delete unreadable files.
     */
    public Bitmap getBitmap(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        return bitmap;
    }

    /**
     * The id is used as-is; id "42" gives "<storePath>/42.png".
     */
    public String getStickerImagePath(String stickerId) {
        String path = storePath + File.separator + stickerId + DEFAULT_EXTENSION;
        return path;
    }

}
