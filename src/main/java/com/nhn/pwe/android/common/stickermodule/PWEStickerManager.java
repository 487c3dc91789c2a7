/*
 * Keeps a local copy of sticker metadata in step with a remote server and downloads sticker and
 * sticker-set images into a store directory. checkMetadataSync drives the flow. It loads the
 * cached version file, metadata XML and properties file from disk, and uses the stored version and
 * timestamp to decide whether a refresh is due. If so, it downloads the version number and, when
 * that grew, the XML, which it parses into a StickerSetGroup. It then re-downloads stickers whose
 * hashes changed and writes the properties file. The fields currentNhnStickers, currentVersion,
 * currentTimestamp, expireTime, dataLoaded and cancelRequested are shared across these steps and
 * across the threads that call them. Sticker and icon results are posted to the main looper, and
 * icon loading runs on the injected Executor.
 */
package com.nhn.pwe.android.common.stickermodule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PWEStickerManager {
	/**
	 * Modes for getCategoryImagePath and getBitmap that choose between the active and the inactive
	 * icon file of a sticker set.
	 */
	public final static int STICKERSET_NORMAL = 4;
	public final static int STICKERSET_INACTIVE = 5;
	public final static int STICKER_NORMAL = 1;

	/**
	 * Error codes are negative so they cannot be confused with the non-negative byte counts that
	 * downloadFile returns; downloadFileOnRetry also tests -2 and sets -4 as literals.
	 */
	public static final int ERR_FILE_EXISTS = -2;
	public static final int ERR_URL_MALFORMED = -3;
	public static final int ERR_IO = -4;
	public static final int ERR_CANT_FIND_STICKER_ID = -5;
	public static final int ERR_DOWNLOAD_FAILED = -7;
	public static final int ERR_USER_CANCELED = -8;
	public static final int ERR_ANOTHER_JOB_UNDER_PROGRESS = -10;
	public static final int ERR_NO_REMOTE_ACCESS_ALLOWED = -11;

	/**
	 * Size of each read chunk, and also the step by which downloadFile counts its returned size.
	 */
	private static final int BUF_SIZE = 1024;
	/**
	 * In seconds, because isMetadataOutdated compares it with getNow(); an <expire> element in the
	 * XML overwrites it.
	 */
	private static final long DEFAULT_EXPIRE_TIME = 3600;
	private static final String LOGTAG = "PWEStickerManager";
	private static final String VERSION_TXT = "version.txt";
	private static final String METADATA_XML = "metadata.xml";
	private static final String PROPERTYFILE = "metadata.properties";

	private static final String USER_AGENT = "PWEStickerModule";
	/**
	 * Milliseconds, applied to both the connect and the read timeout of each URLConnection.
	 */
	private static final int URL_TIMEOUT = 10000;
	private static PWEStickerManager mInstance = null;

	/**
	 * Set by checkMetadata or checkMetadataSync; the load, update and download methods read these
	 * paths, so one of those calls must come first.
	 */
	private String storePath;
	private String versionUrl, xmlUrl;
	private String versionPath, xmlPath, propertyPath;

	private boolean debugMode = false;
	/**
	 * Set by cancelDownload and polled inside the download loops; cleared by resetCancelFlag and
	 * at the start of loadCurrentMetadata and updateMetadata.
	 */
	private boolean cancelRequested = false;
	/**
	 * Becomes true only after an XML file parses successfully, and from then on stops
	 * checkMetadataSync and updateMetadata from reloading from disk.
	 */
	private boolean dataLoaded = false;
	/**
	 * Guard that turns away a second checkMetadataSync while one is running; every exit path of
	 * that method clears it.
	 */
	private boolean checkMetadataSyncProgress = false;

	/**
	 * The -1 values mean "unknown", which makes isMetadataOutdated report true until a version
	 * file and a saved timestamp have been loaded.
	 */
	private int currentVersion = -1;
	private long currentTimestamp = -1;
	private long expireTime = DEFAULT_EXPIRE_TIME;

	private LogUtils log = null;
	private final Executor executor;
	private Handler mainHandler;
	private StickerImageStorage stickerImageStorage;

	/**
	 * Replaced as a whole by each successful parseXML, so readers on other threads see either the
	 * old or the new group, never a partly built one.
	 */
	public StickerSetGroup currentNhnStickers = null;
	/**
	 * Stickers whose saved hash differs from the hash in the current XML, rebuilt by
	 * loadProperties and consumed by downloadUpdatedStickers.
	 */
	private ArrayList<Sticker> redownloadRequiredStickers = null;


	/**
	 * The Handler is bound to the main looper so callbacks posted from worker threads run on the
	 * UI thread; the executor is used only by loadStickerSetImage.
	 */
	public PWEStickerManager(Executor executor, StickerImageStorage stickerImageStorage) {
		this.executor = executor;
		mainHandler = new Handler(Looper.getMainLooper());
		this.stickerImageStorage = stickerImageStorage;
		log = new LogUtils(LOGTAG);
	}

	/**
	 * Runs on the calling thread and reports exactly one outcome to the listener. That outcome is
	 * ANOTHER_JOB if a sync is already running, completed(false) when cached data is fresh or
	 * remote access is refused but data is loaded, and NO_REMOTE_ACCESS_ALLOWED when nothing is
	 * cached. Otherwise it is started followed by either DOWNLOAD_FAILED or completed(true).
	 * Callbacks go through activity.runOnUiThread when an activity is given; otherwise they run
	 * directly on this thread.
	 */
	public void checkMetadataSync(String storePath, String versionUrl,
		String xmlUrl, PWEStickerManagerMetadataEventListener listener,
		final Activity activity, boolean noRemoteAccessAllowed, int forceUpdateVersion) {
		Profiler.start("checkMetadataSync");
		final PWEStickerManagerMetadataEventListener fListener = listener;
		// Testing and setting the flag under the instance lock lets only one caller get past this
		// point.
		synchronized(this) {
			if(checkMetadataSyncProgress) {
				// 이미 동작 중이므로 iginore.
				log.i("Another job under progress, ignoring this execution.");
				if(fListener != null) {
					if(activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fListener.metadataDownloadError(ERR_ANOTHER_JOB_UNDER_PROGRESS);
							}
						});
					} else {
						fListener.metadataDownloadError(ERR_ANOTHER_JOB_UNDER_PROGRESS);
					}
				}
				return;
			}
			checkMetadataSyncProgress = true;
		}





		log.i("checkMetadataSync(\"%s\", \"%s\", \"%s\", %s, %s, %s)", storePath,
			versionUrl, xmlUrl, (listener == null ? "NULL" : "listener"),
			(activity == null ? "NULL" : "activity"),
			noRemoteAccessAllowed ? "true" : "false");

		// Paths are recomputed on every call, so passing a different storePath redirects all later
		// file work.
		this.storePath = storePath;
		this.versionPath = this.storePath + File.separator + VERSION_TXT;
		this.xmlPath = this.storePath + File.separator + METADATA_XML;
		this.versionUrl = versionUrl;
		this.xmlUrl = xmlUrl;
		this.propertyPath = storePath + File.separator + PROPERTYFILE;

		// Only the first load builds fresh containers; if the files are missing, dataLoaded stays
		// false and the next call tries the disk again.
		if(dataLoaded == false) {
			currentNhnStickers = new StickerSetGroup();
			redownloadRequiredStickers = new ArrayList<Sticker>();
			loadCurrentMetadata();
		}

		// Example: timestamp 1000, expire 3600 and now 4000 make the data fresh, and with
		// forceUpdateVersion -1 nothing is downloaded. This branch is taken whatever
		// noRemoteAccessAllowed says.
		if(!isMetadataOutdated() && !forceUpdate(forceUpdateVersion)) {
			checkMetadataSyncProgress = false;
			log.i("checkMetadataSync - completed - nothing downloaded");

			if(fListener != null) {
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fListener.metadataDownloadCompleted(false);
						}
					});
				} else {
					fListener.metadataDownloadCompleted(false);
				}
			}

		} else if(isMetadataLoaded() && noRemoteAccessAllowed) {
			checkMetadataSyncProgress = false;
			log.i("checkMetadataSync - completed - no remote access permitted");
				if(fListener != null) {
					if(activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fListener.metadataDownloadCompleted(false);
							}
						});
					} else {
						fListener.metadataDownloadCompleted(false);
					}
				}
			return;
		} else if(!isMetadataLoaded() && noRemoteAccessAllowed) {
			checkMetadataSyncProgress = false;
			log.e("checkMetadataSync - failed");
			if(fListener != null) {
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fListener.metadataDownloadError(ERR_NO_REMOTE_ACCESS_ALLOWED);
						}
					});
				} else {
					fListener.metadataDownloadError(ERR_NO_REMOTE_ACCESS_ALLOWED);
				}
			}
			return;
		} else {
			if(fListener != null) {
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fListener.metadataDownloadStarted();
						}
					});
				} else {
					fListener.metadataDownloadStarted();
				}
			}

			// updateMetadata can also return true without new data, for example when the remote
			// version is not newer, or when it cannot be fetched but a local version of at least 1
			// is known.
			if(!updateMetadata()) {
				checkMetadataSyncProgress = false;
				log.e("checkMetadataSync - failed");
				if(fListener != null) {
					if(activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fListener.metadataDownloadError(ERR_DOWNLOAD_FAILED);
							}
						});
					} else {
						fListener.metadataDownloadError(ERR_DOWNLOAD_FAILED);
					}
				}

				return;
			}

			// Stays true when there is nothing to re-download, so the properties file is saved and
			// the timestamp renewed in that case too.
			boolean stickersUpdated = true;
			if(isUpdatedStickerExists()) {
				Profiler.start("downloadUpdatedStickers");
				stickersUpdated = downloadUpdatedStickers();
				Profiler.end("downloadUpdatedStickers");
			}

			// Saving only after the downloads succeed records the new hashes and restarts the expiry
			// period, so the same stickers are not flagged on the next load.
			if(stickersUpdated) {
				saveProperties();
			}

			checkMetadataSyncProgress = false;
			log.i("checkMetadataSync - completed");

			if(fListener != null) {
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fListener.metadataDownloadCompleted(true);
						}
					});
				} else {
					fListener.metadataDownloadCompleted(true);
				}
			}
		}
		// Reached after the fresh-data branch and after the full download branch; every other
		// branch has already cleared the flag and returned.
		checkMetadataSyncProgress = false;

		Profiler.end("checkMetadataSync");
		Profiler.flush();
	}

	/**
	 * True only when forceUpdateVersion is positive and not above the loaded version. Example:
	 * currentVersion 5 with 3 or 5 gives true, with 6 gives false, and the default -1 never forces
	 * an update.
	 */
	private boolean forceUpdate(int forceUpdateVersion) {
		return (forceUpdateVersion <= currentVersion) && ( forceUpdateVersion >0);
	}

	/**
	 * Passes -1, so this overload never forces an update.
	 */
	public void checkMetadata(String storePath, String versionUrl,
		String xmlUrl, PWEStickerManagerMetadataEventListener listener,
		Activity activity) {
		checkMetadata(storePath, versionUrl, xmlUrl, listener, activity,-1);
	}

	/**
	 * Sets the paths at once, then starts a new Thread per call rather than using the executor,
	 * and runs checkMetadataSync there with remote access allowed. When activity is null the
	 * listener is called on that new thread.
	 */
	public void checkMetadata(String storePath, String versionUrl,
		String xmlUrl, PWEStickerManagerMetadataEventListener listener,
		Activity activity,int forceUpdateVersion) {
		this.storePath = storePath;
		this.versionPath = this.storePath + File.separator + VERSION_TXT;
		this.xmlPath = this.storePath + File.separator + METADATA_XML;
		this.versionUrl = versionUrl;
		this.xmlUrl = xmlUrl;
		this.propertyPath = storePath + File.separator + PROPERTYFILE;

		// The local class reads forceUpdateVersion directly from the enclosing method, which is
		// allowed because the parameter is never reassigned.
		class CheckMetadataTask implements Runnable {
			String storePath;
			String versionUrl, xmlUrl;
			PWEStickerManagerMetadataEventListener listener;
			Activity activity;

			public CheckMetadataTask(String storePath, String versionUrl, String xmlUrl, PWEStickerManagerMetadataEventListener listener, Activity activity) {
				this.storePath = storePath;
				this.versionUrl = versionUrl;
				this.xmlUrl = xmlUrl;
				this.listener = listener;
				this.activity = activity;
			}

			public void run() {
				checkMetadataSync(storePath, versionUrl, xmlUrl, listener, activity, false,forceUpdateVersion);
			}
		}
		new Thread(new CheckMetadataTask(storePath, versionUrl, xmlUrl, listener, activity)).start();
	}

	/**
	 * Downloads one sticker image to storePath/<id>.png using the metadata already loaded into
	 * currentNhnStickers. The listener receives started and then either completed(true) or one
	 * error, always posted to the main looper. The return value mirrors that outcome.
	 */
	public boolean downloadStickerSync(String stickerId, final PWEStickerManagerDownloadEventListener listener, boolean overwrite) {
		log.d("downloadStickerSync(\"%s\", %s, %s)", stickerId, (listener == null ? "NULL" : "listener"), (overwrite ? "true" : "false"));
		int ret = 0;

		// An unknown id fails before any started callback is sent.
		if(currentNhnStickers.stickers.containsKey(stickerId) == false) {
			if(listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.stickerDownloadError(ERR_CANT_FIND_STICKER_ID);
					}
				});
			}
			return false;
		}

		final Sticker sticker = currentNhnStickers.stickers.get(stickerId);

		if(listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.stickerDownloadStarted();
				}
			});
		}

		// A sticker without an image URL downloads nothing but is still reported as completed.
		if (sticker.imageurl != null) {
			String localFile = storePath + File.separator + stickerId + ".png";
			// The old file must go first because downloadFile refuses to write over an existing
			// file and returns ERR_FILE_EXISTS.
			deleteFile(localFile);
			ret = downloadFile(sticker.imageurl, localFile);
			// This check catches every negative error code and also an empty body, which gives 0.
			// A non-empty body counts as at least 1024 because downloadFile adds BUF_SIZE per
			// read, so it passes. The error reported depends on whether a cancel was requested.
			if (ret < 512) {
				deleteFile(localFile);
				if (listener != null) {
					final int error = cancelRequested ? ERR_USER_CANCELED : ERR_DOWNLOAD_FAILED;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.stickerDownloadError(error);
						}
					});
				}
				return false;
			}
			Log.d("Sticker", "download image url = " + sticker.imageurl + " localFile = " + localFile);
			// Catches a cancel that arrived after downloadFile finished; in that case the
			// downloaded file stays on disk but the caller is told the download was canceled.
			if (cancelRequested) {
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.stickerDownloadError(ERR_USER_CANCELED);
						}
					});
				}
				return false;
			}
		}

		if(listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.stickerDownloadCompleted(true);
				}
			});
		}
		return true;
	}

	public boolean downloadStickerSync(String stickerId, final PWEStickerManagerDownloadEventListener listener) {
		return downloadStickerSync(stickerId, listener, false);
	}

	/**
	 * Reads the flag without taking the lock, so the answer may already be out of date when the
	 * caller acts on it.
	 */
	public boolean isProgress() {
		return checkMetadataSyncProgress;
	}

	/**
	 * Stops the current download loop and any retries; the flag stays set until resetCancelFlag or
	 * the next metadata load or update.
	 */
	public void cancelDownload() {
		cancelRequested = true;
	}

	public void resetCancelFlag() {
		cancelRequested = false;
	}

	/**
	 * Only switches the logger's output on or off.
	 */
	public void setDebugMode(boolean debugmode) {
		log.setLogEnabled(debugmode);
	}

	public Sticker getSticker(String stkrid) {
		if (currentNhnStickers != null && currentNhnStickers.stickers != null) {
			return currentNhnStickers.stickers.get(stkrid);
		} else {
			return null;
		}
	}

	/**
	 * Linear search over the sets by id; returns null when no set matches.
	 */
	public StickerSet getStickerSet(String stkrsetid) {
		for (StickerSet set : currentNhnStickers.stickerset) {
			if (set.id.equals(stkrsetid)) {
				return set;
			}
		}

		return null;
	}

	/**
	 * seq is a list position; a position past the end gives null instead of an exception.
	 */
	public StickerSet getStickerSet(int seq) {
        if (currentNhnStickers.stickerset.size() <= seq) {
            return null;
        } else {
            return currentNhnStickers.stickerset.get(seq);
        }
	}

	public StickerSetGroup getStickerSetGroup() {
		return currentNhnStickers;
	}

	/**
	 * Both arguments are list positions, not ids, and neither is range-checked here.
	 */
	public String getStickerIdByStickerSetSeq(int catid, int seq) {
		StickerSet set = currentNhnStickers.stickerset.get(catid);
		Sticker sticker = set.stickers.get(seq);
		return sticker.id;
	}

	public Sticker getStickerByStickerSetSeq(int catid, int seq) {
		StickerSet set = currentNhnStickers.stickerset.get(catid);
		return set.stickers.get(seq);
	}

	/**
	 * Returns -1 when no metadata exists, which keeps "not loaded" apart from a loaded list that
	 * has 0 stickers.
	 */
	public int getStickerCount() {
		if (currentNhnStickers != null && currentNhnStickers.stickers != null) {
			return currentNhnStickers.stickers.size();
		} else {
			return -1;
		}
	}

	/**
	 * Example: timestamp 1000 and expireTime 3600 give a limit of 4600; now 4601 is expired, but
	 * now 4600 is not, because the comparison is strict.
	 */
	public boolean isMetadataOutdated() {
		boolean result = true;
		log.d("isMetadataOutdated()");

		log.i("currentVersion: %d, currentTimestamp: %d",currentVersion, currentTimestamp);

		if (currentVersion < 0 || currentTimestamp < 0) {
			log.i("CurrentVersion < 0 || currentTimeStamp < 0 ! Returning true...");
			result = true;
		} else if (currentTimestamp + expireTime < getNow()) {
			log.i("Expired! : currentTimestamp=%d expireTime=%d now=%d",
				currentTimestamp, expireTime, getNow());
			result = true;
		} else {
			log.i("Not expired!");
			result = false;
		}

		return result;
	}

	public boolean isMetadataLoaded() {
		return dataLoaded;
	}

	/**
	 * Loads version.txt, then metadata.xml, then the properties file. It returns false when the
	 * version or XML file is missing or the XML does not parse. On a parse failure the version
	 * file is deleted, so the next update sees no local version and downloads the XML again.
	 */
	protected boolean loadCurrentMetadata() {
		boolean result = true;

		log.d("loadCurrentMetadata()");

		cancelRequested = false;

		// The version file is checked first; an XML file without a version file is ignored.
		if (checkFileExistance(versionPath)) {
			log.w("Version Number loaded");
			currentVersion = loadVersionNumber(versionPath);

			if (checkFileExistance(xmlPath)) {
				log.w("XML loaded");
				Profiler.start("parseXML");
				StickerSetGroup parsed = parseXML(xmlPath);
				Profiler.end("parseXML");
				if (parsed == null) {
					deleteFile(versionPath);
					return false;
				}
				currentNhnStickers = parsed;
				
				// The properties are loaded after the parse because the hash check needs the
				// stickers from the new group.
				if (checkFileExistance(propertyPath))
					loadProperties();

				dataLoaded = true;
			} else {
				log.w("XML will be downloaded.");
				result = false;
			}
		} else {
			log.w("Version Number will be downloaded.");
			result = false;
		}

		return result;
	}

	/**
	 * Refreshes the version number from the server, downloads and parses the XML only when that
	 * number grew or no local version file existed, and then reloads the properties. It returns
	 * false only when a needed download or the parse fails.
	 */
	protected boolean updateMetadata() {
		boolean xmlUpdateNeeded = false;
		boolean result = true;

		cancelRequested = false;

		log.d("updateMetadata()");
		if (dataLoaded == false)
			loadCurrentMetadata();

		// The store directory must exist before any file is written into it.
		createDirectory(storePath);

		Profiler.start("versionCheck");

		if (checkFileExistance(versionPath)) {
			// The version file is always deleted and fetched again because downloadFile will not
			// overwrite it.
			deleteFile(versionPath);

			if (downloadFile(versionUrl, versionPath) > 0) {
				int newVersion = loadVersionNumber(versionPath);

				// Example: cached version 7 and remote 8 trigger an XML download; a remote 7 or 6
				// keeps the current XML and leaves currentVersion at 7.
				if (newVersion > currentVersion) {
					log.i("New version exists.");
					currentVersion = newVersion;
					xmlUpdateNeeded = true;
				}
			} else {
				log.e("Can't download versionfile");

				// Falls back to the data already in memory when a real version number is known,
				// skipping the XML and properties steps.
				if (currentVersion >= 1) {
					log.w("Trying to continue using local versionfile.");
					return result;
				} else {
					log.e("No local versionfile exists.");
					return false;
				}
			}
		} else {
			// With no local version file, the XML is always downloaded regardless of the number
			// received.
			if (downloadFile(versionUrl, versionPath) > 0) {
				currentVersion = loadVersionNumber(versionPath);
				xmlUpdateNeeded = true;
			} else {
				log.e("Can't download versionfile");
				return false;
			}
		}

		Profiler.end("versionCheck");

		if (xmlUpdateNeeded) {
			Profiler.start("upldateXmlConfig");
			log.i("XML update is needed.");

			// Deleted for the same reason as the version file: downloadFile will not write over an
			// existing file.
			if (checkFileExistance(xmlPath)) {
				deleteFile(xmlPath);
			}

			if (downloadFile(xmlUrl, xmlPath) > 0) {
				StickerSetGroup parsed = parseXML(xmlPath);
				if (parsed == null) {
					log.e("Can't parse XML");
					// The version file is removed so the XML is fetched again on the next update.
					deleteFile(versionPath);
					return false;
				}
				currentNhnStickers = parsed;
			} else {
				log.e("Can't download XML");
				return false;
			}

			Profiler.end("upldateXmlConfig");
		}

		// Reloading recomputes the re-download list against the new hashes and restores the saved
		// timestamp; the saved version is merged using max.
		if (checkFileExistance(propertyPath))
			loadProperties();

		dataLoaded = true;
		return result;
	}

	/**
	 * Returns the list position of the set whose id equals categoryName, or -1 when there is no
	 * match or no metadata.
	 */
	protected int getStickerCategoryId(String categoryName) {
		log.d("getStickerCategoryId(\"%s\")", categoryName);

		if (currentNhnStickers != null) {
			int position = 0;
			for (StickerSet current : currentNhnStickers.stickerset) {
				if (categoryName.equals(current.id)) {
					return position;
				}
				position++;
			}
		} else {
			return -1;
		}
		return -1;
	}

	protected boolean isStickerExists(String stickerId) {
		log.d("isStickerExists(\"%s\")", stickerId);

		if (currentNhnStickers != null) {
			return currentNhnStickers.stickers.containsKey(stickerId);
		} else {
			return false;
		}
	}

	/**
	 * 카테고리에 대한 Image를 다운로드하지 않는 경우시 다운받는다.
	 */
	private void downloadStickerSetImageIfAbsent( int catId ) {
		// Both icons are requested each time, with up to 3 tries each. An icon file already on
		// disk makes downloadFile return ERR_FILE_EXISTS, which ends the retries at once and
		// leaves that file untouched.
		log.d("downloadCategoryImage(%d)", catId);

		StickerSet stickerSet = currentNhnStickers.stickerset.get(catId);
		
		String localFile = getCategoryImagePath(catId, STICKERSET_NORMAL);
		String localInactiveFile = getCategoryImagePath(catId, STICKERSET_INACTIVE);
		
		downloadFileOnRetry(stickerSet.icon, localFile, 3 );
		downloadFileOnRetry(stickerSet.iconInactive, localInactiveFile, 3 );
		
	}

	/**
	 * Decodes one icon from disk, returning null when the file is absent or decoding fails. When
	 * both densities are positive the image is scaled by targetDensity/inDensity; for example, 160
	 * to 320 doubles its size.
	 */
	private Bitmap getBitmap( int catId, int mode, int inDensity, int targetDensity ) {

		Bitmap bitmap = null;

		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			String stickerPath = getCategoryImagePath(catId, mode);

			File file = new File( stickerPath );
			if( !file.exists() ) return null;

			BitmapFactory.Options options = null;
			if (inDensity > 0 && targetDensity > 0) {
	            options = new BitmapFactory.Options();
	            options.inDensity = inDensity;
	            options.inTargetDensity = targetDensity;
	        }

			inputStream = new FileInputStream(file);
			bufferedInputStream = new BufferedInputStream(inputStream);
			if (options != null) {
                bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            }
			bufferedInputStream.close();
			inputStream.close();
		} catch (FileNotFoundException e ) {
		} catch (IOException e) {}

		return bitmap;
	}

	/**
	 * 비동기 형응로 StickerSet에 대한 Image를 로딩한다.
	 */

	public void loadStickerSetImage(
		final int catId, final int inDensity,
		final int targetDensity, final DisplayMetrics displayMetrics,
		final StickerSetDownloadCallback callback
	) {
		// On an executor thread, decodes both icons from disk and downloads them only if one is
		// missing. It then decodes again only the icons that were null, and posts one callback to
		// the main looper. If catId is past the end of the list, stickerSet is null.
		executor.execute(new Runnable() {
			@Override
			public void run() {

				StickerSet stickerSet = getStickerSet(catId);
				Bitmap enableBitmap = getBitmap(catId, STICKERSET_NORMAL, inDensity, targetDensity);
				Bitmap disableBitmap = getBitmap(catId, STICKERSET_INACTIVE, inDensity, targetDensity);
				if (enableBitmap == null || disableBitmap == null) {
					try {
						downloadStickerSetImageIfAbsent(catId);
					} catch (Throwable e) {
						// Still deliver whatever images are available before propagating the failure
						final Bitmap errorEnableBitmap = enableBitmap != null ? enableBitmap : getBitmap(catId, STICKERSET_NORMAL, inDensity, targetDensity);
						final Bitmap errorDisableBitmap = disableBitmap != null ? disableBitmap : getBitmap(catId, STICKERSET_INACTIVE, inDensity, targetDensity);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.stickerSetImageLoaded(stickerSet, errorEnableBitmap, errorDisableBitmap);
							}
						});
						// The callback has already been posted, so the caller still gets exactly
						// one callback before the failure reaches the executor.
						throw e;
					}
					// An icon that still could not be fetched stays null in the callback.
					enableBitmap = enableBitmap != null ? enableBitmap : getBitmap(catId, STICKERSET_NORMAL, inDensity, targetDensity);
					disableBitmap = disableBitmap != null ? disableBitmap : getBitmap(catId, STICKERSET_INACTIVE, inDensity, targetDensity);
				}

				final Bitmap finalEnableBitmap = enableBitmap;
				final Bitmap finalDisableBitmap = disableBitmap;

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.stickerSetImageLoaded(stickerSet, finalEnableBitmap, finalDisableBitmap );
					}
				});
			}
		});
	}

	/**
	 * Example: storePath "/s" and set id "abc" give "/s/category_abc.png" for the normal mode and
	 * "/s/category_abc_inactive.png" for the inactive mode. The result is null with no metadata,
	 * with a position past the end, or with any other mode.
	 */
	protected String getCategoryImagePath(int catId, int mode) {
		String str = null;

		if (currentNhnStickers != null && catId < currentNhnStickers.stickerset.size()) {
			StickerSet stickerSet = currentNhnStickers.stickerset.get(catId);

			if (stickerSet != null) {
				switch (mode) {
				case STICKERSET_NORMAL:
					str = storePath + File.separator + "category_"
							+ stickerSet.id + ".png";
					break;

				case STICKERSET_INACTIVE:
					str = storePath + File.separator + "category_"
							+ stickerSet.id + "_inactive.png";
					break;

				default:
					break;
				}
			}
		}
		return str;
	}

	/**
	 * Returns the id of the set at list position catId, or null when there is none.
	 */
	protected String getCategoryNameByCategoryId(int catId) {
		String str = null;
		if (currentNhnStickers != null && catId < currentNhnStickers.stickerset.size()) {
			StickerSet stickerSet = currentNhnStickers.stickerset.get(catId);
			if (stickerSet != null) {
				str = stickerSet.id;
			}
		}
		return str;
	}

	protected int getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * Returns -1 when no metadata has been loaded, so it can be told apart from an empty set list.
	 */
	protected int getStickerSetCount() {
		if (currentNhnStickers != null && currentNhnStickers.stickerset != null) {
			return currentNhnStickers.stickerset.size();
		} else {
			return -1;
		}
	}

	/**
	 * Relies on the list created by the first checkMetadataSync.
	 */
	protected boolean isUpdatedStickerExists() {
		return (redownloadRequiredStickers.size() > 0);
	}

	/**
	 * Re-downloads each flagged sticker without a listener and stops at the first failure,
	 * returning false. Stickers fetched before that failure stay on disk; an empty list returns
	 * true.
	 */
	protected boolean downloadUpdatedStickers() {
		boolean result = false;

		log.d("downloadOutdatedStickers()");
		if (isUpdatedStickerExists()) {
			for (Sticker current : redownloadRequiredStickers) {
				if (downloadStickerSync(current.id, null) == false) {
					log.e("Error while downloading sticker %s", current.id);
					return result;
				} else {
					log.v("Downloaded %s", current.id);
				}
			}
		} else {
			log.i("No outdated stickerset exists.");
		}

		return true;
	}

	/**
	 * Restores the saved version and timestamp and rebuilds the re-download list. Only stickers
	 * that have a saved hash different from the current one are flagged. Example: a saved a.hash=x
	 * while the XML gives a hash y flags a; a sticker b with no saved entry is not flagged.
	 */
	protected boolean loadProperties() {
		log.d("loadProperties()");

		int count = 0;

		Profiler.start("loadProperties");

		if (currentNhnStickers == null || currentNhnStickers.stickers == null
				|| currentNhnStickers.stickerset == null) {

		} else {
			Properties prop = new Properties();

			File propertyFile = new File(propertyPath);

			try {
				if (propertyFile.exists() == false) {
					return false;
				}

				FileInputStream inStream = new FileInputStream(propertyFile);

				prop.load(inStream);
				inStream.close();
			} catch (IOException e) {
				return false;
			}

			// Using max means a lower saved value can never pull back the version read from
			// version.txt.
			if (prop.containsKey("currentversion")) {
				currentVersion = Math.max(currentVersion, Integer.parseInt(prop
						.getProperty("currentversion")));
			}

			if (prop.containsKey("currenttimestamp")) {
				currentTimestamp = Long.parseLong(prop
						.getProperty("currenttimestamp"));
			}

			// Cleared first so that repeated loads do not add the same sticker twice.
			redownloadRequiredStickers.clear();

			for (Map.Entry<String, Sticker> entry : currentNhnStickers.stickers.entrySet()) {
				count ++;

				Sticker sticker = entry.getValue();
				String idHash = sticker.id + ".hash";

				log.w("Checking sticker:%s", sticker.id);

				if (prop.containsKey(idHash)) {
					// If the saved hash differs from the sticker's hash, mark it for re-download
					if (prop.getProperty(idHash).equals(sticker.hash) == false) {
						redownloadRequiredStickers.add(sticker);
						log.w("Re-download required: %s", sticker.id);
					}
				}

				log.w("Checking sticker:%s - finished", sticker.id);
			}

			log.e("Total %d sticker checked", count);

			Profiler.end("loadProperties");
		}

		return false;
	}

	/**
	 * Writes the version, a fresh timestamp and one <id>.hash entry per sticker, replacing the
	 * whole file. The in-memory timestamp is renewed before the write, so within this session the
	 * data counts as fresh even if the write then fails. The result only tells whether metadata
	 * was present.
	 */
	protected boolean saveProperties() {
		boolean result = false;

		Profiler.start("saveProperties");
		log.d("saveProperties()");

		if (currentNhnStickers == null
				|| currentNhnStickers.stickers == null
				|| currentNhnStickers.stickerset == null) {

		} else {
			File propertyFile = new File(propertyPath);

			if (propertyFile != null && propertyPath != null) {
				Properties prop = new Properties();

				currentTimestamp = getNow();

				prop.setProperty("currentversion", String.valueOf(currentVersion));
				prop.setProperty("currenttimestamp", String.valueOf(currentTimestamp));

				for (Map.Entry<String, Sticker> entry : currentNhnStickers.stickers.entrySet()) {
					Sticker sticker = entry.getValue();
					prop.setProperty(sticker.id + ".hash", sticker.hash);

					log.v("  Sticker %s saved.", sticker.id);
				}

				try {
					if (propertyFile.exists() == false) {
						propertyFile.createNewFile();
					}

					FileOutputStream outStream = new FileOutputStream(
							propertyFile);

					try {
						prop.store(outStream, "");
					} finally {
						outStream.close();
					}

					log.i("Property file %s saved.",
							propertyFile.getAbsolutePath());
				} catch (IOException e) {
					log.e("IOException occured. %s", e.getMessage());
				}

				Profiler.end("saveProperties");

				result = true;
			}
		}

		return result;
	}

	/**
	 * Reads only the first line and expects exactly one ':' in it. A line such as key:12 gives 12;
	 * a:1:2, a line without ':', a non-numeric value, an empty file or a missing file all give -1.
	 */
	protected int loadVersionNumber(String path) {
		log.d("loadVersionNumber(\"%s\")", path);

		int currentVersionNumber = -1;
		File file = new File(path);
		BufferedReader reader = null;

		if (file == null || file.exists() == false || file.canRead() == false) {
			log.e("File %s not exists.", path);
		} else {
			String versionString = null;

			try {
				reader = new BufferedReader(new FileReader(file));
				versionString = reader.readLine();

				reader.close();
			} catch (IOException ex) {
				log.e("Caught IOException: %s", ex.getMessage());
				return currentVersionNumber;
			}

			log.i("%s", versionString);

			if (versionString != null) {
				String[] tokens = versionString.split(":");

				if (tokens.length != 2) {
					log.e("Version file does not contains delimeter \":\"!");
				} else {
					try {
						currentVersionNumber = Integer.valueOf(tokens[1].trim());
					} catch (NumberFormatException e) {
						log.e("Saved version number is malformed.");
						currentVersionNumber = -1;
					}
					
					log.i("Loaded version number: %d", currentVersionNumber);
				}
			}
		}

		return currentVersionNumber;
	}

	/**
	 * Parses the XML into a new group. nhn-stickers is the root; stickerset carries id and isFree;
	 * sticker carries id; meta holds icon (mode="inactive" for the second icon) and hash; sticker
	 * holds imageurl and hash; and expire under the root sets expireTime on this manager. A stack
	 * of element names supplies each element's parent. The result is null when the file is missing
	 * or parsing fails.
	 */
	protected StickerSetGroup parseXML(String path) {
		log.d("parseXml(\"%s\")", path);

		XmlPullParser parser;
		FileInputStream inputStream = null;
		StickerSetGroup root = null;
		StickerSet currentSet = null;
		Sticker currentSticker = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();

			File xmlfile = new File(path);

			if (xmlfile.exists() == false) {
				log.w("File %s is not exists.", xmlfile);
				return null;
			}

			inputStream = new FileInputStream(xmlfile);

			parser.setInput(new InputStreamReader(inputStream));
		} catch (XmlPullParserException e) {
			log.e("XmlPullParserException: %s", e.getMessage());
			return null;
		} catch (FileNotFoundException e) {
			log.e("FileNotFoundException: %s", e.getMessage());
			return null;
		}

		String text = null;

		Stack<String> stack = new Stack<String>();
		HashMap<String, String> attributes = new HashMap<String, String>();

		try {
			// text keeps the last TEXT event since the latest tag, and attributes keep those of
			// the latest start tag, so at an element's end tag both belong to that element,
			// provided it has no child elements.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();

				switch (event) {
				case XmlPullParser.START_TAG:
					boolean isFree;
					text = null;
					attributes.clear();
					stack.push(name);

					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i),
								parser.getAttributeValue(i));
					}

					if (name.equals("nhn-stickers")) {
						root = new StickerSetGroup();
					} else if (name.equals("stickerset")) {
						currentSet = new StickerSet();

						// Because the parser is namespace-aware, the attribute is looked up with
						// an empty namespace; a missing attribute parses as false.
						isFree = Boolean.parseBoolean(parser.getAttributeValue("", "isFree"));
						currentSet.isFree = isFree;
						currentSet.id = attributes.get("id");
						log.v("Stickerset %s created", currentSet.id);
					} else if (name.equals("sticker")) {
						currentSticker = new Sticker();
						currentSticker.id = attributes.get("id");
						log.v("Sticker %s created.", currentSticker.id);
					}
					break;

				case XmlPullParser.TEXT:
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					// Only an end tag that matches the top of the stack is processed, but the
					// stack is popped on every end tag.
					if (parser.getName() != null
							&& parser.getName().equals(stack.peek())) {
						String parentName = null;
						String currentName = stack.peek();

						if (stack.size() >= 2) {
							parentName = stack.elementAt(stack.size() - 2);
						}
						log.v("%s %s %s", currentName, parentName, text);
						if ("stickerset".equals(currentName)) {
							root.stickerset.add(currentSet);
							currentSet = null;
						} else if ("sticker".equals(currentName)) {
							currentSet.stickers.add(currentSticker);
							// Stickers are also indexed by id; a repeated id replaces the earlier
							// map entry but stays in both set lists.
							root.stickers.put(currentSticker.id, currentSticker);

							log.v("Sticker added: %s", currentSticker);
						} else if ("expire".equals(currentName)
								&& "nhn-stickers".equals(parentName)) {
							// The value is in seconds, the same unit getNow() uses.
							expireTime = Long.parseLong(text);
						} else if ("icon".equals(currentName)
								&& "meta".equals(parentName)) {
							if (	attributes.containsKey("mode") &&
								attributes.get("mode").equals("inactive")) {
								currentSet.iconInactive = text;
							} else {
								currentSet.icon = text;
							}
						} else if ("hash".equals(currentName)
								&& "meta".equals(parentName)) {
							currentSet.hash = text;
						} else if ("imageurl".equals(currentName)
								   && "sticker".equals(parentName)) {
							currentSticker.imageurl = text;
						} else if ("hash".equals(currentName)
								&& "sticker".equals(parentName)) {
							currentSticker.hash = text;
						}
					}

					text = null;
					attributes.clear();
					stack.pop();
					break;

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.END_DOCUMENT:
					break;

				case XmlPullParser.ENTITY_REF:
					break;

				case XmlPullParser.CDSECT:
					break;

				case XmlPullParser.COMMENT:
					break;

				case XmlPullParser.DOCDECL:
					break;

				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;

				case XmlPullParser.PROCESSING_INSTRUCTION:
					break;
				}
			}
		} catch (XmlPullParserException e) {
			log.e("XmlPullParserException: %s", e.getMessage());
			root = null;
		} catch (IOException e) {
			log.e("IOException: %s", e.getMessage());
			root = null;
		} finally {
			// inputStream cannot be null here, because every earlier failure returned before this
			// try block.
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}

		return root;
	}

	/**
	 * Returns true when the directory did not exist and mkdirs was called, whether or not it
	 * succeeded, and false when it already existed.
	 */
	protected boolean createDirectory(String dir) {
		boolean result = true;

		log.d("createDirectory(\"%s\")", dir);

		File storeDirFile = new File(dir);

		if (storeDirFile.exists() == false) {
			storeDirFile.mkdirs();
			log.w("Created directory %s", dir);
		} else {
			log.i("Directory %s already exists.", dir);
			result = false;
		}

		return result;
	}

	/**
	 * Returns true only for a regular file; a directory at that path gives false.
	 */
	protected boolean checkFileExistance(String dir) {
		log.d("checkFileExistance(\"%s\")", dir);

		File file = new File(dir);

		if (file.exists() && file.isFile()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when the file existed, whatever File.delete reports.
	 */
	protected boolean deleteFile(String dir) {
		boolean result = true;

		log.d("deleteFile(\"%s\")", dir);

		File file = new File(dir);

		if (file.exists()) {
			log.i("File %s deleted.", dir);
			file.delete();
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * Example with retryCount 3: each failed try deletes the partial file, sets -4 and sleeps 200
	 * ms. An existing file (-2), a result above 512 or a cancel ends the loop with that try's
	 * value. Three failures return -4, and an interrupt during the sleep is ignored.
	 */
	public int downloadFileOnRetry( String url, String filename, int retryCount ) {
		int ret = 0;		
		int count = 0;
		
		while( count < retryCount ) {
			
			if( count > 0 ) {
				log.e("Retry Download... %s, %d", filename, count );
			}
			
			ret = downloadFile( url, filename );

			if( ret == -2 ) {
				break;
			}
			
			if( ret > 512 ) {
				break;
			}
			
			if( cancelRequested ) {
				break;
			}
			
			deleteFile( filename );
			ret = -4;
			
			count++;
			try {
				Thread.sleep(200);
			} catch(InterruptedException ex) {
			}
		}
		
		return ret;
	}


	/**
	 * Streams url into a new file and returns the counted size, or -2 if the file already exists,
	 * -3 for a malformed URL, -4 for I/O errors and -1 on cancel. The size adds BUF_SIZE for each
	 * read whatever that read returned, so reads of 1024 and 476 bytes give 2048, and an empty
	 * body gives 0.
	 */
	protected int downloadFile(String url, String filename) {
		log.d("downloadFile(\"%s\", \"%s\")", url, filename);

		byte[] buf = new byte[BUF_SIZE];
		int size = 0;

		File outFile = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {
			boolean downloadSucceed = false;

			outFile = new File(filename);

			// Never overwrites an existing file, which is why callers delete the target first.
			if (outFile.exists()) {
				log.e("Error: File %s already exists.", filename);
				size = ERR_FILE_EXISTS;
				return size;
			}

			URL urlObject = new URL(url);
			URLConnection urlConn = urlObject.openConnection();

			urlConn.setReadTimeout(URL_TIMEOUT);
			urlConn.setConnectTimeout(URL_TIMEOUT);
			urlConn.setRequestProperty("User-Agent", USER_AGENT);

			inputStream = urlConn.getInputStream();
			fileOutputStream = new FileOutputStream(outFile);

			while (true) {
				int cnt = inputStream.read(buf);

				if (cnt == -1) {
					fileOutputStream.flush();
					downloadSucceed = true;
					break;
				} else {
					fileOutputStream.write(buf, 0, cnt);
					size += buf.length;
				}

				// Checked after each chunk, so a cancel takes effect within one read.
				if (cancelRequested) {
					downloadSucceed = false;
					break;
				}
			}

			if (downloadSucceed == true) {
				log.i("File download completed. size=%d", size);
			} else {
				fileOutputStream.close();
				outFile.delete();
				inputStream.close();

				size = -1;
			}
		} catch (MalformedURLException e) {
			log.e("MalformedURLException: %s", e.getMessage());
			// outFile is already set here, because new File() runs before any URL work that can
			// throw.
			outFile.delete();

			size = ERR_URL_MALFORMED;
		} catch (IOException e) {
			log.e("IOException: %s", e.getMessage());
			outFile.delete();

			size = ERR_IO;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				// A failure while closing the streams discards even a completed download and
				// reports ERR_IO.
				outFile.delete();

				log.e("IOException raised while closing I/O streams.");
				size = ERR_IO;
			}
		}

		return size;
	}

	/**
	 * Delegates entirely to the injected StickerImageStorage.
	 */
	public Bitmap getStickerBitmap(Sticker sticker) {
		return stickerImageStorage.getBitmap(sticker);
	}

	/**
	 * Returns seconds since the epoch, the unit used by expireTime and the saved timestamp.
	 */
	protected long getNow() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
