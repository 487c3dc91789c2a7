/*
 * Hands out one shared remote store per store class, building it on first request and caching it
 * in a static map keyed by that class. Every public getter funnels into getRemoteStore, which,
 * under a lock on the map, returns the cached object or asks createRemoteStoreInterface to build
 * one. The builder picks a rest adapter from RestAdapterProvider by store type. Some stores are
 * the Retrofit proxy itself, while others are concrete classes wrapping a proxy of a separate
 * ...Interface type. setRemoteStoreInterface can put any object in the map, ahead of or in place
 * of a built one, and later getter calls for that class return it.
 */
package com.nhn.pwe.android.mail.core.provider.store;

import com.nhn.pwe.android.mail.core.common.service.contact.store.ContactApiRemoteStore;
import com.nhn.pwe.android.mail.core.common.service.http.RestAdapterProvider;
import com.nhn.pwe.android.mail.core.common.service.login.LoginRemoteStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentRemoteStore;
import com.nhn.pwe.android.mail.core.list.attach.store.DocAttachmentRemoteStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationRemoteStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStoreInterface;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusRemoteStore;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchRemoteStore;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchRemoteStoreInterface;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListRemoteStore;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;
import com.nhn.pwe.android.mail.core.setting.store.MailSettingRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileServerInfoRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileServerInfoRemoteStoreInterface;
import com.nhn.pwe.android.mail.core.write.store.MailWriteRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteRemoteStoreInterface;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;

public class MailRemoteStoreProvider {
    /**
     * Cache of store objects keyed by the requested class. Values may be Retrofit proxies, wrapper
     * objects, objects set through setRemoteStoreInterface, or null for the doc attachment store.
     * Every read and write happens inside a synchronized block on this map, because HashMap is not
     * thread-safe.
     */
    private static final Map<Class<?>, Object> remoteStoreInterfaceMap;

    static {
        remoteStoreInterfaceMap = new HashMap<Class<?>, Object>();
    }

    public static LoginRemoteStore getLoginStore() {
        return getRemoteStore(LoginRemoteStore.class);
    }

    public static MailFolderRemoteStore getMailFolderRemoteStore() {
        return getRemoteStore(MailFolderRemoteStore.class);
    }

    public static MailListRemoteStore getMailListRemoteStore() {
        return getRemoteStore(MailListRemoteStore.class);
    }

    public static ConversationRemoteStore getConversationRemoteStore() {
        return getRemoteStore(ConversationRemoteStore.class);
    }

    public static MailReadRemoteStore getMailReadRemoteStore() {
        return getRemoteStore(MailReadRemoteStore.class);
    }

    public static ContactApiRemoteStore getContactApiRemoteStore() {
        return getRemoteStore(ContactApiRemoteStore.class);
    }

    public static AttachmentRemoteStore getAttachmentRemoteStore() {
        return getRemoteStore(AttachmentRemoteStore.class);
    }

    public static MailSearchRemoteStore getMailSearchRemoteStore() {
        return getRemoteStore(MailSearchRemoteStore.class);
    }

    public static SenderListRemoteStore getSenderListRemoteStore() {
        return getRemoteStore(SenderListRemoteStore.class);
    }

    public static MailWriteRemoteStore getMailWriteRemoteStore() {
        return getRemoteStore(MailWriteRemoteStore.class);
    }

    public static ReadStatusRemoteStore getReadStatusRemoteStore() {
        return getRemoteStore(ReadStatusRemoteStore.class);
    }

    public static MailWriteBigFileServerInfoRemoteStore getMailWriteBigFileServerInfoRemoteStore() {
        return getRemoteStore(MailWriteBigFileServerInfoRemoteStore.class);
    }

    public static MailSettingRemoteStore getMailSettingRemoteStore() {
        return getRemoteStore(MailSettingRemoteStore.class);
    }

    public static DocAttachmentRemoteStore getDocAttachmentRemoteStore() {
        return getRemoteStore(DocAttachmentRemoteStore.class);
    }

    /**
     * Lazily creates and caches the store for the given class. The whole check-then-create runs
     * inside the lock, so concurrent callers for the same class get one instance and creation runs
     * once per class. A slow adapter build meanwhile blocks lookups of every other store.
     * containsKey is used rather than a null check, so a stored null counts as present and is
     * returned without a retry.
     */
    private static <T> T getRemoteStore(Class<T> remoteStoreInterfaceClass) {
        synchronized (remoteStoreInterfaceMap) {
            if (remoteStoreInterfaceMap.containsKey(remoteStoreInterfaceClass)) {
                return (T) remoteStoreInterfaceMap.get(remoteStoreInterfaceClass);
            } else {
                // Creation runs before the put. If it throws for an unsupported class, nothing is
                // stored and the exception reaches the caller of the getter.
                remoteStoreInterfaceMap.put(remoteStoreInterfaceClass, createRemoteStoreInterface(remoteStoreInterfaceClass));
                return (T) remoteStoreInterfaceMap.get(remoteStoreInterfaceClass);
            }
        }
    }

