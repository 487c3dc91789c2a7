/*
 * Applies read, flag, move, delete and spam-report changes to mail, first in local stores through
 * task objects and then on the server through sync tasks, reporting each stage to a
 * MailServiceCallback. Each public "AndSync" method runs the local task and, only when it
 * succeeds, tells the caller and starts the matching remote task from inside a private callback,
 * so remote work never starts after a local failure. moveMailAndSyncContinually reverses that
 * order: the remote move runs first and the local move follows it. Single-ID overloads wrap the ID
 * in a one-element HashSet and delegate to the set version. After a remote read, flag, move or
 * spam sync succeeds, the matching pending status is switched off in PendingLocalStore.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.PendingStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.pending.PendingLocalStore;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater.ConversationCountUpdaterFactory;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderCountUpdaterForItems;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;

import java.util.HashSet;
import java.util.Set;

/**
 * Stateless apart from the injected stores, so a single instance can start several operations;
 * each operation's state lives only in its task and anonymous listener objects.
 */
public class MailService {
    private static final String TAG = MailService.class.getSimpleName();
    /**
     * The six stores are set only by the constructor. Local tasks and count updaters use the local
     * stores, sync tasks use mailListRemoteStore, and pendingLocalStore is used only after a
     * remote sync succeeds.
     */
    private MailListLocalStore mailListLocalStore;
    private MailListRemoteStore mailListRemoteStore;
    private MailFolderLocalStore mailFolderLocalStore;
    private ConversationLocalStore conversationLocalStore;
    private SenderListLocalStore senderListLocalStore;
    private PendingLocalStore pendingLocalStore;

    /**
     * Every store is kept as given; none is checked for null here, so a missing store only shows
     * up when an operation that uses it runs.
     */
    public MailService(MailListLocalStore mailListLocalStore, MailListRemoteStore mailListRemoteStore, MailFolderLocalStore mailFolderLocalStore,
                       ConversationLocalStore conversationLocalStore, SenderListLocalStore senderLocalStore, PendingLocalStore pendingLocalStore) {
        this.mailListLocalStore = mailListLocalStore;
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.conversationLocalStore = conversationLocalStore;
        this.senderListLocalStore = senderLocalStore;
        this.pendingLocalStore = pendingLocalStore;
    }

    /**
     * Convenience form for one mail: the set passed on holds just checkedId, so for example a
     * single ID gives a count of 1 in the request log.
     */
    public void setReadStatusAndSync(MailID checkedId, boolean changeToRead,
                                     boolean markAsPending, boolean fromConversationItem, MailServiceCallback callback) {
        Set<MailID> checkedMailSet = new HashSet<>();
        checkedMailSet.add(checkedId);
        setReadStatusAndSync(checkedMailSet, changeToRead, markAsPending,
                fromConversationItem, callback);
    }

    /**
     * Runs the local read change first and, only on local success, the remote sync; the caller
     * receives onLocalSetReadDone before the remote task is even created.
     */
    public void setReadStatusAndSync(final Set<MailID> checkedIdSet,
                                     final boolean changeToRead, final boolean markAsPending,
                                     final boolean fromConversationItem, final MailServiceCallback callback) {
        // The wrapper callback only overrides the local read hooks, because it is never handed to
        // a remote task; remote results go straight to the caller's callback.
        setLocalReadStatus(checkedIdSet, changeToRead, markAsPending, fromConversationItem,
                new MailServiceCallback() {
                    @Override
                    public void onLocalSetReadDone(int taskId,
                                                   Set<MailID> changedIdList, boolean changeToRead) {
                        callback.onLocalSetReadDone(taskId, changedIdList, changeToRead);
                        // Syncs the originally requested checkedIdSet, not changedIdList; in the
                        // shown code they are the same set object, because setLocalReadStatus
                        // reports checkedIdSet back.
                        setRemoteReadStatus(checkedIdSet, changeToRead, callback);
                    }

                    @Override
                    public void onLocalSetReadFailed(int taskId, MailResultCode resultCode,
                                                     Set<MailID> checkedIdSet, boolean changeToRead) {
                        // On local failure the caller is told and no remote read sync is started,
                        // so the server is not asked to change what failed locally.
                        callback.onLocalSetReadFailed(taskId, resultCode, checkedIdSet, changeToRead);
                    }
                });
    }

