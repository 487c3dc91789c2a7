/*
 * Resolves the signed-in account's profile thumbnail as a Bitmap. The background step first
 * fetches profile metadata from the remote store, using the Naver profile call or the contact
 * detail call depending on the configured app type. If that request throws MailException, it falls
 * back to the URL and content already stored on the account, with domain id -1. The image then
 * comes from the shared LruCache, from a PNG in the app files directory, or from the network, in
 * that order. A download is written to both the file and the cache, and it updates the account's
 * stored profile content. The result carries the bitmap, the domain id and the URL.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactProfileModel;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactProfileResult;
import com.nhn.pwe.android.mail.core.common.service.contact.store.ContactApiRemoteStore;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class LoadMyProfileThumbnailTask extends MailTask<Void, Void, ContactProfileResult> {

    private Account account;
    private ContactApiRemoteStore contactRemoteStore;
    /**
     * Shared in-memory cache passed in by the caller, keyed by the raw (unencoded) thumbnail URL,
     * the same key used for the file name.
     */
    private LruCache<String, Bitmap> thumbnailLruCache = null;

    private final String FILE_EXTENSION = ".png";

    public LoadMyProfileThumbnailTask(Account account, ContactApiRemoteStore contactRemoteStore, LruCache<String, Bitmap> thumbnailRruCache) {
        this.account = account;
        this.contactRemoteStore = contactRemoteStore;
        this.thumbnailLruCache = thumbnailRruCache;
    }

    @Override
    protected ContactProfileResult doTaskInBackground(Void... voids) throws MailException {
        ContactProfileModel contactProfileModel = null;

        try {
            // Only MailException is caught here; any other exception from the remote call ends the
            // task.
            contactProfileModel = remoteMyProfileInfo();
        } catch (MailException e) {
            contactProfileModel = new ContactProfileModel();
            contactProfileModel.setPhotoContent(account.getProfileContent());
            contactProfileModel.setThumbUrl(account.getProfileUrl());
            contactProfileModel.setDomainId(-1);
        }

        String profileUrl = contactProfileModel.getThumbUrl();

        Bitmap bitmap;
        // A null URL (for example when the server returned no data) yields a null bitmap without
        // touching cache, disk or network.
        if(profileUrl == null) {
            bitmap = null;
        } else if(isNeedUpdateProfileThumbnail(contactProfileModel)) {
            bitmap = getProfileImage(profileUrl, contactProfileModel);
        } else {
            bitmap = thumbnailLruCache.get(profileUrl);
            if(bitmap == null){
                bitmap = readProfileFile(profileUrl);
            }
            if(bitmap == null) {
                bitmap = getProfileImage(profileUrl, contactProfileModel);
            }
        }

        return new ContactProfileResult(bitmap, contactProfileModel.getDomainId(), profileUrl);
    }

    private Bitmap getProfileImage(String profileUrl, ContactProfileModel contactProfileModel) {
        // Only the download uses the encoded URL; the file name and cache key stay on the raw
        // profileUrl so later lookups by that URL still match.
        String optimizedUrl = MailUtils.encodeQuery(profileUrl);

        Bitmap bitmap = AttachmentUtils.getRemoteBitmap(optimizedUrl);

        //  새로 다운로드 한 사진은 프로파일은 파일과 캐시에 저장
        if(bitmap != null) {
            writeProfileFile(profileUrl, bitmap);
            thumbnailLruCache.put(profileUrl, bitmap);

            // The account's content is updated only when the download succeeded, so a failed
            // download is retried on the next run.
            account.setProfileContent(contactProfileModel.getPhotoContent());
        }

        return bitmap;
    }

    /**
     * Naver compares the thumb URL and other app types compare the photo content, both
     * case-insensitively; StringUtils treats two nulls as equal, so null against null means no
     * update.
     */
    private boolean isNeedUpdateProfileThumbnail(ContactProfileModel contactProfileModel) {

        // 네이버 와 미팅즈 어플리케이션 분기처리
        if (MailApplication.getContext().getConfiguration().getAppType().isNaver()) {

            // 네이버에서 true 이면 변경 URL 새로 저장
            return !StringUtils.equalsIgnoreCase(contactProfileModel.getThumbUrl(), account.getProfileUrl());
        } else {

            // 미팅즈, 하무스에서 true 이면 변경 URL 새로 저장
            return !StringUtils.equalsIgnoreCase(contactProfileModel.getPhotoContent(), account.getProfileContent());
        }
    }

    private ContactProfileModel remoteMyProfileInfo() throws MailException {
        ContactProfileModel contactProfileModel = new ContactProfileModel();

        String profileUrl;

        // 네이버 인지 미팅즈 인지에 따른 분기처리
        if (MailApplication.getContext().getConfiguration().getAppType().isNaver()) {

            // 네이버 프로파일 요청
            ContactModel.ProfileAdapter profileAdapter = contactRemoteStore.getNaverProfile();

            // In the Naver branch only the thumb URL is filled in; domain id and photo content are
            // not set on the model here.
            if (profileAdapter.getData() != null) {
                profileUrl = profileAdapter.getData().getImage();
                contactProfileModel.setThumbUrl(profileUrl);
            }
        } else {

            //  미팅즈 프로파일 요청
            ContactModel.InfoAdapter contacinInfoAdapter = contactRemoteStore.getDetailInfo("myContactInfo", null, null);

            if (contacinInfoAdapter.getData() != null) {

                profileUrl = contacinInfoAdapter.getData().getPhotoThumbnailUrl();
                int domainId = contacinInfoAdapter.getData().getDomainId();
                String photoContent = contacinInfoAdapter.getData().getPhotoContent();

                contactProfileModel.setThumbUrl(profileUrl);
                contactProfileModel.setDomainId(domainId);
                contactProfileModel.setPhotoContent(photoContent);
            }

        }
        return contactProfileModel;
    }

    /**
     * Synchronized on this task instance, so a read and a write by the same task cannot overlap.
     * Write failures are only printed, leaving the bitmap in memory cache but not on disk. PNG is
     * lossless, so the quality value 100 has no effect.
     */
    private synchronized void writeProfileFile(String url, Bitmap image) {

        // 파일이 있으면 덮어쓴다
        FileOutputStream stream = null;

        try {
            String path = getProfileImagePath();

            String fileName = convertUuid(url) + FILE_EXTENSION;
            File thumbnailPath = new File(path, fileName);
            stream = new FileOutputStream(thumbnailPath);

            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or when BitmapFactory cannot decode it, which makes
     * the caller fall through to a download.
     */
    private synchronized Bitmap readProfileFile(String url) {
        Bitmap bitmap = null;
        String path = getProfileImagePath();

        try {
            String fileName = convertUuid(url) + FILE_EXTENSION;
            File file = new File(path, fileName);

            if (file.exists()) {
                FileInputStream stream = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {/* ignore */ }

        return bitmap;
    }

    /**
     * Uses the app-private files directory and creates it if it is absent.
     */
    private String getProfileImagePath() {
        File folder = MailApplication.getContext().getFilesDir();
        if (!folder.exists()) {
            folder.mkdirs();
        }

        return folder.getPath();
    }

    /**
     * Name-based (MD5, version 3) UUID of the URL bytes in the platform default charset, so the
     * same URL always maps to the same 36-character file name. A null url throws
     * NullPointerException.
     */
    public static String convertUuid(String url) {
        UUID uuid = UUID.nameUUIDFromBytes(url.getBytes());

        return uuid.toString();
    }

}
