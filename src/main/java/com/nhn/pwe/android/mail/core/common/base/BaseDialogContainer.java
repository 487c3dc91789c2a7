package com.nhn.pwe.android.mail.core.common.base;

/**
 * BaseDialogFragment가 생성한 Container의 base container 들이 인터페이스를 구현하면 좋은 함수들이 여기에 정의된다.
 */
public abstract class BaseDialogContainer extends BaseContainer {
    private BaseDialogFragment.DialogDismissCallback dismissCallback;

    /**
     * DialogContainer를 닫도록 요청한다.
     */
    public void dismiss() {
        // Does nothing until setDismissCallback has been called.
        if (dismissCallback != null) {
            dismissCallback.dismiss();
        }
    }

    /**
     * Left empty so that dialog containers skip the toolbar and action bar setup done by
     * BaseContainer.
     */
    @Override
    public void onViewCreated() {

    }

    /**
     * Left empty, so action bar registration is not repeated when the dialog is shown again.
     */
    @Override
    public void onHiddenStatusChanged(boolean isHide) {

    }

    public void setDismissCallback(BaseDialogFragment.DialogDismissCallback dialogDissmissCallback) {
        this.dismissCallback = dialogDissmissCallback;
    }
}