    /**
     * Single-mail form of the flag operation; wraps the ID in a new set and delegates.
     */
    public void setFlaggedStatusAndSync(MailID checkedId, boolean changeToFlagged,
                                        boolean markAsPending, MailServiceCallback callback) {
        Set<MailID> checkedMailSet = new HashSet<>();
        checkedMailSet.add(checkedId);
        setFlaggedStatusAndSync(checkedMailSet, changeToFlagged, markAsPending, callback);
    }

    /**
     * Same local-then-remote chain as the read path, but for the flagged state; remote flag sync
     * is only reached through onLocalFlagedDone.
     */
    public void setFlaggedStatusAndSync(final Set<MailID> checkedIdSet,
                                        final boolean changeToFlagged, final boolean markAsPending,
                                        final MailServiceCallback callback) {
        setLocalFlaggedStatus(checkedIdSet, changeToFlagged, markAsPending,
                new MailServiceCallback() {
                    @Override
                    public void onLocalFlagedDone(int taskId,
                                                  Set<MailID> changedIdSet, boolean changeToFlagged) {
                        callback.onLocalFlagedDone(taskId, changedIdSet, changeToFlagged);
                        // Started only after the caller has seen the local success, so UI updates
                        // come before the network round trip.
                        setRemoteFlaggedStatus(checkedIdSet, changeToFlagged, callback);
                    }

                    @Override
                    public void onLocalFlaggedFailed(int taskId, MailResultCode resultCode,
                                                     Set<MailID> changedIdSet, boolean changeToFlagged) {
                        callback.onLocalFlaggedFailed(taskId, resultCode, changedIdSet, changeToFlagged);
                    }
                });
    }

    /**
     * Single-mail form of the move; every flag, including deleteCallback, is passed through
     * unchanged.
     */
    public void moveMailAndSync(MailID checkedMail, final int destFolder, boolean markAsPending,
                                boolean reversable, boolean fromConversationItem, final boolean deleteCallback,
                                final MailServiceCallback callback) {
        Set<MailID> checkedMailSet = new HashSet<>();
        checkedMailSet.add(checkedMail);
        moveMailAndSync(checkedMailSet, destFolder, markAsPending, reversable,
                fromConversationItem, deleteCallback, callback);
    }

    /**
     * Moves locally with continually set to false, so the reversable flag is applied to the task,
     * then moves on the server. deleteCallback lets a move be reported to the caller as a delete.
     */
    public void moveMailAndSync(final Set<MailID> checkedMailSet,
                                final int destFolder, final boolean markAsPending, boolean reversable,
                                boolean fromConversationItem, final boolean deleteCallback, final MailServiceCallback callback) {
        // continually is false here, which is what lets moveLocalMail call setReversible with the
        // caller's reversable value.
        moveLocalMail(checkedMailSet, destFolder, false, markAsPending, reversable,
                fromConversationItem, new MailServiceCallback() {
                    @Override
                    public void onLocalMoveDone(int taskId,
                                                Set<MailID> changedMailSet, int destFolderSN) {
                        // With deleteCallback set, the caller gets onLocalDeletedDone instead of
                        // onLocalMoveDone and no folder number is passed. This is used when a
                        // delete is done as a move to another folder.
                        if (deleteCallback) {
                            callback.onLocalDeletedDone(taskId, changedMailSet);
                        } else {
                            callback.onLocalMoveDone(taskId, checkedMailSet, destFolderSN);
                        }
                        // Runs for both callback choices, and passes the caller's callback on, so
                        // remote results always arrive as onRemoteMoveDone or onRemoteMoveFailed,
                        // even when the local step was reported as a delete.
                        moveRemoteMail(checkedMailSet, destFolder, false, callback);
                    }

                    @Override
                    public void onLocalMoveFailed(int taskId,
                                                  MailResultCode resultCode, Set<MailID> changedMailSet,
                                                  int destFolderSN) {
                        if (deleteCallback) {
                            callback.onLocalDeleteFailed(taskId, resultCode, changedMailSet);
                        } else {
                            callback.onLocalMoveFailed(taskId, resultCode, changedMailSet,
                                    destFolderSN);
                        }
                    }
                });
    }

