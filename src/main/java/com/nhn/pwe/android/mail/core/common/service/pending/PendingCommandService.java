/*
 * Sends mail changes that were recorded locally as pending (delete, move, read, flag, spam report,
 * spam cancel) to the mail server in batches. A run loads the pending mails, reserves their mail
 * SNs so an overlapping run on the same instance skips them, and sorts them into task groups with
 * PendingBulkTasks. Each group goes to a processor that splits it into chunks of at most
 * BULK_SIZE, sends each chunk through the remote store and, when a chunk is accepted, updates its
 * pending status in the local store. The reservation is released in a finally block whatever the
 * outcome.
 */
package com.nhn.pwe.android.mail.core.common.service.pending;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerNotExistMailException;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.model.PendingStatusUtil;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.log.PWELog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PendingCommandService {
    private static final String TAG = PendingCommandService.class.getSimpleName();
    /**
     * Largest number of mail IDs sent in one remote request; larger groups are split into chunks
     * of this size.
     */
    private static final int BULK_SIZE = 100;
    private PendingLocalStore pendingLocalStore;
    private MailListLocalStore mailListLocalStore;
    private MailListRemoteStore mailListRemoteStore;
    /**
     * Mail SNs that a run has taken and not yet released; guarded by this instance's monitor
     * through the two synchronized methods.
     */
    private Set<Integer> reservedMailSNSet;

    public PendingCommandService(PendingLocalStore pendingLocalStore,
            MailListLocalStore mailListLocalStore,
            MailListRemoteStore mailListRemoteStore) {
        this.pendingLocalStore = pendingLocalStore;
        this.mailListLocalStore = mailListLocalStore;
        this.mailListRemoteStore = mailListRemoteStore;
        this.reservedMailSNSet = new HashSet<Integer>();
    }

    /**
     * Synchronized so that checking and adding reservations is one step; two runs on the same
     * instance cannot both take the same mail SN.
     */
    private synchronized List<MailBasicData> loadAndAcquirePendingMails() {
        List<MailBasicData> pendingMails = PendingLocalStoreModelBinder.of(pendingLocalStore).getPendingMails();
        if (!Utils.isEmpty(pendingMails)) {
            // Skip mails already reserved by another run, then reserve the rest
            for (Iterator<MailBasicData> iterator = pendingMails.iterator(); iterator.hasNext(); ) {
            	MailBasicData pendingMail = iterator.next();
                if (reservedMailSNSet.contains(pendingMail.getMailSN())) {
                    iterator.remove();
                }
            }

            // Only the mails left after filtering are reserved and returned, so the caller
            // releases exactly what it reserved.
            for (MailBasicData pendingMail : pendingMails) {
                reservedMailSNSet.add(pendingMail.getMailSN());
            }
        }
        return pendingMails;
    }

    /**
     * Called from the finally block of a run; it removes the given SNs from the reserved set.
     */
    private synchronized void releasePendingMails(List<MailBasicData> pendingMails) {
        if (!Utils.isEmpty(pendingMails)) {
            for (MailBasicData pendingMail : pendingMails) {
                if (reservedMailSNSet.contains(pendingMail.getMailSN())) {
                    reservedMailSNSet.remove(pendingMail.getMailSN());
                }
            }
        }
    }

    /**
     * Returns RESULT_SUCCESS unless a processor throws MailException, in which case that
     * exception's result code is returned. A chunk that the server rejects without an exception
     * does not change the return value.
     */
    public MailResultCode executePendingCommandSynchronous() {
        List<MailBasicData> pendingMails = loadAndAcquirePendingMails();
        PendingBulkTasks pendingBulkTasks = new PendingBulkTasks(pendingMails);
        // Read once per run and passed to every spam-report chunk as the spam mode.
        int spamModeRule = AccountServiceProvider.getAccountService().getAccount().getSpamMoveType();

        // Groups run in a fixed order: delete, move, read on, read off, flag on, flag off, spam,
        // spam cancel. An exception in one group skips every group after it.
        try {
        	// Keyed by delete folder type, for example spam or trash; each key's set is sent as
        	// its own series of requests.
        	Map<String, Set<MailID>> deleteTasks = pendingBulkTasks.deleteTasks;
        	if (!deleteTasks.isEmpty()) {
        		DeleteCompositePendingBulkTaskProcessor deleteCompositePendingBulkTaskProcessor = new DeleteCompositePendingBulkTaskProcessor();
        		deleteCompositePendingBulkTaskProcessor.process(deleteTasks);
        	}
            
            // Keyed by the folder SN taken from each mail ID; the move processor sends that key as
            // the target folder.
            Map<Integer, Set<MailID>> moveTasks = pendingBulkTasks.moveTasks;
            if (!moveTasks.isEmpty()) {
            	MoveCompositePendingBulkTaskProcessor moveCompositePendingBulkTaskProcessor = new MoveCompositePendingBulkTaskProcessor();
            	moveCompositePendingBulkTaskProcessor.process(moveTasks);
            }            
            
            // The read and flag groups are split into on and off sets because each request carries
            // one boolean for all of its mails.
            Set<MailID> readOnTasks = pendingBulkTasks.readOnTasks;
            if (!readOnTasks.isEmpty()) {
            	PendingBulkTaskProcessor<Boolean> readPendingBulkTaskProcessor = new ReadPendingBulkTaskProcessor();
            	readPendingBulkTaskProcessor.process(readOnTasks, true);
            }
            
            Set<MailID> readOffTasks = pendingBulkTasks.readOffTasks;
            if (!readOffTasks.isEmpty()) {
            	PendingBulkTaskProcessor<Boolean> readPendingBulkTaskProcessor = new ReadPendingBulkTaskProcessor();
            	readPendingBulkTaskProcessor.process(readOffTasks, false);
            }
            
            Set<MailID> flagOnTasks = pendingBulkTasks.flagOnTasks;
            if (!flagOnTasks.isEmpty()) {
            	PendingBulkTaskProcessor<Boolean> flaggedPendingBulkTaskProcessor = new FlaggedPendingBulkTaskProcessor();
            	flaggedPendingBulkTaskProcessor.process(flagOnTasks, true);
            }
            
            Set<MailID> flagOffTasks = pendingBulkTasks.flagOffTasks;
            if (!flagOffTasks.isEmpty()) {
            	PendingBulkTaskProcessor<Boolean> flaggedPendingBulkTaskProcessor = new FlaggedPendingBulkTaskProcessor();
            	flaggedPendingBulkTaskProcessor.process(flagOffTasks, false);
            }
            
            // Every spam chunk gets the same spamModeRule from the account.
            Set<MailID> spamTasks = pendingBulkTasks.spamTasks;
            if (!spamTasks.isEmpty()) {
            	PendingBulkTaskProcessor<Integer> spamPendingBulkTaskProcessor = new SpamPendingBulkTaskProcessor();
            	spamPendingBulkTaskProcessor.process(spamTasks, spamModeRule);
            }
            
            Set<MailID> spamCancelTasks = pendingBulkTasks.spamCancelTasks;
            if (!spamCancelTasks.isEmpty()) {
            	PendingBulkTaskProcessor<Void> spamCancelBulkTaskProcessor = new SpamCancelBulkTaskProcessor();
            	spamCancelBulkTaskProcessor.process(spamCancelTasks, null);
            }
        } catch (MailException e) {
            return e.getMailResultCode();
        } finally {
            // Runs on success and on exception, so the reservations are freed either way.
            releasePendingMails(pendingMails);
        }
        return MailResultCode.RESULT_SUCCESS;
    }
    
    /**
     * Returns true when the server accepts the read change. A ServerNotExistMailException counts
     * as success, so the chunk's pending status is still updated. Any other MailException reaches
     * the caller.
     */
    private boolean sendPendingReadStatus(Set<MailID> mailSet, boolean isRead) throws MailException {
        // Stays FAIL_RESULT if the call throws, which makes the result depend on executeSuccess
        // alone.
        Result result = Result.FAIL_RESULT;
        boolean executeSuccess = false;

        try {
            result = mailListRemoteStore.updateMailListToRead(mailSet, isRead);
        } catch (ServerNotExistMailException e) {
            PWELog.debug(TAG, "executeChangeReadStatus : Mail not exist Error is occured on read. give it up.");
            executeSuccess = true;
        }

        return result.isSuccess() || executeSuccess;
    }
    
    /**
     * Same pattern as the read sender, but for the flag state.
     */
    private boolean sendPendingFlaggedStatus(Set<MailID> mailSet, boolean isFlagged) throws MailException {
        Result result = Result.FAIL_RESULT;
        boolean executeSuccess = false;
        try {
            result = mailListRemoteStore.updateMailListToFlagged(mailSet, isFlagged);
        } catch (ServerNotExistMailException e) {
            PWELog.debug(TAG, "executeChangeReadStatus : Mail not exist Error is occured on flagged. give it up.");
            executeSuccess = true;
        }

        return result.isSuccess() || executeSuccess;
    }

    
    /**
     * Deletes the set relative to requestFolderSN; mails missing on the server count as done.
     */
    private boolean sendPendingDeleteMail(Set<MailID> mailSet, int requestFolderSN) throws MailException {
        Result result = Result.FAIL_RESULT;
        boolean executeSuccess = false;
        try {
            result = mailListRemoteStore.deleteMailList(mailSet, requestFolderSN);
        } catch (ServerNotExistMailException e) {
            PWELog.debug(TAG, "executeChangeReadStatus : Mail not exist Error is occured on delete. give it up.");
            executeSuccess = true;
        }
        return result.isSuccess() || executeSuccess;
    }

    /**
     * Moves the set to moveTargetFolderSN, passing false and an empty string as the remote call's
     * last two arguments.
     */
    private boolean sendPendingMovedSatus(Set<MailID> mailSet, int moveTargetFolderSN) throws MailException {
        Result result = Result.FAIL_RESULT;
        boolean executeSuccess = false;
        try {
            result = mailListRemoteStore.updateMailListMove(mailSet, moveTargetFolderSN, false, "");
        } catch (ServerNotExistMailException e) {
            PWELog.debug(TAG, "executeChangeReadStatus : Mail not exist Error is occured on move. give it up.");
            executeSuccess = true;
        }
        return result.isSuccess() || executeSuccess;
    }

    /**
     * Reports the set as spam from the list view using spamModeType, with no second argument and
     * true as the last flag.
     */
    private boolean sendPendingSpammedStatus(Set<MailID> mailSet, int spamModeType) throws MailException {
        Result result = Result.FAIL_RESULT;
        boolean executeSuccess = false;
        try {
            result = mailListRemoteStore.reportSpam(mailSet, null, SpamReportViewType.TYPE_LIST, spamModeType, true);
        } catch (ServerNotExistMailException e) {
            PWELog.debug(TAG, "executeChangeReadStatus : Mail not exist Error is occured on spam report. give it up.");
            executeSuccess = true;
        }
        return result.isSuccess() || executeSuccess;
    }
    
    /**
     * Cancels spam for the set from the list view; a missing mail counts as done.
     */
    private boolean sendPendingSpamCanceledStatus(Set<MailID> mailSet) throws MailException {
        Result result = Result.FAIL_RESULT;
        boolean executeSuccess = false;
        try {
            result = mailListRemoteStore.cancelSpam(mailSet, null, SpamReportViewType.TYPE_LIST);
        } catch (ServerNotExistMailException e) {
            PWELog.debug(TAG, "executeChangeReadStatus : Mail not exist Error is occured on spam cancel. give it up.");
            executeSuccess = true;
        }
        return result.isSuccess() || executeSuccess;
    }
        
    /**
     * Passes the chunk, the processor's pending status value and false to the local store binder.
     */
    private void updatePendingSuccessStatus(Set<MailID> pendingSuccessMails, int executeResultType, boolean isSuccess) {
        PendingLocalStoreModelBinder.of(pendingLocalStore).updatePendingStatus(pendingSuccessMails, executeResultType, isSuccess);
    }

    /**
     * Buckets one run's pending mails by command; a single mail can fall into several buckets
     * unless it is deleted.
     */
    private class PendingBulkTasks {
    	/**
    	 * Keys for deleteTasks, chosen from the folder of each deleted mail.
    	 */
    	public static final String SPAM_DELETE_TYPE = "spam";
    	public static final String SEARCH_DELETE_TYPE = "search";
    	public static final String TRASH_DELETE_TYPE = "trash";
    	public static final String ETC_DELETE_TYPE = "etc";
    	
    	public Set<MailID> readOnTasks;
    	public Set<MailID> readOffTasks;
    	public Map<String, Set<MailID>> deleteTasks;
		public Map<Integer, Set<MailID>> moveTasks;
		public Set<MailID> flagOnTasks;
		public Set<MailID> flagOffTasks;
		public Set<MailID> spamTasks;
		public Set<MailID> spamCancelTasks;
    	
    	/**
    	 * All collections start empty, so a run with no pending mails produces no tasks and makes
    	 * no remote calls.
    	 */
    	public PendingBulkTasks(List<MailBasicData> pendingMails) {
    		readOnTasks = new HashSet<MailID>();
    		readOffTasks = new HashSet<MailID>();
    		deleteTasks = new HashMap<String, Set<MailID>>();
    		moveTasks = new HashMap<Integer, Set<MailID>>();
    		flagOnTasks = new HashSet<MailID>();
    		flagOffTasks = new HashSet<MailID>();
    		spamTasks = new HashSet<MailID>();
    		spamCancelTasks = new HashSet<MailID>();
    		
    		classify(pendingMails);
    	}
    	
    	public void classify(List<MailBasicData> pendingMails) {
    		for (MailBasicData pendingMail : pendingMails) {
    			addTask(pendingMail);
    		}
    	}
    	
    	/**
    	 * The pending status can hold several commands at once, so each command check is a
    	 * separate if and not an else-if chain.
    	 */
    	private void addTask(MailBasicData pendingMail) {
    		int pendingStatus = pendingMail.getPendingStatus();
    		MailID mailID = pendingMail.getMailId();
    		
    		// A deleted mail goes only into the delete group; any move, read, flag or spam flags
    		// it also carries are not sent.
    		if (PendingStatusUtil.isDeleted(pendingStatus)) {
    			int folderSN = mailID.getFolderSN();
    			if (FolderUtils.isSpamFolder(folderSN)) {
    			}
    			putTaskByDeleteFolderTyep(mailID);
    		} else {
    			if (PendingStatusUtil.isMoved(pendingStatus)) {
    				putTaskByFolderSN(mailID);
    			}
    			
    			// The pending bit only says the flag changed; the mail's current flag decides the
    			// direction. A flagged mail goes to flagOnTasks and an unflagged one to
    			// flagOffTasks.
    			if (PendingStatusUtil.isFlagged(pendingStatus)) {
    				if (MailStatusUtil.isFlagged(pendingMail)) {
    					flagOnTasks.add(mailID);
    				} else {
    					flagOffTasks.add(mailID);
    				}
    			}
    			
    			// Same rule for read: a mail that is now read goes to readOnTasks, one that is now
    			// unread goes to readOffTasks.
    			if (PendingStatusUtil.isRead(pendingStatus)) {
    				if (MailStatusUtil.isRead(pendingMail)) {
    					readOnTasks.add(mailID);
    				} else {
    					readOffTasks.add(mailID);
    				}
    			}
    			
    			if (PendingStatusUtil.isSpamed(pendingStatus)) {
    				spamTasks.add(mailID);
    			}
    			
    			if (PendingStatusUtil.isSpamCanceled(pendingStatus)) {
    				spamCancelTasks.add(mailID);
    			}
    		}
    	}

		/**
		 * Drafts share the trash bucket with trash. For example, a deleted mail whose folder SN is
		 * a draft folder lands under TRASH_DELETE_TYPE.
		 */
		private void putTaskByDeleteFolderTyep(MailID mailID) {
			int folderSN = mailID.getFolderSN();
			
			String deleteFolderType;
			// The checks run in order, so a folder that matches more than one test takes the first
			// match, with spam checked first.
			if (FolderUtils.isSpamFolder(folderSN)) {
				deleteFolderType = SPAM_DELETE_TYPE;
			} else if (FolderUtils.isTrashFolder(folderSN)
					   || FolderUtils.isDraftFolder(folderSN)) {
				deleteFolderType = TRASH_DELETE_TYPE;
			} else if (FolderUtils.isSearchResultFolder(folderSN)) {
				deleteFolderType = SEARCH_DELETE_TYPE;
			} else {
				deleteFolderType = ETC_DELETE_TYPE;
			}
			
			Set<MailID> deleteTasks;
			// Creates the bucket the first time a type is seen, then reuses it.
			if (this.deleteTasks.containsKey(deleteFolderType)) {
				deleteTasks = this.deleteTasks.get(deleteFolderType);
			} else {
				deleteTasks = new HashSet<MailID>();
				this.deleteTasks.put(deleteFolderType, deleteTasks);
			}
			deleteTasks.add(mailID);
		}
		
		/**
		 * Mails with the same folder SN share one set, so all moves to one folder are batched
		 * together.
		 */
		private void putTaskByFolderSN(MailID mailID) {
			int folderSN = mailID.getFolderSN();
			Set<MailID> moveTasks;
			if (this.moveTasks.containsKey(folderSN)) {
				moveTasks = this.moveTasks.get(folderSN);
			} else {
				moveTasks = new HashSet<MailID>();
				this.moveTasks.put(folderSN, moveTasks);
			}
			moveTasks.add(mailID);
		}
    }
    
    /**
     * Runs one per-key processor over every entry of a keyed task map, passing each key as the
     * extra argument. The processor is created once in the constructor and reused for every entry.
     */
    private abstract class DefaultCompositePendingBulkTaskProcessor<Extra> implements CompositePendingBulkTaskProcessor<Extra> {
    	private PendingBulkTaskProcessor<Extra> pendingBulkTaskProcessor;
    
    	public DefaultCompositePendingBulkTaskProcessor() {
    		pendingBulkTaskProcessor = createProcessor();
    	}

		/**
		 * Entries run in the map's iteration order; an exception stops the remaining entries.
		 */
		@Override
		public void process(Map<Extra, Set<MailID>> mailTasks) throws MailException {
			for (Iterator<Map.Entry<Extra, Set<MailID>>> iter = mailTasks.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Extra, Set<MailID>> mailTask = iter.next();
				pendingBulkTaskProcessor.process(mailTask.getValue(), mailTask.getKey());
			}
		}
		
		/**
		 * Called from the constructor, so subclasses must not depend on their own fields being
		 * initialized here.
		 */
		protected abstract PendingBulkTaskProcessor<Extra> createProcessor();
    }
    
    /**
     * Handles chunking and the local status update; subclasses supply only the remote call in
     * doBulk and the pending status they clear.
     */
    private abstract class DefaultPendingBulkTaskProcessor<Extra> implements PendingBulkTaskProcessor<Extra> {
    	private final int pendingStatus;
    	    	
		protected DefaultPendingBulkTaskProcessor(int pendingStatus) {
			this.pendingStatus = pendingStatus;
		}
		
		// Sends the mails in chunks of at most BULK_SIZE
	    public void process(Set<MailID> mailIDs, Extra extra) throws MailException {
	    	// A set of BULK_SIZE or fewer is sent as is, in a single request.
	    	if (mailIDs.size() <= BULK_SIZE) {
	    		doBulkInternal(mailIDs, extra);
	        } else {
	        	// A single set is reused for every chunk and cleared after each send. For example,
	        	// 250 mails give chunks of 100, 100 and 50.
	        	Set<MailID> bulk = new HashSet<MailID>(BULK_SIZE);
	        	int i = 0;
	        	for (Iterator<MailID> iter = mailIDs.iterator(); iter.hasNext(); i++) {
	        		MailID mailID = iter.next();
	        		bulk.add(mailID);
	        		// The second test flushes the last partial chunk: with 250 mails, i reaches
	        		// 249 after the bulk holds 50, so those 50 are sent.
	        		if (bulk.size() == BULK_SIZE || i == mailIDs.size() - 1) {
	        			doBulkInternal(bulk, extra);
						bulk.clear();
	        		}
	        	}
	        }
	    }
	    
	    /**
	     * The local status is updated only when doBulk returns true; a rejected chunk is left
	     * pending with no exception.
	     */
	    private void doBulkInternal(Set<MailID> mailIDs, Extra extra) throws MailException {
	    	boolean result = doBulk(mailIDs, extra);    		
			if (result) {
	    		updatePendingSuccessStatus(mailIDs, pendingStatus, false);
	    	}
	    }

	    abstract boolean doBulk(Set<MailID> mailIDs, Extra extra) throws MailException;
    }
    
    /**
     * Groups delete tasks by delete folder type and sends each group through a delete processor.
     */
    private class DeleteCompositePendingBulkTaskProcessor extends DefaultCompositePendingBulkTaskProcessor<String> {
    	@Override
		protected PendingBulkTaskProcessor createProcessor() {
			return new DeletePendingBulkTaskProcessor();
		}
	}
    
    /**
     * Sends delete requests; the deleteFolderType key is received but not used in the request.
     */
    private class DeletePendingBulkTaskProcessor extends DefaultPendingBulkTaskProcessor<String> {
    	private DeletePendingBulkTaskProcessor() {
    		super(PendingStatusUtil.PENDING_DELETED_STATUS);
    	}
    	
	    @Override
		boolean doBulk(Set<MailID> mailIDs, String deleteFolderType) throws MailException {
	    	// The request folder is the folder SN of the first mail the chunk's iterator returns;
	    	// the chunk must not be empty.
	    	int requestFolderSN = mailIDs.iterator().next().getFolderSN();
	    	return sendPendingDeleteMail(mailIDs, requestFolderSN);
		}
    }
    
    /**
     * Groups move tasks by target folder SN and sends each group through a move processor.
     */
    private class MoveCompositePendingBulkTaskProcessor extends DefaultCompositePendingBulkTaskProcessor<Integer> {
        @Override
		protected PendingBulkTaskProcessor createProcessor() {
    		return new MovePendingBulkTaskProcessor();
    	}
	}
    
    private class MovePendingBulkTaskProcessor extends DefaultPendingBulkTaskProcessor<Integer> {
		private MovePendingBulkTaskProcessor() {
			super(PendingStatusUtil.PENDING_MOVE_STATUS);
		}

		/**
		 * The map key from moveTasks arrives here as destFolderSN and is unboxed for the remote
		 * call.
		 */
		@Override
		boolean doBulk(Set<MailID> mailIDs, Integer destFolderSN) throws MailException {
			return sendPendingMovedSatus(mailIDs, destFolderSN);
		}
    }
    
    /**
     * One class serves both directions; the boolean extra decides whether the mails are marked
     * read or unread.
     */
    private class ReadPendingBulkTaskProcessor extends DefaultPendingBulkTaskProcessor<Boolean> {
    	private ReadPendingBulkTaskProcessor() {
    		super(PendingStatusUtil.PENDING_READ_STATUS);
    	}
    	
		@Override
		boolean doBulk(Set mailIDs, Boolean extra) throws MailException {
			return sendPendingReadStatus(mailIDs, extra);
		}
    }

    /**
     * The boolean extra decides whether the mails are flagged or unflagged.
     */
    private class FlaggedPendingBulkTaskProcessor extends DefaultPendingBulkTaskProcessor<Boolean> {
    	private FlaggedPendingBulkTaskProcessor() {
    		super(PendingStatusUtil.PENDING_FALGGED_STATUS);
    	}
    	
		@Override
		boolean doBulk(Set<MailID> mailIDs, Boolean extra) throws MailException {
			return sendPendingFlaggedStatus(mailIDs, extra);
		}
    }

    /**
     * The Integer extra is the account's spam mode, passed through unchanged.
     */
    private class SpamPendingBulkTaskProcessor extends DefaultPendingBulkTaskProcessor<Integer> {
    	private SpamPendingBulkTaskProcessor() {
    		super(PendingStatusUtil.PENDING_SPAM_STATUS);
    	}
		
		@Override
		boolean doBulk(Set<MailID> mailIDs, Integer spamModeType) throws MailException {
			return sendPendingSpammedStatus(mailIDs, spamModeType);
		}    	
    }
    
    /**
     * Takes a Void extra because the cancel request needs no extra argument; the caller passes
     * null.
     */
    private class SpamCancelBulkTaskProcessor extends DefaultPendingBulkTaskProcessor<Void> {
		protected SpamCancelBulkTaskProcessor() {
			super(PendingStatusUtil.PENDING_SPAM_CANCEL_STATUS);
		}
    	
		@Override
		boolean doBulk(Set<MailID> mailIDs, Void extra) throws MailException {
			return sendPendingSpamCanceledStatus(mailIDs);
		}
    }
    
    /**
     * One task group, given as a set of mail IDs plus one extra value shared by every chunk.
     */
    interface PendingBulkTaskProcessor<Extra> {
		void process(Set<MailID> mailSet, Extra extra) throws MailException;
	}
    
    /**
     * A keyed task map where each key becomes the extra value for its own set.
     */
    interface CompositePendingBulkTaskProcessor<Extra> {
		void process(Map<Extra, Set<MailID>> mailTasks) throws MailException;
	}
}
