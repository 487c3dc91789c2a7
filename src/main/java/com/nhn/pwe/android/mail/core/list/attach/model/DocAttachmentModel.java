package com.nhn.pwe.android.mail.core.list.attach.model;

import com.nhn.pwe.android.mail.core.common.model.Result;

/**
 * 문서처리시 첨부 Model Class
 */
public class DocAttachmentModel extends Result {
}