    /**
     * Single-mail form of the server-first move; wraps the ID and delegates.
     */
    public void moveMailAndSyncContinually(MailID checkedMail, int destFolder,
                                           MailServiceCallback callback) {
        Set<MailID> checkedMailSet = new HashSet<>();
        checkedMailSet.add(checkedMail);
        moveMailAndSyncContinually(checkedMailSet, destFolder, callback);
    }

    /**
     * Reverses the usual order: the server move runs first, with continually true, and the local
     * move runs only after it succeeds. Both steps report to the caller through local-move
     * callbacks only.
     */
    public void moveMailAndSyncContinually(final Set<MailID> checkedMailSet,
                                            final int destFolder, final MailServiceCallback callback) {
        // The wrapper overrides only the remote move hooks; onRemoteMoveDone is not forwarded, so
        // the caller learns of success only from the later local result.
        moveRemoteMail(checkedMailSet, destFolder, true,
                new MailServiceCallback() {

                    @Override
                    public void onRemoteMoveDone(int taskId,
                                                 Set<MailID> changedMailSet, int destFolderSN, boolean continually) {
                        // Local move with continually true, so setReversible is skipped.
                        // markAsPending, reversable and fromConversationItem are all false, and
                        // the conversation updater is built for mails, not items. The caller's
                        // callback is passed directly, so it receives onLocalMoveDone or
                        // onLocalMoveFailed.
                        moveLocalMail(checkedMailSet, destFolder, true, false, false,
                                false, callback);
                    }

                    @Override
                    public void onRemoteMoveFailed(int taskId,
                                                   MailResultCode resultCode, Set<MailID> changedMailSet,
                                                   int destFolderSN, boolean continually) {
                        // A server failure is reported as onLocalMoveFailed and the local move
                        // never runs, so the caller sees a single failure hook whichever step
                        // failed.
                        callback.onLocalMoveFailed(taskId, resultCode, changedMailSet,
                                destFolderSN);
                    }
                });
    }

    /**
     * Single-mail form of delete; currentFolder is passed through for the remote call.
     */
    public void deleteMailAndSync(MailID checkedMail, final int currentFolder,
                                  final MailServiceCallback callback) {
        Set<MailID> checkedMailSet = new HashSet<>();
        checkedMailSet.add(checkedMail);
        deleteMailAndSync(checkedMailSet, currentFolder, callback);
    }

    /**
     * Deletes locally, then on the server after local success. currentFolder reaches only the log
     * line and the remote task; the local delete task gets just the ID set.
     */
    public void deleteMailAndSync(final Set<MailID> checkedMailSNSet,
                                  final int currentFolder, final MailServiceCallback callback) {
        deleteLocalMail(checkedMailSNSet, currentFolder, new MailServiceCallback() {
            @Override
            public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {
                callback.onLocalDeletedDone(taskId, changedMailSet);
                // The remote delete starts after the caller has seen the local success; a local
                // failure below stops the chain.
                deleteRemoteMail(checkedMailSNSet, currentFolder, callback);
            }
            @Override
            public void onLocalDeleteFailed(int taskId,
                                            MailResultCode resultCode, Set<MailID> changedMailSet) {
                callback.onLocalDeleteFailed(taskId, resultCode, changedMailSet);
            }
        });

    }

