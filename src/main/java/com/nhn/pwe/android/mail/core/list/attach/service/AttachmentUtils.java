/*
 * Static helpers for attachments. They create timestamped photo and video files in the public
 * picture and movie folders and decode downscaled bitmaps from image files, video thumbnails and
 * remote URLs. They also classify files by extension, through MimeTypeMap or through extension
 * arrays defined in resources, and resolve content Uris to paths through UriToFileUtil. The
 * resource arrays are read when the class is first loaded, so ContextProvider must already hold a
 * context by then.
 */
package com.nhn.pwe.android.mail.core.list.attach.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility Class
 */

public class AttachmentUtils {

	// 첨부파일을 보관하기 위한 캐시 디렉토리 명
	public static final String ATTACH_CACHE_DIRECTORY_NAME = "NMailCache";

	// 첨부파일 크기 제한(10MB)
    public static final long MAX_ATTACH_FILESIZE = 10 * 1024 * 1024; // 10MB
	
	/**
	 * File.createTempFile inserts a random number after the JPEG_<timestamp>_ prefix, so two calls
	 * in the same second still get distinct files. It throws IOException if the pictures folder is
	 * missing or not writable.
	 */
	public static File createImageFile() throws IOException {
		String fileName = "JPEG_" + getTimeStamp() + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(fileName, ".jpg", storageDir);
		return imageFile;
	}

	/**
	 * Same scheme as createImageFile, with an MP4_ prefix and a .mp4 suffix in the movies folder.
	 */
	public static File createVideoFile() throws IOException {
		String fileName = "MP4_" + getTimeStamp() + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		File imageFile = File.createTempFile(fileName, ".mp4", storageDir);
		return imageFile;
	}
	
	private static String getTimeStamp() {
		// Local time at one-second resolution in yyyyMMdd_HHmmss form; a new formatter is built on
		// each call.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

    public static String getApplicationCacheDirectoryName() {
        return ATTACH_CACHE_DIRECTORY_NAME;
    }

	public static Bitmap loadBitmapFromImageFile(File file, int requestWidth, int requestHeight) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first pass decodes only the header, filling outWidth and outHeight without
		// allocating pixels.
		bmOptions.inJustDecodeBounds =true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW /requestWidth, photoH /requestHeight);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		// Integer division: a 4000x3000 photo with a 1000x1000 request gives min(4, 3) = 3.
		// BitmapFactory rounds that down to a power of two, so the image decodes at 2000x1500.
		// requestWidth and requestHeight must be non-zero, or the division throws
		// ArithmeticException.
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		// RGB_565 stores 2 bytes per pixel instead of 4 by dropping alpha.
		bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Null if the file cannot be decoded as an image.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

