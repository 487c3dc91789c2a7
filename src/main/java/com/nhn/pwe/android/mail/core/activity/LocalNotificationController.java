/*
 * Slides a notification container down to just below the action bar and back up, while remembering
 * which notification id is shown. show empties the container, lets a LocalNotificationInterface
 * fill it and animates it to marginTop. dismiss animates it one container height higher and
 * empties it once that animation ends. show ignores the id already active, and dismiss ignores
 * every other id.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.animation.Animator;
import android.view.ViewGroup;

import com.nhn.pwe.android.mail.core.R;

public class LocalNotificationController {

    private int localNotificationHeight;

    private ViewGroup localNotificationContainer;

    private final int marginTop;

    /**
     * -1 means none. dismiss resets it only after its slide-up finishes, so until then show with
     * the same id is ignored.
     */
    private int activeNotificationId = -1;

    private LocalNotificationInterface localNotificationInterface = LocalNotificationInterface.EMPTY;

    public static interface LocalNotificationInterface {

        void onCreateNotification(int notificationId, ViewGroup notificationContainer);

        void onPrepareNotification(int notificationId, ViewGroup notificationContainer);

        static LocalNotificationInterface EMPTY = new LocalNotificationInterface() {

            @Override
            public void onCreateNotification(int notificationId, ViewGroup notificationContainer) {

            }

            @Override
            public void onPrepareNotification(int notificationId, ViewGroup notificationContainer) {

            }
        };
    }

    public LocalNotificationController(ViewGroup localNotificationContainer) {
        localNotificationHeight = localNotificationContainer.getResources().getDimensionPixelSize(
                R.dimen.local_notification_container_height);
        this.localNotificationContainer = localNotificationContainer;

        marginTop = localNotificationContainer.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.fragment_actionbar_height);
    }

    public void show(LocalNotificationInterface notificationInterface, int notificationId) {

        if (activeNotificationId != notificationId) {
            // Cancels any running slide before the container is reused for the new id.
            localNotificationContainer.animate().cancel();
            activeNotificationId = notificationId;
            // Starts one container height above marginTop, then animates down. For example, height
            // 40 and marginTop 56 give a start y of 16.
            localNotificationContainer.setY(-localNotificationHeight + marginTop);
            localNotificationContainer.removeAllViews();
            // Create is always called before prepare, and both get the emptied container.
            notificationInterface.onCreateNotification(notificationId, localNotificationContainer);
            notificationInterface.onPrepareNotification(notificationId, localNotificationContainer);
            localNotificationContainer.animate().translationY(marginTop);
        }
    }

    public boolean isShow() {
        // Exact float comparison, so this is false while the slide-in is still running.
        return localNotificationContainer.getY() == marginTop;
    }

    public void dismiss(LocalNotificationInterface notificationInterface, int notificationId) {

        if (activeNotificationId == notificationId) {
            localNotificationContainer.animate().cancel();
            // Snaps to the shown position first, so a dismiss during a slide-in starts from
            // marginTop.
            localNotificationContainer.setY(marginTop);
            localNotificationContainer.animate().translationY(-localNotificationHeight + marginTop)
                    .setListener(new AnimationDoneListener() {

                        @Override
                        protected void onAnimationDone(Animator animation, boolean canceled) {
                            // View.animate() returns the same animator each time and keeps its
                            // listener, so the listener is cleared here before later show
                            // animations run.
                            localNotificationContainer.animate().setListener(null);
                            activeNotificationId = -1;
                            localNotificationContainer.removeAllViews();
                        }
                    });
        }
    }
}