    /**
     * Applies or cancels a spam report, chosen by changeToSpammed, locally and then on the server.
     * spamReportViewType is used only by the remote task.
     */
    public void reportSpamAndSync(final Set<MailID> checkedIDSet,
                                  final SpamReportViewType spamReportViewType,
                                  final boolean changeToSpammed,
                                  boolean markAsPending, boolean fromConversationItem,
                                  final MailServiceCallback callback) {
        // The wrapper overrides both the report and the cancel hooks, since reportLocalSpam picks
        // which pair to call from changeToSpammed.
        reportLocalSpam(checkedIDSet, changeToSpammed, markAsPending,
                fromConversationItem, new MailServiceCallback() {

                    @Override
                    public void onLocalSpamReportedDone(int taskId,
                                                        Set<MailID> changedMailSet, Set<MailID> execludeMailIDs) {
                        callback.onLocalSpamReportedDone(taskId, changedMailSet, execludeMailIDs);
                        // Passes on the exclusion set that came back from the local step, so the
                        // remote task gets the same set object the local task was given.
                        reportRemoteSpam(checkedIDSet, execludeMailIDs,
                                spamReportViewType, changeToSpammed, callback);
                    }

                    @Override
                    public void onLocalSpamReportFailed(int taskId,
                                                        MailResultCode resultCode, Set<MailID> changedMailSet) {
                        callback.onLocalSpamReportFailed(taskId, resultCode, changedMailSet);
                    }

                    @Override
                    public void onLocalSpamCanceledDone(int taskId,
                                                        Set<MailID> changedMailSet, Set<MailID> execludeMailIDs) {
                        callback.onLocalSpamCanceledDone(taskId, changedMailSet, execludeMailIDs);
                        // Cancel success takes the same remote path as report success;
                        // changeToSpammed tells the remote task which one to do.
                        reportRemoteSpam(checkedIDSet, execludeMailIDs,
                                spamReportViewType, changeToSpammed, callback);
                    }

                    @Override
                    public void onLocalSpamCancelFailed(int taskId,
                                                        MailResultCode resultCode, Set<MailID> changedMailSet) {
                        callback.onLocalSpamCancelFailed(taskId, resultCode, changedMailSet);
                    }
                });
    }

