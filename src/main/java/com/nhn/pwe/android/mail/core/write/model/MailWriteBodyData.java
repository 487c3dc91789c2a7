/*
 * Gson-mapped body data for the write screen. The attachment list arrives without contentSN, so
 * the first call to getRemoteAttachmentModelList fills it in by matching attachment names against
 * the attachInfo entries. A flag keeps that merge from running more than once, and the merge
 * changes objects in both lists.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.SecurityPeriod;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

///////////////////////////////////////////////////////////////////////////////
/// Body의 정보가 담겨 있는 모델 객체
/// attachID(String), SecurityPeriod(SecurityPeriod), selectedfromName(String)
/// autoSaveMailSN(String), attachList(List<RemoteAttachmentModel>)
///////////////////////////////////////////////////////////////////////////////
public class MailWriteBodyData {

    @SerializedName("attachId")
    private String attachId;

    @SerializedName("selectedFromName")
    private String selectedFromName;

    @SerializedName("autoSaveMailSN")
    private String autoSaveMailSN;

    @SerializedName("attachInfo")
    private List<RemoteAttachInfoModel> attachInfoModelList;

    @SerializedName("attachList")
    private List<RemoteAttachmentModel> attachmentModelList;

    @SerializedName("securityPeriod")
    private SecurityPeriod securityPeriod;

    /**
     * Has no JSON key of its own. It is set true after the first merge, so later calls return the
     * list untouched.
     */
    private boolean mergedAttachmentData = false;

    public String getAttachId() {
        return attachId;
    }

    /**
     * The first call runs the merge. Before that call, the info entries still report
     * isMergedInfoData as false.
     */
    public List<RemoteAttachmentModel> getRemoteAttachmentModelList() {
        if (!mergedAttachmentData) {
            mergeAttachInfoModelData();
        }

        return attachmentModelList;
    }

    public List<RemoteAttachInfoModel> getRemoteAttachInfoModelList() {

        return attachInfoModelList;
    }

    public String getSelectedFromName() {
        return selectedFromName;
    }

    public SecurityPeriod getSecurityPeriod() {

        return securityPeriod;
    }

    /**
     * Each attachment whose contentSN is still NOT_SET takes the contentSN of the first unused
     * info entry whose filename equals its name, ignoring case. That entry is then flagged so it
     * serves no other attachment. Example: attachments a.png and A.PNG with info entries a.png (3)
     * and a.png (5) get 3 and 5. An attachment with no match keeps NOT_SET.
     */
    private void mergeAttachInfoModelData() {
        // remoteAttachmentModel과 remoteAttachInfoModel을 merge한다.
        // remoteAttachmentModel은 contentSN 정보를 가지고 있지 않아 추가해줘야 한다.
        // 따라서, remoteAttachInfo에서 라인업을 맞춰서 contentSN정보를 추출하도록 한다.
        if (Utils.isNotEmpty(attachmentModelList)) {
            for (RemoteAttachmentModel remoteAttachmentModel : attachmentModelList) {
                if (remoteAttachmentModel.getContentSN() == RemoteAttachmentModel.NOT_SET) {
                    for (RemoteAttachInfoModel remoteAttachInfoModel : attachInfoModelList) {
                        if (!remoteAttachInfoModel.isMergedInfoData()) {
                            // StringUtils.equalsIgnoreCase also treats two null names as equal.
                            if (StringUtils.equalsIgnoreCase(remoteAttachmentModel.getName(), remoteAttachInfoModel.getFilename())) {
                                remoteAttachmentModel.setContentSN(remoteAttachInfoModel.getContentSN());
                                remoteAttachInfoModel.setMergedInfoData(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Set even when Utils.isNotEmpty rejects the list, so the merge runs at most once per
        // object.
        mergedAttachmentData = true;
    }

}