		return bitmap;
	}

	/**
	 * Looks the video up in MediaStore by its absolute path and returns its MINI_KIND thumbnail,
	 * or null when no matching row is found.
	 */
	@Nullable
	public static Bitmap loadBitmapFromVideoFile(File file, int requestWidth, int requestHeight) {
		String[] projection = new String[]{ MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };

		ContentResolver cr = ContextProvider.getApplication().getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Video.Media.DATA + " like ?", new String[]{file.getAbsolutePath()}, null);
			if (!MailDBUtil.moveToFirst(cursor)) {
				return null;
			}

            int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = requestWidth;
            options.outHeight = requestHeight;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
		} finally {
			// Closes the cursor on every path, including the early null return.
			MailDBUtil.closeSilently(cursor);
		}
	}

	/**
	 * Lowercases the extension before the MimeTypeMap lookup. An unknown or missing extension
	 * gives a null MIME type, which StringUtils.startsWith treats as false.
	 */
	public static boolean isImageFile(File file) {
		String extension = FilenameUtils.getExtension(file.getName());
		extension = StringUtils.lowerCase(extension);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return StringUtils.startsWith(mimeType, "image");
	}
	
	public static boolean isVideoFile(File file){
		String fileName = file.getName();
		return isVideoFile(fileName);
	}
	
	/**
	 * Same test as isImageFile but with a video prefix, e.g. clip.MP4 -> mp4 -> video/mp4 -> true.
	 */
	public static boolean isVideoFile(String fileName){
		String extension = FilenameUtils.getExtension(fileName);
		extension = StringUtils.lowerCase(extension);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return StringUtils.startsWith(mimeType, "video");
	}

	public static String getFilePath(Context context, Uri uri, boolean includeDownload) {
		UriToFileUtil uriToFileUtil = new UriToFileUtil();
		return uriToFileUtil.getFilePath(context, uri, includeDownload);
	}

	public static long getGoogleFileSize(Context context, Uri uri) {
		UriToFileUtil uriToFileUtil = new UriToFileUtil();
		String googleDriveFileSize = uriToFileUtil.getGoogleFileSize(context, uri);
		// Long.MIN_VALUE marks an unknown size; a non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		return StringUtils.isEmpty(googleDriveFileSize) ? Long.MIN_VALUE : Long.valueOf(googleDriveFileSize);
	}

	public static boolean isGoogleFiles(Uri uri) {
		UriToFileUtil uriToFileUtil = new UriToFileUtil();
		return uriToFileUtil.isGoogleDocs(uri) || uriToFileUtil.isGooglePhoto(uri);
	}

	public static File toFile(Context context, Uri uri, boolean includeDownload) {
		String filePath = getFilePath(context, uri, includeDownload);
		// Null when no path could be resolved; the File is not checked for existence.
		return filePath == null ? null : new File(filePath);
	}

    /**
     *
     * 확장자 별로 파일 타입 문자열을 반환함.
     *
     * @param fileName
     *            : 파일이름
     * @return String : 파일 타입 문자열
     */
    public static String getFiletypeString(String fileName) {

        // An empty string, not null, is returned for an empty name or a name without an extension.
        String fileType = "";

        if (StringUtils.isEmpty(fileName)) {
            return fileType;
        }

        final String fileExtension = FileUtils.getFileExtension(fileName);

        if (StringUtils.isEmpty(fileExtension)) {
            return fileType;
        }

        // Case-insensitive mapping from extension to a fixed label, where several extensions share
        // one label (docx -> DOC, mp3 -> WAV, png -> **IMAGE**); the first matching branch wins.
        if (fileExtension.equalsIgnoreCase("psd")) {
            fileType = "PSD";
        } else if (fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx")) {
            fileType = "DOC";
        } else if (fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("pptx")) {
            fileType = "PPT";
        } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
            fileType = "XLS";
        } else if (fileExtension.equalsIgnoreCase("hwp")) {
            fileType = "HWP";
        } else if (fileExtension.equalsIgnoreCase("txt")) {
            fileType = "TXT";
        } else if (fileExtension.equalsIgnoreCase("pdf")) {
            fileType = "PDF";
        } else if (fileExtension.equalsIgnoreCase("html") || fileExtension.equalsIgnoreCase("htm")) {
            fileType = "HTM";
        } else if (fileExtension.equalsIgnoreCase("exe")) {
            fileType = "EXE";
        } else if (fileExtension.equalsIgnoreCase("gul") || fileExtension.equalsIgnoreCase("one")
                || fileExtension.equalsIgnoreCase("pub")) {
            fileType = "GUL";
        } else if (fileExtension.equalsIgnoreCase("fla") || fileExtension.equalsIgnoreCase("swf")) {
            fileType = "FLA";
        } else if (fileExtension.equalsIgnoreCase("mp3") || fileExtension.equalsIgnoreCase("mid")
                || fileExtension.equalsIgnoreCase("ra") || fileExtension.equalsIgnoreCase("wav")) {
            fileType = "WAV";
        } else if (fileExtension.equalsIgnoreCase("zip") || fileExtension.equalsIgnoreCase("rar")
                || fileExtension.equalsIgnoreCase("alz") || fileExtension.equalsIgnoreCase("gz")) {
            fileType = "ZIP";
        } else if (fileExtension.equalsIgnoreCase("ndoc")) {
            fileType = "NDOC";
        } else if (fileExtension.equalsIgnoreCase("nppt")) {
            fileType = "NPPT";
        } else if (fileExtension.equalsIgnoreCase("nxls")) {
            fileType = "NXLS";
        } else if (fileExtension.equalsIgnoreCase("nfrm")) {
            fileType = "NFRM";
        } else if (fileExtension.equalsIgnoreCase("gif") || fileExtension.equalsIgnoreCase("jpg")
                || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("png")
                || fileExtension.equalsIgnoreCase("bmp") || fileExtension.equalsIgnoreCase("ico")
                || fileExtension.equalsIgnoreCase("tif") || fileExtension.equalsIgnoreCase("tiff")) {
            fileType = "**IMAGE**";
        } else if (fileExtension.equalsIgnoreCase("flv") || fileExtension.equalsIgnoreCase("k3g")
                || fileExtension.equalsIgnoreCase("mov") || fileExtension.equalsIgnoreCase("avi")
                || fileExtension.equalsIgnoreCase("wmv") || fileExtension.equalsIgnoreCase("mp4")) {
            fileType = "MOV";
        } else {
            // Unlisted extensions come back uppercased, e.g. csv -> CSV, using the default locale.
            fileType = fileExtension.toUpperCase();
        }

        return fileType;
    }

	/**
	 * Static arrays load in declaration order during class initialization, so a resource failure
	 * here surfaces as ExceptionInInitializerError on first use of any AttachmentUtils member.
	 */
	private static String[] DOCUMENT_EXT_LIST = ContextProvider.getContext().getResources()
			.getStringArray(R.array.file_document_extension_array);
	public static boolean isDocumentThumbnailSupportedType(String fileName) {
		return isExtensionType(fileName, DOCUMENT_EXT_LIST);
	}

	private static String[] OFFICE_EXT_LIST = ContextProvider.getContext().getResources()
			.getStringArray(R.array.file_office_extension_array);
	public static boolean isOfficeSupportType(String fileName) {
		return isExtensionType(fileName, OFFICE_EXT_LIST);
	}

	private static String[] IMAGE_EXT_LIST = ContextProvider.getContext().getResources()
			.getStringArray(R.array.file_image_extension_array);
    public static boolean isImageExtensionType(String fileName) {
        return isExtensionType(fileName, IMAGE_EXT_LIST);
    }

	/**
	 * Linear scan comparing case-insensitively, so the resource entries may be in any case; an
	 * empty name or a name without an extension, such as README, gives false.
	 */
	private static boolean isExtensionType(String fileName, String[] extList) {
		boolean result = false;

		if (StringUtils.isEmpty(fileName)) {
			return result;
		}

		String extension = FilenameUtils.getExtension(fileName);
		if (StringUtils.isEmpty(extension)) {
			return result;
		}

		extension = StringUtils.lowerCase(extension);
		for (String ext : extList) {
			if (StringUtils.equalsIgnoreCase(extension, ext)) {
				result = true;
				break;
			}
		}
		return result;
	}

    /**
     * Blocking OkHttp call that must not run on the main thread; it returns null on IOException or
     * when the body cannot be decoded as an image.
     */
    public static Bitmap getRemoteBitmap(String bitmapUrl) {
        HttpURLConnection connection = null;
		InputStream input = null;
        try {

			OkHttpClient client = ServiceToolsProvider.getOkHttpClient();
			Request request = new Request.Builder().url(bitmapUrl).build();
			Response response = client.newCall(request).execute();

			input = response.body().byteStream();
			return BitmapFactory.decodeStream(input);
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null && connection instanceof HttpURLConnection) {
                connection.disconnect();
            }
			// Closes the body stream whether decoding succeeded or not.
			IOUtils.closeQuietly(input);
		}
        return null;
    }

}
