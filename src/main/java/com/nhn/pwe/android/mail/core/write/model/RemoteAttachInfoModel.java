/*
 * One server-side attachment entry mapped by Gson. Its filename and contentSN feed the merge in
 * MailWriteBodyData, while mergedInfoData is a client-side flag that the merge sets once the entry
 * has been used. The numeric fields are primitive ints, so absent keys read as 0.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

///////////////////////////////////////////////////////////////////////////////
/// 서버에 첨부한 파일에 대한 정보를 담고 있다.
/// 해당 정보는 merge되어 글 본문을 해석할 때 쓰일 수 있다.
/// contentType(String), filename(String), contentSize(int)
/// contentOffset(int), contentSN(int), decodedsize(int)
///////////////////////////////////////////////////////////////////////////////
public class RemoteAttachInfoModel {

	@SerializedName("contentType")
    private String contentType;

    @SerializedName("filename")
    private String filename;

    @SerializedName("contentSize")
    private int contentSize;

    @SerializedName("contentOffset")
    private int contentOffset;

    @SerializedName("contentSN")
    private int contentSN;

    @SerializedName("decodedSize")
    private int decodedSize;
    
    /**
     * Has no JSON key. MailWriteBodyData sets it true after handing this entry's contentSN to an
     * attachment, so one entry serves at most one attachment.
     */
    private boolean mergedInfoData = false;


    public String getContentType() {
        return contentType;
    }

    /**
     * Compared case-insensitively with RemoteAttachmentModel names during the merge.
     */
    public String getFilename() {
        return filename;
    }

    public int getContentSize() {
        return contentSize;
    }

    public int getContentOffset() {
        return contentOffset;
    }

    public int getContentSN() {
        return contentSN;
    }
    
    public int getDecodedSize() {
    	return decodedSize;
    }

	public boolean isMergedInfoData() {
		return mergedInfoData;
	}

	public void setMergedInfoData(boolean mergedInfoData) {
		this.mergedInfoData = mergedInfoData;
	}
}
