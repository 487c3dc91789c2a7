/*
 * Record of a pending open or share action on one attachment, set only through createPendingAction
 * and matched by its mail and content serial numbers.
 */
package com.nhn.pwe.android.mail.core.list.attach.front;

/**
 * 메일 번호와 컨텐츠 번호로 식별되는 보류 중인 첨부 컨텐츠 액션.
 **/
public class PendingAction {

    /**
     * Sentinel with both numbers at -1, which isEqualContent matches only when called with -1, -1.
     */
    public static PendingAction EMPTY = createPendingAction(ActionType.ACTION_OPEN, -1, -1);

	public enum ActionType {
		ACTION_OPEN,
		ACTION_SHARE
	}

	private ActionType actionType;
	private int mailSN;
	private int contentSN;

	public ActionType getActionType() {
		return actionType;
	}

	public int getMailSN() {
		return mailSN;
	}

	public int getContentSN() {
		return contentSN;
	}

    public static PendingAction createPendingAction(ActionType actionType, int mailSN, int contentSN) {
        PendingAction pendingAction = new PendingAction();
        pendingAction.actionType = actionType;
        pendingAction.mailSN = mailSN;
        pendingAction.contentSN = contentSN;
        return pendingAction;
    }

    /**
     * Ignores actionType, so an open and a share for the same content count as equal.
     */
    public boolean isEqualContent(int mailSN, int contentSN) {
        return this.mailSN == mailSN && this.contentSN == contentSN;
    }
}
