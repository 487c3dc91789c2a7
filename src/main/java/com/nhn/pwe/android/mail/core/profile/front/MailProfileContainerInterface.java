/*
 * Result callbacks that a profile presenter uses to report to the dialog: contact or
 * distribution-list data loaded, a VIP change succeeding or failing, and a failed remote change of
 * notification type.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;

public interface MailProfileContainerInterface {

  void onLoadedContactInfo(Address contact);

  void onLoadedDlInfo(List<DlProfile> dlProfileList);

  void onSetImportantContactSuccessed(long contactNo);

  void onSetImportantContactFailed();

  void onSetNotificationTypeRemoteFailed(NotificationType notificationType);

}
