/*
 * Receives the user's edits to a mail being written: the subject, the recipient list of one
 * address field identified by AddressControllerType, the body text, and the attachment list.
 */
package com.nhn.pwe.android.mail.core.write.front;

import com.nhn.pwe.android.mail.core.common.front.AddressControllerType;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;

import java.util.List;

public interface MailWriteModelChangeListener {

    void onSubjectChanged(String subject);

    void onAddressChanged(AddressControllerType addressControllerType, List<Address> addresses);

    void onBodyChanged(String newValue);

    void onAttachmentModelListChanged(List<AttachmentModel> attachmentModelList);
}