    /**
     * Builds the three count updaters for the folder, conversation and sender views and gives them
     * to the read-change task, which then runs. The result is reported with the full requested
     * set, whatever the task changed.
     */
    private void setLocalReadStatus(final Set<MailID> checkedIdSet, final boolean changeToRead,
                                    boolean markAsPending, boolean fromConversationItem, final MailServiceCallback callback) {
        NLog.d("MailSync", "[REQ-LOCAL-SETREAD] : Read : " + changeToRead + " Pending : " + markAsPending +
                " ConverSationItem : " +  fromConversationItem + " Count : " + checkedIdSet.size());

        // Folder counts are tied to the folders of the given mails, as
        // FolderCountUpdater.createIncluding is called with the ID set and no extra folder.
        MailCountUpdatable folderUpdater = FolderCountUpdater.createIncluding(mailListLocalStore, mailFolderLocalStore, checkedIdSet);
        // fromConversationItem chooses between the item-based and mail-based conversation updater;
        // see getConversationCountUpdater.
        MailCountUpdatable convUpdater = getConversationCountUpdater(fromConversationItem, checkedIdSet);
        MailCountUpdatable senderUpdater = new SenderCountUpdaterForItems(checkedIdSet, senderListLocalStore, mailListLocalStore);
        // Runs with no network or storage precondition, unlike the remote tasks, so the local
        // change can happen offline. markAsPending is passed through so the task can record that a
        // server sync is still owed.
        ChangeReadMailStatusTask changeReadMailStatusTask = new ChangeReadMailStatusTask(checkedIdSet, changeToRead, markAsPending,
                mailListLocalStore, folderUpdater, convUpdater, senderUpdater);

        changeReadMailStatusTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                     Boolean taskResultValue) {
                // Success and failure both report checkedIdSet and changeToRead; taskResultValue
                // is not read.
                if (taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[RES-LOCAL-SETREAD] : SUCCESS");
                    callback.onLocalSetReadDone(taskId, checkedIdSet, changeToRead);
                } else {
                    NLog.d("MailSync", "[RES-LOCAL-SETREAD] : FAILED : " +  taskResultCode);
                    callback.onLocalSetReadFailed(taskId, taskResultCode, checkedIdSet, changeToRead);
                }
            }
        }).executeTask();
    }

    /**
     * Sends the read state to the server through mailListRemoteStore. On success it turns the
     * pending read status off for the same IDs, then reports to the caller.
     */
    private void setRemoteReadStatus(final Set<MailID> checkedIdSet, final boolean changedTo, final MailServiceCallback callback) {
        NLog.d("MailSync", "[REQ-REMOTE-SETREAD] : Read : " + changedTo + " Count : " + checkedIdSet.size());

        // mailFolderLocalStore is passed as well as the remote store; checkedIdSet and changedTo
        // define the server change.
        SyncReadMailStatusTask syncReadMailStatusTask = new SyncReadMailStatusTask(mailListRemoteStore, mailFolderLocalStore, checkedIdSet, changedTo);
        // NETWORK and STORAGE preconditions are added before the listener and executeTask, so they
        // are in place when the task runs.
        syncReadMailStatusTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Void>() {
                    @Override
                    public void onTaskResultInBackground(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            // Clears the pending read flag only on success, in the background
                            // hook, so the store write stays out of onTaskResult. On failure the
                            // pending row stays set. rowAffected is logged to show how many
                            // pending rows matched.
                            int rowAffected = pendingLocalStore.updatePendingListStatus(checkedIdSet, PendingStatusUtil.PENDING_READ_STATUS, false);
                            NLog.d("MailSync", "[REQ-REMOTE-SETREAD] : TurnOff pending : rowAffected : " + rowAffected);
                        }
                    }

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        // Remote results go straight to the caller's callback, with the requested
                        // set and target state.
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-SETREAD] : SUCCESS");
                            callback.onRemoteSetReadDone(taskId, checkedIdSet, changedTo);
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-SETREAD] : FAILED : " + taskResultCode);
                            callback.onRemoteSetReadFailed(taskId, taskResultCode, checkedIdSet, changedTo);
                        }
                    }
                }).executeTask();
    }

    /**
     * Local flag change. Unlike read and move, it uses a single folder-count updater and no
     * conversation or sender updaters.
     */
    private void setLocalFlaggedStatus(final Set<MailID> checkedIdSet, final boolean changedTo,
                                       boolean markAsPending, final MailServiceCallback callback) {

        NLog.d("MailSync", "[REQ-LOCAL-SETFLAG] : Flagged : " + changedTo + " Pending : " + markAsPending
                + " Count : " + checkedIdSet.size());

        // The folder updater is bound to FOLDER_FLAGGED alone and not to the mails' own folders,
        // since flagging changes only that folder's count.
        MailCountUpdatable folderUpdater = FolderCountUpdater.createIncluding(Integer.valueOf(FolderUtils.FOLDER_FLAGGED), mailListLocalStore, mailFolderLocalStore);
        ChangeFlagMailStatusTask flagMailTask = new ChangeFlagMailStatusTask(mailListLocalStore, checkedIdSet, changedTo, markAsPending,
                folderUpdater);

        flagMailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                     Boolean taskResultValue) {
                if (taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[RES-LOCAL-SETFLAG] : SUCCESS");
                    callback.onLocalFlagedDone(taskId, checkedIdSet, changedTo);
                } else {
                    NLog.d("MailSync", "[RES-LOCAL-SETFLAG] : FAILED : " + taskResultCode);
                    callback.onLocalFlaggedFailed(taskId, taskResultCode, checkedIdSet, changedTo);
                }
            }
        }).executeTask();
    }

    /**
     * Server flag sync, built the same way as the read sync: NETWORK and STORAGE preconditions,
     * pending flag cleared on success, results sent to the caller.
     */
    private void setRemoteFlaggedStatus(final Set<MailID> checkedIdSet, final boolean changedTo, final MailServiceCallback callback) {

        NLog.d("MailSync", "[REQ-REMOTE-SETFLAG] : Flagged : " + changedTo + " Count : " +  checkedIdSet.size());
        SyncFlagMailStatusTask syncFlagMailStatusTask = new SyncFlagMailStatusTask(mailListRemoteStore, mailFolderLocalStore,
                checkedIdSet, changedTo);

        syncFlagMailStatusTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Void>() {
                    @Override
                    public void onTaskResultInBackground(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            // Turns off the pending flagged status for the whole requested set
                            // after a successful sync; nothing is logged here, unlike the read
                            // path.
                            pendingLocalStore.updatePendingListStatus(checkedIdSet, PendingStatusUtil.PENDING_FALGGED_STATUS, false);
                        }
                    }

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-SETFLAG] : SUCCESS");
                            callback.onRemoteFlagedDone(taskId, checkedIdSet, changedTo);
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-SETFLAG] : FAILED : " + taskResultCode);
                            callback.onRemoteFailedToFlagged(taskId, taskResultCode, checkedIdSet, changedTo);
                        }
                    }
                }).executeTask();
    }

    /**
     * Local move used by both move flows; continually tells the immediate chain (false) from the
     * server-first chain (true). The result is always reported with the requested set and
     * destFolder.
     */
    private void moveLocalMail(final Set<MailID> checkedMailSet,
                               final int destFolder, boolean continually, final boolean markAsPending,
                               boolean reversable, boolean fromConversationItem,
                               final MailServiceCallback callback) {

        NLog.d("MailSync", "[REQ-LOCAL-MOVE] : DestFolderSN : " + destFolder + " Continually : " + continually +
                " Pending " + markAsPending + " ConversationItem : " + fromConversationItem + " Count : " + checkedMailSet.size());

        // Folder counts include destFolder as well as the folders the mails come from, since a
        // move changes both sides.
        MailCountUpdatable timeUpdater = FolderCountUpdater.createIncluding(mailListLocalStore, mailFolderLocalStore, checkedMailSet, destFolder);
        MailCountUpdatable convUpdater = getConversationCountUpdater(fromConversationItem, checkedMailSet);
        MailCountUpdatable senderUpdater = new SenderCountUpdaterForItems(checkedMailSet, senderListLocalStore, mailListLocalStore);

        MoveMailTask moveMailTask = new MoveMailTask(checkedMailSet, destFolder,
                markAsPending, fromConversationItem, mailListLocalStore, timeUpdater, convUpdater, senderUpdater);

        // Reversibility is set only for an immediate move; in the server-first chain the task
        // keeps whatever default it has.
        if (!continually) {
            moveMailTask.setReversible(reversable);
        }

        moveMailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                     Boolean taskResultValue) {
                // taskResultValue is ignored; only the result code chooses done or failed.
                if (taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[RES-LOCAL-MOVE] : SUCCESS");
                    callback.onLocalMoveDone(taskId, checkedMailSet, destFolder);
                } else {
                    NLog.d("MailSync", "[RES-LOCAL-MOVE] : FAILED : " +  taskResultCode);
                    callback.onLocalMoveFailed(taskId, taskResultCode, checkedMailSet, destFolder);
                }
            }
        }).executeTask();
    }

    /**
     * Server move. continually is passed to the task and echoed back in both remote callbacks, so
     * a shared callback can tell which chain produced the result.
     */
    private void moveRemoteMail(final Set<MailID> checkedMailSet,
                                final int destFolder, final boolean continually,
                                final MailServiceCallback callback) {

        NLog.d("MailSync", "[REQ-REMOTE-MOVE] : DestFolderSN : " + destFolder +
                " Count : " + checkedMailSet.size() + " Continually : " + continually);

        // Gets both the remote and the local mail list store, unlike the other sync tasks, which
        // get mailFolderLocalStore or only the remote store.
        SyncMoveMailTask syncMoveMailTask = new SyncMoveMailTask(mailListRemoteStore,
                mailListLocalStore, checkedMailSet, destFolder, continually);

        syncMoveMailTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Void>() {
                    @Override
                    public void onTaskResultInBackground(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        // On success the pending move status is turned off for every requested ID,
                        // in both the immediate and the server-first chain.
                        if (taskResultCode.isSuccess()) {
                            pendingLocalStore.updatePendingListStatus(checkedMailSet, PendingStatusUtil.PENDING_MOVE_STATUS, false);
                        }
                    }

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-MOVE] : SUCCESS");
                            callback.onRemoteMoveDone(taskId, checkedMailSet, destFolder, continually);
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-MOVE] : FAILED : " + taskResultCode);
                            callback.onRemoteMoveFailed(taskId, taskResultCode, checkedMailSet, destFolder, continually);
                        }
                    }
                }).executeTask();
    }

    /**
     * Local delete. It updates folder and sender counts but builds no conversation updater, since
     * it takes no conversation-item flag.
     */
    private void deleteLocalMail(final Set<MailID> checkedMailSet,
                                 final int currentFolder, final MailServiceCallback callback) {

        NLog.d("MailSync", "[REQ-LOCAL-DELETE] : CurrentFolderSN : " + currentFolder +
                " Count : " + checkedMailSet.size());

        // The folder updater follows the mails' own folders, as in the read path; currentFolder is
        // not used for the counts.
        MailCountUpdatable folderUpdater = FolderCountUpdater.createIncluding(mailListLocalStore, mailFolderLocalStore, checkedMailSet);
        MailCountUpdatable senderUpdater = new SenderCountUpdaterForItems(checkedMailSet, senderListLocalStore, mailListLocalStore);

        // Built only with the ID set and updaters; no pending flag is passed, unlike read, flag,
        // move and spam.
        DeleteMailTask deleteMailTask = new DeleteMailTask(checkedMailSet,
                mailListLocalStore, folderUpdater, senderUpdater);

        deleteMailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                     Boolean taskResultValue) {
                if (taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[RES-LOCAL-DELETE] : SUCCESS");
                    callback.onLocalDeletedDone(taskId, checkedMailSet);
                } else {
                    NLog.d("MailSync", "[RES-LOCAL-DELETE] : FAILED  : " + taskResultCode);
                    callback.onLocalDeleteFailed(taskId, taskResultCode, checkedMailSet);
                }
            }
        }).executeTask();
    }

    /**
     * Server delete of the requested IDs from currentFolder, guarded by NETWORK and STORAGE
     * preconditions.
     */
    private void deleteRemoteMail(final Set<MailID> checkedMailSNSet,
                                  final int currentFolder, final MailServiceCallback callback) {

        NLog.d("MailSync", "[REQ-REMOTE-DELETE] : CurrentFolderSN : " + currentFolder +
                " Count : " + checkedMailSNSet.size());

        SyncDeleteMailTask syncDeleteMailTask = new SyncDeleteMailTask(mailListRemoteStore,
                checkedMailSNSet, currentFolder);

        // This listener has no onTaskResultInBackground override, so this path writes nothing to
        // pendingLocalStore.
        syncDeleteMailTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Void>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-DELETE] : SUCCESS");
                            callback.onRemoteDeletedDone(taskId, checkedMailSNSet);
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-DELETE] : FAILED : " + taskResultCode);
                            callback.onRemoteDeleteFailed(taskId, taskResultCode, checkedMailSNSet);
                        }
                    }
                }).executeTask();
    }

    /**
     * Local spam change. The account's spam move type is read at call time and passed to the task,
     * which also fills or reads execludeIds. Which caller hooks fire depends on changeToSpammed
     * and the result code.
     */
    private void reportLocalSpam(final Set<MailID> checkedIDSet, final boolean changeToSpammed,
                                 boolean markAsPending, boolean fromConversationItem,
                                 final MailServiceCallback callback) {

        // Read fresh from the current account on each call; the log shows 0 as moving to the spam
        // folder and any other value as permanent deletion.
        int spamModeType = AccountServiceProvider.getAccountService().getAccount().getSpamMoveType();
        NLog.d("MailSync", "[REQ-LOCAL-SPAM] : Set SPAM : " + changeToSpammed
                + " TYPE : " + (spamModeType == 0 ? "MoveToSpamFolder" : "DeletePermanently") +
                " Pending : " + markAsPending
                + " ConversationItem : " + fromConversationItem + " Count : " + checkedIDSet.size());

        // Counts are kept for the mails' own folders plus inbox and spam, since a report or cancel
        // moves mail between those.
        MailCountUpdatable folderUpdater = FolderCountUpdater.createIncluding(mailListLocalStore, mailFolderLocalStore, checkedIDSet, Integer.valueOf(FolderUtils.FOLDER_INBOX), Integer.valueOf(FolderUtils.FOLDER_SPAM));
        MailCountUpdatable convUpdater = getConversationCountUpdater(fromConversationItem, checkedIDSet);
        MailCountUpdatable senderUpdater = new SenderCountUpdaterForItems(checkedIDSet, senderListLocalStore, mailListLocalStore);

        // Created empty and shared by reference with the task, the caller's callback and, through
        // the wrapper, the remote task, so whatever the task adds is seen by all three.
        final Set<MailID> execludeIds = new HashSet<MailID>();
        ChangeSpamMailStatusTask spamMailTask = new ChangeSpamMailStatusTask(mailListLocalStore, checkedIDSet, execludeIds, spamModeType, changeToSpammed, markAsPending,
                folderUpdater, convUpdater, senderUpdater);

        spamMailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                     Boolean taskResultValue) {
                if (taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[RES-LOCAL-SPAM] : SUCCESS");
                    // The same success path serves both directions; changeToSpammed picks reported
                    // or canceled, and failure below is split the same way.
                    if (changeToSpammed) {
                        callback.onLocalSpamReportedDone(taskId, checkedIDSet, execludeIds);
                    } else {
                        callback.onLocalSpamCanceledDone(taskId, checkedIDSet, execludeIds);
                    }
                } else {
                    NLog.d("MailSync", "[RES-LOCAL-SPAM] : FAILED : " + taskResultCode);
                    if (changeToSpammed) {
                        callback.onLocalSpamReportFailed(taskId, taskResultCode, checkedIDSet);
                    } else {
                        callback.onLocalSpamCancelFailed(taskId, taskResultCode, checkedIDSet);
                    }
                }
            }
        }).executeTask();
    }

    /**
     * Server spam sync. It gets execludeMailIds from the local step and reads the spam move type
     * and receive-block setting from the account again before building the task.
     */
    private void reportRemoteSpam(final Set<MailID> checkedIDSet, Set<MailID> execludeMailIds,
                                   final SpamReportViewType spamReportViewType,
                                   final boolean changeToSpammed, final MailServiceCallback callback) {

        // Read again, not carried over from reportLocalSpam, so it reflects the account at the
        // moment the remote step starts.
        int spamModeType = AccountServiceProvider.getAccountService().getAccount().getSpamMoveType();
        // The account's receive-block setting goes to the task as rejectCheck; it is not logged.
        boolean rejectCheck = AccountServiceProvider.getAccountService().getAccount().isReceiveBlock();
        NLog.d("MailSync", "[REQ-REMOTE-SPAM] : Set SPAM : " + changeToSpammed
                + " TYPE : " + (spamModeType == 0 ? "MoveToSpamFolder" : "DeletePermanently") +
                " Count : " + checkedIDSet.size());
        SyncSpamMailStatusTask syncSpamMailStatusTask = new SyncSpamMailStatusTask(mailListRemoteStore,
                checkedIDSet, execludeMailIds, spamReportViewType, spamModeType, rejectCheck, changeToSpammed);

        syncSpamMailStatusTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Void>() {

                    @Override
                    public void onTaskResultInBackground(int taskId,
                                                         MailResultCode taskResultCode, Void taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            // changeToSpammed picks which pending status to clear: spam for a
                            // report, spam-cancel for a cancel. It is cleared only after server
                            // success.
                            pendingLocalStore.updatePendingListStatus(checkedIDSet, changeToSpammed ?
                                    PendingStatusUtil.PENDING_SPAM_STATUS : PendingStatusUtil.PENDING_SPAM_CANCEL_STATUS, false);
                        }
                    }

                    @Override
                    public void onTaskResult(int taskId,
                                             MailResultCode taskResultCode, Void taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-SPAM] : SUCCESS");
                            // Results go to the caller split by direction and outcome, giving four
                            // possible hooks in all.
                            if (changeToSpammed) {
                                callback.onRemoteSpamReportedDone(taskId, checkedIDSet);
                            } else {
                                callback.onRemoteSpamCanceledDone(taskId, checkedIDSet);
                            }
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-SPAM] : FAILED : " + taskResultCode);
                            if (changeToSpammed) {
                                callback.onRemoteSpamReportFailed(taskId, taskResultCode, checkedIDSet);
                            } else {
                                callback.onRemoteSpamCancelFailed(taskId, taskResultCode, checkedIDSet);
                            }
                        }
                    }
                }).executeTask();
    }

    /**
     * Returns the conversation count updater for a set of IDs; the factory method is chosen by
     * whether the IDs came from conversation items or plain mails.
     */
    private MailCountUpdatable getConversationCountUpdater(
            boolean fromConversationItem, Set<MailID> mailIdSet) {

        MailCountUpdatable convUpdater;
        // true selects getUpdaterForItems and false getUpdaterForMails; the same store and set go
        // to either one.
        if (fromConversationItem) {
            convUpdater = ConversationCountUpdaterFactory.getUpdaterForItems(mailIdSet,
                    conversationLocalStore);
        } else {
            convUpdater = ConversationCountUpdaterFactory.getUpdaterForMails(mailIdSet,
                    conversationLocalStore);
        }
        return convUpdater;
    }
}
