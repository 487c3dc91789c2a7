package com.nhn.pwe.android.mail.core.write.model;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;

///////////////////////////////////////////////////////////////////////////////
/// 편지쓰기 화면에서 첨부파일을 올릴 때 해당 첨부파일의 정보로부터 
/// current 첨부파일 용량, current bigfile 용량을 계산한다.
/// 계산된 용량에 대한 normal / bigfiles에 대한 처리 및 정보를 제공한다.
///////////////////////////////////////////////////////////////////////////////
public class AttachmentFileSizeState {
	
	// attach file size.
    protected long maxTotalFileSize; // 일반 첨부 파일 최대 용량
    /**
     * Limit for a single big file. Normal files have only a total limit.
     */
    protected long maxBigFileSize; // 대용량 첨부 파일 하나 최대 용량
    protected long maxBigFileCount; // 대용량 첨부 파일 최대 개수    
    private boolean bigfileUse;

    // current Attach Sum size
    private long currentTotalFileSize; // 현재 첨부한 일반 파일 용량 
    
    /**
     * Big files are counted apart from normal ones. getTotalFileSize adds the two together.
     */
    private long currentTotalBigFileSize; //  현재 첨부한 대용량 파일 용량 
    private int currentTotalBigFileCount; // 현재 첨부한 대용량 파일 개수
    
	/**
	 * 첨부파일 용량 제한 정보를 configuration 으로부터 설정한다.
	 */
	public AttachmentFileSizeState(Configuration configuration) {

		maxTotalFileSize = configuration.getAttachFileMaxSize();
		maxBigFileSize = configuration.getBigFileMaxSize();
		maxBigFileCount = configuration.getBigFileMaxCount();
		bigfileUse = configuration.isBigFileUse();
	}
    
	public synchronized AddFileResult addAttachFile(AttachmentModel attachmentModel) {
		// This must run first because it may change the model's type to big file. Example: with a
		// limit of 20 MB, 15 MB already used and big files enabled, a normal 10 MB file becomes a
		// big file.
		chageBigFileIfTotalFileSizeOverflow(attachmentModel);
		
		// Removal picks its counter from the model's type. That type must not change between add
		// and remove, or the wrong counter shrinks.
		return (attachmentModel.getAttachmentType() == AttachmentType.TYPE_NORMAL) ? addFile(attachmentModel.getDecodedContentSize())
				: addBigFile(attachmentModel.getDecodedContentSize());
	}
	
	private void chageBigFileIfTotalFileSizeOverflow(AttachmentModel attachmentModel) {
		if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_NORMAL
				&& getTotalFileSize() + attachmentModel.getDecodedContentSize() > maxTotalFileSize && bigfileUse) {
			attachmentModel.setAttachmentType(AttachmentType.TYPE_BIG_FILE);
		}
	}
	
	public synchronized void removeAttachFile(AttachmentModel attachmentModel) {
		if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_NORMAL) {
			removeFile(attachmentModel.getDecodedContentSize());
		} else {
			removeBigFile(attachmentModel.getDecodedContentSize());
		}
	}
    
	private synchronized AddFileResult addFile(long fileSize) {
		AddFileResult result = AddFileResult.SUCCESS;

		// A negative size reports OVERFLOW_BIG_FILE_SIZE, even for a normal file.
		if (fileSize < 0) {
			result = AddFileResult.OVERFLOW_BIG_FILE_SIZE;
		} else if (currentTotalFileSize + fileSize > maxTotalFileSize) {
			result = AddFileResult.OVERFLOW_TOTAL_FILE_SIZE;
		} else {
			currentTotalFileSize += fileSize;
		}

        return result;	
	}
	
	private synchronized void removeFile(long fileSize) {
		currentTotalFileSize = currentTotalFileSize - fileSize;
		// Clamped at zero so that removing more than was added does not go negative.
		if (currentTotalFileSize < 0)
			currentTotalFileSize = 0;
	}
	
    private synchronized AddFileResult addBigFile(long fileSize) {
    	AddFileResult result = AddFileResult.SUCCESS;
		if (fileSize < 0) {
			result = AddFileResult.OVERFLOW_BIG_FILE_SIZE;
		} else if (fileSize > maxBigFileSize) {
			result = AddFileResult.OVERFLOW_BIG_FILE_SIZE;
		} else if (currentTotalBigFileCount + 1 > maxBigFileCount) {
			result = AddFileResult.OVERFLOW_TOTAL_BIG_FILE_COUNT;
		} else {
			currentTotalBigFileCount++;
			currentTotalBigFileSize += fileSize;
		}

        return result;
    }
    
	private synchronized void removeBigFile(long fileSize) {
		currentTotalBigFileSize = currentTotalBigFileSize - fileSize;
		// The count drops on every removal, and the clamps below keep both values at zero or
		// above.
		currentTotalBigFileCount--;
		if (currentTotalBigFileSize < 0) {
			currentTotalBigFileSize = 0;
		}
		if (currentTotalBigFileCount < 0) {
			currentTotalBigFileCount = 0;
		}
	}    
    
	// (Bigfile + file Size)
	public synchronized long getTotalFileSize() {
		return currentTotalFileSize + currentTotalBigFileSize;
	}

	// file Size
	public synchronized long getCurrentTotalFileSize() {
		return currentTotalFileSize;
	}

	// big file Size
	public synchronized long getCurrentTotalBigFileSize() {
		return currentTotalBigFileSize;
	}
    	
	// big file Count
	public synchronized int getCurrentTotalBigFileCount() {
		return currentTotalBigFileCount;
	}
	
	public long getMaxBigFileCount() {
		return maxBigFileCount;
	}

	public long getMaxTotalFileSize() {
		return maxTotalFileSize;
	}

	public long getMaxBigFileSize() {
		return maxBigFileSize;
	}

}