    /**
     * class type을 이용해서 remote store interface를 생성한다.
     *
     * @param remoteStoreInterfaceClass remote store interface class
     * @return remoteStoreInterface
     */
    private static <T> T createRemoteStoreInterface(T remoteStoreInterfaceClass) {
        // Dispatches on exact class equality, so a class not listed here, including a subclass of
        // a listed one, falls through to the exception branch.
        Object remoteStoreInterface = null;
        if (remoteStoreInterfaceClass.equals(LoginRemoteStore.class)) {
            // LoginRemoteStore is itself a Retrofit interface, so the adapter's create returns a
            // proxy whose methods issue the HTTP calls directly.
            remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(LoginRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(MailFolderRemoteStore.class)) {
            remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(MailFolderRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(MailListRemoteStore.class)) {
            // MailListRemoteStore is a concrete wrapper. The Retrofit proxy is built for
            // MailListRemoteStoreInterface and passed to its constructor.
            remoteStoreInterface = new MailListRemoteStore(
                    RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(MailListRemoteStoreInterface.class));
        } else if (remoteStoreInterfaceClass.equals(ConversationRemoteStore.class)) {
            // Uses the same mail-list interface as MailListRemoteStore. Because create is called
            // separately here, the conversation store wraps its own proxy rather than the cached
            // list store.
            remoteStoreInterface = new ConversationRemoteStore(
                    RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(MailListRemoteStoreInterface.class));
        } else if (remoteStoreInterfaceClass.equals(MailSearchRemoteStore.class)) {
            remoteStoreInterface = new MailSearchRemoteStore(
                    RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(MailSearchRemoteStoreInterface.class));
        } else if (remoteStoreInterfaceClass.equals(MailReadRemoteStore.class)) {
            remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(MailReadRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(MailWriteRemoteStore.class)) {
            remoteStoreInterface = new MailWriteRemoteStore(
                    RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(MailWriteRemoteStoreInterface.class));
        } else if (remoteStoreInterfaceClass.equals(SenderListRemoteStore.class)) {
            remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(SenderListRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(ReadStatusRemoteStore.class)) {
            remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(ReadStatusRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(AttachmentRemoteStore.class)) {
                // Attachments go through the attachment rest adapter rather than the mail adapter
                // used by most stores.
                remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getAttachmentRestAdapter().create(AttachmentRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(MailWriteBigFileServerInfoRemoteStore.class)) {
            // The big-file server info store is the only one built on the big rest adapter.
            remoteStoreInterface = new MailWriteBigFileServerInfoRemoteStore(
                    RestAdapterProvider.getRestAdapterProvider().getBigRestAdapter().create(MailWriteBigFileServerInfoRemoteStoreInterface.class));
        } else if (remoteStoreInterfaceClass.equals(ContactApiRemoteStore.class)) {
            // Contacts use their own contact rest adapter.
            remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getContactRestAdapter().create(ContactApiRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(MailSettingRemoteStore.class)) {
            remoteStoreInterface = RestAdapterProvider.getRestAdapterProvider().getMailRestAdapter().create(MailSettingRemoteStore.class);
        } else if (remoteStoreInterfaceClass.equals(DocAttachmentRemoteStore.class)) {
            // The doc thumbnail adapter may be absent. When it is null the result is null, which
            // getRemoteStore caches, so getDocAttachmentRemoteStore keeps returning null until
            // setRemoteStoreInterface replaces the entry.
            RestAdapter adapter = RestAdapterProvider.getRestAdapterProvider().getDocThumbnailRestAdapter();
            remoteStoreInterface = adapter != null ? RestAdapterProvider.getRestAdapterProvider().getDocThumbnailRestAdapter()
                    .create(DocAttachmentRemoteStore.class) : null;
        } else {
            throw new IllegalArgumentException(
                    "remote store interface " + remoteStoreInterfaceClass.getClass().getCanonicalName() + " is unsupported.");
        }
        // Unchecked cast. The concrete type is only verified when the typed public getter receives
        // the value.
        return (T) remoteStoreInterface;
    }

    /**
     * Stores an object for the given class, replacing any earlier entry. The value is not checked
     * against the class, so a mismatched object surfaces as a ClassCastException in the matching
     * typed getter. Services in MailServiceProvider capture their stores once, when their holder
     * initializes, so a replacement reaches a service only if set before that service is first
     * requested.
     */
    public static <T> void setRemoteStoreInterface(Class<T> remoteStoreInterfaceClass, Object remoteStoreInterface) {
        synchronized (remoteStoreInterfaceMap) {
            remoteStoreInterfaceMap.put(remoteStoreInterfaceClass, remoteStoreInterface);
        }
    }
}
