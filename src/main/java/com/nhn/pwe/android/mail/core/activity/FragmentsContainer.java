/*
 * Arranges the mail screen's fragments across the drawer, left, right and bottom containers. It
 * decides which container each fragment goes into from its tag, and what a back press should pop
 * or finish. Login callbacks drive setup: accountAuthenticated calls initContainer, which parses
 * the activity's intent into a drawer fragment, a list fragment and a content fragment.
 * Unauthenticated or mismatched accounts launch login screens whose results come back through
 * onActivityResult. Intent-driven setup, clearing and back navigation run as tasks on
 * uiCallbackThrottle, which follows the activity's resume and pause. listModeController keeps the
 * active folder, list type and filter, and reports changes back through onListTypeChanged and
 * onListFilterChanged.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.pwe.android.common.util.PWEPackageUtil;
import com.nhn.pwe.android.mail.core.AppIntentScheme;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentOrganizer.FragmentWrapper;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailRequestCode;
import com.nhn.pwe.android.mail.core.common.front.LifeCycleSafe;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.front.picker.file.FilePickerFragment;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerFragment;
import com.nhn.pwe.android.mail.core.common.front.picker.gallery.GalleryPickerFragment;
import com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder.GalleryFolderPickerFragment;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AppInfo;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.LoginActivityController;
import com.nhn.pwe.android.mail.core.common.service.login.LoginEvent;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.common.utils.IntentUtils;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.download.OfficeSelectDialog;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.VirtualFolderFactory;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.profile.front.MailDlProfileDialogFragment;
import com.nhn.pwe.android.mail.core.profile.front.MailProfileDialogFragment;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.provider.AppInfoProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import com.nhn.pwe.android.mail.core.read.front.MailReadFragment;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingFragment;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingMode;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * One object answers four kinds of caller: container API calls, listModeController's change
 * callbacks, localNotificationController's banner callbacks and the fragment manager's back stack
 * changes. All its screen state lives in fragmentManager, listModeController and the initiated
 * flag.
 */
public class FragmentsContainer implements FragmentsContainerInterface, ListModeAccessible,
    ListModeController.OnListModeControllerListener, LocalNotificationController.LocalNotificationInterface,
    FragmentManager.OnBackStackChangedListener {
  /**
   * Bundle keys written by saveState and read by recoverState. The list filter key is written only
   * when the active folder key is written too.
   */
  private static final String STATE_SAVE_KEY_INITIATED = "stateSaveKeyInitiated";
  private static final String STATE_SAVE_KEY_ACTIVE_FOLDER = "stateSaveKeyActiveFolder";
  private static final String STATE_SAVE_KEY_ACTIVE_LIST_FILTER = "stateSaveKeyActiveListFilter";

  /**
   * One id both shows or dismisses the offline banner and selects, in onCreateNotification, which
   * layout to inflate for it.
   */
  private static final int NOTIFICATION_ID_NETWORK_UNAVAILABLE = 1000;

  private final MailMainActivity ownerActivity;
  private final LoginActivityController loginActivityController;
  private final FragmentManager fragmentManager;

  /**
   * Set true by initContainer before the base fragments are organized, and cleared by
   * clearFragments and reInitContainer. saveState stores it, so a recreated activity can skip
   * rebuilding in init.
   */
  private boolean initiated = false;

  /**
   * Every queued fragment task goes through this one throttle; onActivityResume opens it and
   * onActivityPause closes it.
   */
  private final UICallbackThrottle uiCallbackThrottle;


  /**
   * Holds the active folder, list type and list filter. Other code reads the current list state
   * only through it.
   */
  private final ListModeController listModeController;

  private final LocalNotificationController localNotificationController;

  public FragmentsContainer(MailMainActivity activity, View containerView,
      LoginActivityController controller) {
    this.ownerActivity = activity;
    uiCallbackThrottle = new UICallbackThrottle(ownerActivity);

    listModeController =
        new ListModeController(activity, CommonServiceProvider.getStatsService(), this);

    // The banner container is looked up in the activity's view hierarchy, so the activity's layout
    // must already contain localNotificationContainer when this runs.
    localNotificationController =
        new LocalNotificationController((ViewGroup) activity
            .findViewById(R.id.localNotificationContainer));

    fragmentManager = activity.getSupportFragmentManager();
    loginActivityController = controller;
    // From here on, every back stack change calls onBackStackChanged on this object.
    fragmentManager.addOnBackStackChangedListener(this);


  }

  /**
   * Tells the topmost fragments whether they count as shown after the back stack changes. It only
   * calls each fragment's onHiddenChanged callback; no transaction shows or hides any view.
   */
  @Override
  public void onBackStackChanged() {

    UIUtils.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        Fragment left = FragmentContainerController.getLeftFragment(fragmentManager);
        Fragment right = FragmentContainerController.getRightFragment(fragmentManager);
        Fragment bottom = FragmentContainerController.getBottomFragment(fragmentManager);
        boolean isLand = UIUtils.isWideScreen(ownerActivity.getResources());

        // A bottom fragment, if present, is told it is shown. Wide screens then tell both left and
        // right they are hidden. Narrow screens tell only the right one, or the left one when
        // there is no right fragment.
        if (stateHiddenChange(bottom, false)) {
          if (isLand) {
            stateHiddenChange(left, true);
            stateHiddenChange(right, true);
          } else {
            if (!stateHiddenChange(right, true)) {
              stateHiddenChange(left, true);
            }
          }

        } else if (stateHiddenChange(right, false)) {
          // With no bottom fragment but a right one, the right is told it is shown. Wide screens
          // show the left beside it, while narrow screens tell the left it is hidden.
          if (isLand) {
            stateHiddenChange(left, false);
          } else {
            stateHiddenChange(left, true);
          }
        } else {
          // Only the left fragment, or nothing at all, is left; the left is told it is shown.
          stateHiddenChange(left, false);
        }
      }
    }, 250);
  }

  /**
   * Returns whether the fragment exists, not whether its state changed. Callers use this to pick a
   * fallback: on a narrow screen with a bottom fragment and no right one, the false result for the
   * right makes the left hidden instead.
   */
  private boolean stateHiddenChange(Fragment fragment, boolean isHidden) {
    boolean isChanged = false;
    if ((fragment) != null) {
      fragment.onHiddenChanged(isHidden);
      isChanged = true;
    }

    return isChanged;
  }

  // #################################################################################################################
  // Container Lifecycle
  // #################################################################################################################

  /**
   * FragmentsContainer를 초기화한다.
   * 
   * FragmentsContainer의 client는 해당 메서드를 호출해야 한다.
   */
  public void init() {
    // After recoverState restored initiated as true, a drawer fragment that is still present only
    // needs rebinding. If the drawer is gone, setup falls through to the full reset below even
    // though initiated is true.
    if (initiated) {
      NLog.d("LifeCycle", "FragmentsContainer : constructor : skip auth progress fragment. initiated = true.");
      BaseDrawerFragment fragment = (BaseDrawerFragment) fragmentManager.findFragmentById(R.id.mainDrawerContainer);
      if(fragment != null) {
        ownerActivity.bindDrawer(fragment);
        return;
      }
    }

    // The default folder comes from the account's first screen setting, or a temporary folder when
    // none loads (see getDefaultFolder).
    listModeController.init(getDefaultFolder());

    // The progress screen is tagged "TagAuthProgressFragment". If it lands in an empty container,
    // replaceContentFragment gives it a back stack entry under that name, and
    // organizeBaseFragments later pops that entry inclusively.
    uiCallbackThrottle.addToThrottle(new Runnable() {
      @Override
      public void run() {
        FragmentWrapper progressFgramentWrapper =
            new FragmentWrapper(AuthProgressFragment.createFragment(),
                "TagAuthProgressFragment");
        replaceContentFragment(progressFgramentWrapper, false, FragmentTransitionPack.create(
            android.R.anim.fade_in, android.R.anim.fade_out, 0, 0));
      }
    }, "progress fragment for init");
  }

  private void setInitiated(boolean initiated) {
    NLog.d("LifeCycle", "FragmentsContainer : setInitiated : " + initiated);
    this.initiated = initiated;
  }

  /**
   * Routes an intent that reaches the running activity. Null and launcher intents change nothing.
   * Read or write intents are stacked on the current screen, and any other intent rebuilds the
   * container.
   */
  public void handleNewIntent(Intent intent) {
    NLog.d("LifeCycle", "FragmentsContainer : handleNewIntent");

    if (intent == null) {
      NLog.w("LifeCycle", "FragmentsContainer : handleNewIntent : intent = null");
      return;
    }

    if (IntentUtils.isIntentFromLauncher(intent)) {
      NLog.d("LifeCycle", "FragmentsContainer : handleNewIntent : launcher intent reached. skip.");
      return;
    }

    // The intent is stored on the activity first, so later reads of ownerActivity.getIntent(), in
    // organizeBaseFragments and checkListStackIfNeed, see this intent.
    ownerActivity.setIntent(intent);
    if (FragmentIntentParser.isReadOrWriteFragment(intent, getDefaultFolder())) {
      appendContentFragment(ownerActivity.getIntent());
    } else {
      reInitContainer(ownerActivity.getIntent());
    }
  }

  /**
   * Organizes the base fragments once per initiated cycle. A repeat call while initiated only
   * hides the list mode view, if it is visible.
   */
  @LifeCycleSafe
  private void initContainer(final Intent intent) {
    NLog.d("LifeCycle", "FragmentsContainer : initContainer");
    if (initiated) {
      NLog.d("LifeCycle", "FragmentsContainer : initContainer skipped. Already initiated.");
      if (isModeViewVisible()) {
        listModeController.hideListModeView();
      }

      return;
    } else {
      // The flag is set before the organize task runs, so a second call arriving before that task
      // runs returns early.
      setInitiated(true);
    }

    listModeController.init(getDefaultFolder());

    // getDefaultFolder is called when the task runs, not when it is queued, so it reflects the
    // account as it is at that time.
    uiCallbackThrottle.addToThrottle(new Runnable() {

      @Override
      public void run() {
        organizeBaseFragments(ownerActivity, intent, getDefaultFolder());
      }
    }, "init container");

    NLog.d("LifeCycle", "Default fragment set organized");
  }

  @LifeCycleSafe
  private void appendContentFragment(final Intent intent) {
    NLog.d("LifeCycle", "FragmentsContainer : appendContentFragment");

    uiCallbackThrottle.addToThrottle(new Runnable() {

      @Override
      public void run() {
        FragmentWrapper contentFragmnetWrapper =
            FragmentIntentParser.parseContentFragment(intent, getDefaultFolder());

        if(contentFragmnetWrapper != null) {
          replaceContentFragment(contentFragmnetWrapper, true);
          ownerActivity.closeDrawer();
          ownerActivity.finishActionMode();
        }
      }
    }, "append content fragment");
  }

  @LifeCycleSafe
  private void reInitContainer(final Intent intent) {
    NLog.d("LifeCycle", "FragmentsContainer : reInitContainer");
    uiCallbackThrottle.addToThrottle(new Runnable() {
      @Override
      public void run() {
        clearFragments();
        setInitiated(false);
        initContainer(intent);
      }
    }, "re-init container");
  }

  @LifeCycleSafe
  private void clearFragments() {
    NLog.d("LifeCycle", "FragmentsContainer : clearFragments");
    //backstack 에 있는 모든 frgment를 꺼냄
    uiCallbackThrottle.addToThrottle(new Runnable() {
      @Override
      public void run() {
        // The count is read once before popping, and each immediate pop removes one entry. For
        // example, with 3 entries the loop pops three times and leaves the stack empty.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
          fragmentManager.popBackStackImmediate();
        }

        setInitiated(false);
        replaceContentFragment(new FragmentWrapper(AuthProgressFragment.createFragment(),
            "TagAuthProgressFragment"), false, FragmentTransitionPack.create(
            android.R.anim.fade_in, android.R.anim.fade_out, 0, 0));
      }
    }, "clear fragments");
  }

  /**
   * Lets queued fragment tasks through again once the activity is resumed.
   */
  public void onActivityResume() {
    NLog.d("LifeCycle", "FragmentsContainer : onActivityResume");
    uiCallbackThrottle.open();
  }

  /**
   * Closes the throttle when the activity pauses.
   */
  public void onActivityPause() {
    NLog.d("LifeCycle", "FragmentsContainer : onActivityPause");
    uiCallbackThrottle.close();
  }

  /**
   * Stores the initiated flag and, when a folder is active, the folder and its list filter id. An
   * absent folder leaves both keys out, which recoverState detects with containsKey.
   */
  public void saveState(Bundle outState) {
    outState.putBoolean(STATE_SAVE_KEY_INITIATED, initiated);

    Folder activeFolder = listModeController.getActiveFolder();
    if (activeFolder != null) {
      outState.putParcelable(STATE_SAVE_KEY_ACTIVE_FOLDER, activeFolder);
      outState.putInt(STATE_SAVE_KEY_ACTIVE_LIST_FILTER, listModeController.getActiveListFilter()
          .getId());
    }

    NLog.d("LifeCycle", "FragmentsContainer : saveState" 
        + " : initiated : " + initiated
        + " activeFolder : " + LoggingUtils.toString(activeFolder));
  }

  /**
   * Restores only the initiated flag and the list mode state; it creates no fragments.
   */
  public void recoverState(Bundle savedState) {
    boolean initiated = savedState.getBoolean(STATE_SAVE_KEY_INITIATED, false);
    setInitiated(initiated);

    Folder activeFolder = null;
    if (savedState.containsKey(STATE_SAVE_KEY_ACTIVE_FOLDER)) {
      activeFolder = (Folder) savedState.getParcelable(STATE_SAVE_KEY_ACTIVE_FOLDER);
      ListFilter listFilter;

      try {
        // If the filter key is absent, Bundle.getInt yields 0. When ListFilter.ofId throws
        // IllegalArgumentException for the stored id, the catch block re-initializes
        // listModeController from the restored folder alone.
        listFilter = ListFilter.ofId(savedState.getInt(STATE_SAVE_KEY_ACTIVE_LIST_FILTER));
        listModeController.setActiveInfo(activeFolder, activeFolder.getListType(), listFilter);
      } catch (IllegalArgumentException e) {
        listModeController.init(activeFolder);
      }
    }

    NLog.d("LifeCycle", "FragmentsContainer : recoverState"
        + " : initiated : " + initiated + " activeFolder : " + LoggingUtils.toString(activeFolder));
  }

  @Override
  public void accountAuthenticated() {
    NLog.d("LifeCycle", "FragmentsContainer : accountAuthenticated");

    Account account = AccountServiceProvider.getAccountService().loadLastAccount();
    String userName = StringUtils.isEmpty(account.getUserName()) ? "" : "(" + account.getUserName() + ")";
    String userId = account.getUserId() + userName;
    Intent intent = ownerActivity.getIntent();

    // The intent is whichever one the activity holds now: the launching intent, or one stored by
    // handleNewIntent or onAccountChanging.
    initContainer(intent);
    checkNaverNotice();
  }

  @Override
  public void accountUnauthenticated() {
    NLog.d("LifeCycle", "FragmentsContainer : accountUnauthenticated");
    // The login result comes back as request MailRequestCode.REQUEST_CODE_LOGIN in
    // onActivityResult.
    loginActivityController.startLoginActivityForResult(MailRequestCode.REQUEST_CODE_LOGIN);
  }

  @Override
  public void accountNotPermitted() {
    NLog.d("LifeCycle", "FragmentsContainer : accountNotPermitted");
    loginActivityController
        .startLoginInfoActivityForResultNotPermitted(MailRequestCode.REQUEST_CODE_LOGIN);
  }

  @Override
  public void accountMismatched() {
    NLog.d("LifeCycle", "FragmentsContainer : accountMismatched");
    // The application context only supplies button strings. The builder uses the activity, because
    // a dialog needs an activity window.
    final Context context = ContextProvider.getContext();

    AlertDialog.Builder dialog = new AlertDialog.Builder(ownerActivity);
    dialog.setMessage(R.string.login_id_mismatch);
    // Yes opens the login info screen with request MailRequestCode.REQUEST_CODE_LOGIN_INFO, which
    // onActivityResult answers with an SSO recheck.
    dialog.setPositiveButton(context.getString(R.string.yes),
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            loginActivityController
                .startLoginInfoActivityForResult(MailRequestCode.REQUEST_CODE_LOGIN_INFO);
          }
        });


    dialog.setNegativeButton(context.getString(R.string.dialogue_no),
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Acts only while the activity is alive. The intent is reset to the application intent
            // before finish, so a later start does not reuse the stale one.
            if (UIUtils.isActivityAlive(ownerActivity)) {

              dialog.dismiss();
              ownerActivity.setIntent(IntentUtils.getApplcationIntent());
              ownerActivity.finish();
            }
          }
        });

    AlertDialog alert = dialog.create();
    // Touching outside cancels the dialog without running either button's action.
    alert.setCanceledOnTouchOutside(true);
    alert.show();
  }

  @Override
  public void onAccountChanging() {
    NLog.d("LifeCycle", "FragmentsContainer : onAccountChanging");
    ownerActivity.setIntent(IntentUtils.getApplcationIntent());
    clearFragments();
  }

  @Override
  public void networkStateChanged(boolean isNetworkConnected) {
    if (isNetworkConnected) {
      localNotificationController.dismiss(FragmentsContainer.this,
          NOTIFICATION_ID_NETWORK_UNAVAILABLE);
    } else {
      localNotificationController.show(FragmentsContainer.this,
          NOTIFICATION_ID_NETWORK_UNAVAILABLE);
    }

  }

  /**
   * Request codes other than the two handled below are ignored.
   */
  public void onActivityResult(int requestCode, int resultcode, Intent data) {
    switch (requestCode) {
      // REQUEST_CODE_LOGIN is the login request; resultcode Activity.RESULT_CANCELED finishes the
      // activity. Any other result rechecks SSO and posts LOGIN_FINISHED_EVENT.
      case MailRequestCode.REQUEST_CODE_LOGIN:
        if (resultcode == Activity.RESULT_CANCELED) {
          ownerActivity.finish();
        } else {
          ownerActivity.checkSSOLogin();
          UIEventDispatcher.getInstance().post(LoginEvent.LOGIN_FINISHED_EVENT);
        }
        break;
      // REQUEST_CODE_LOGIN_INFO is the login info request; any result only rechecks SSO login.
      case MailRequestCode.REQUEST_CODE_LOGIN_INFO:
        ownerActivity.checkSSOLogin();
        break;
    }

  }

  // #################################################################################################################
  // BackStack
  // #################################################################################################################


  public boolean onBackPressed() {
    // Consume back press event by topmost fragment
    List<Fragment> fragments = fragmentManager.getFragments();

    // Only the topmost existing fragment is asked, in the order bottom, right, left. If that
    // fragment is not a visible BaseFragment, the method returns false without asking the ones
    // below it.
    Fragment left = FragmentContainerController.getLeftFragment(fragmentManager);
    Fragment right = FragmentContainerController.getRightFragment(fragmentManager);
    Fragment bottom = FragmentContainerController.getBottomFragment(fragmentManager);

    if (bottom != null) {
      return fragmentOnBackPressed(bottom);
    } else if (right != null) {
      return fragmentOnBackPressed(right);
    } else if (left != null) {
      return fragmentOnBackPressed(left);
    }

    return false;
  }

  /**
   * True only when the fragment is a BaseFragment, is visible and consumes the press itself.
   */
  private boolean fragmentOnBackPressed(Fragment fragment) {
    return ((fragment instanceof BaseFragment) && (fragment.isVisible()) && ((BaseFragment) fragment)
        .onBackPressed());
  }

  /**
   * Decides whether a back step is available: a bottom fragment, a backable left fragment, or a
   * right fragment. On wide screens the right fragment must also have a depth of at least 1. Every
   * case also needs at least one back stack entry; with an empty stack the result is false.
   */
  public boolean isBackStack() {
    int stackCount = fragmentManager.getBackStackEntryCount();
    Fragment right = FragmentContainerController.getRightFragment(fragmentManager);
    Fragment left = FragmentContainerController.getLeftFragment(fragmentManager);
    Fragment bottom = FragmentContainerController.getBottomFragment(fragmentManager);
    boolean isBackable = false;

    if (bottom != null) {
      isBackable = true;
    } else if (FragmentContainerController.isBackableLeftFragment(left)) {
      isBackable = true;
    } else if (UIUtils.isWideScreen(ownerActivity.getResources())) {
      isBackable = (right != null && FragmentContainerController.getRightDepth(right) >= 1);
    } else {
      isBackable = (right != null);
    }

    return isBackable ? stackCount > 0 : false;
  }

  public void supportFinish() {

    FragmentManager fm = fragmentManager;
    // Pending commits are run first, so the fragment lookups and the stack count below reflect
    // them.
    fm.executePendingTransactions();


    Fragment right = FragmentContainerController.getRightFragment(fragmentManager);
    Fragment left = FragmentContainerController.getLeftFragment(fragmentManager);
    Fragment bottom = FragmentContainerController.getBottomFragment(fragmentManager);

    int stackCount = fm.getBackStackEntryCount();

    // A bottom or right fragment that is already being removed means a back step is in progress,
    // so nothing more is popped.
    if (bottom != null && bottom.isRemoving()) {
      return;
    } else if (right != null && right.isRemoving()) {
      return;
    }

    // The branches below handle only screens without a bottom fragment. When a bottom fragment
    // exists, control goes straight to the single pop at the end.
    if (bottom == null) {
      if (!FragmentContainerController.isBackableLeftFragment(left)) {
        if (UIUtils.isWideScreen(ownerActivity.getResources())) {
          // Wide screen with settings on the left: while the right depth is under 2, the whole
          // settings entry is popped inclusively, leaving settings.
          if (left instanceof MailSettingFragment) {
            if (FragmentContainerController.getRightDepth(right) < 2) {
              fm.popBackStackImmediate(FragmentType.TYPE_SETTING.getTag(),
                  FragmentManager.POP_BACK_STACK_INCLUSIVE);
              return;
            }
          } else if (right == null || FragmentContainerController.getRightDepth(right) < 1) {
            // Wide screen with no right fragment, or one with depth 0: there is nothing to step
            // back to, so the activity finishes.
            ownerActivity.supportFinishAfterTransition();
            return;
          }
        } else {
          // Narrow screen with only the left fragment: the activity finishes.
          if (right == null) {
            ownerActivity.supportFinishAfterTransition();
            return;
          } else if (left instanceof MailSettingFragment) {
            // Narrow screen in settings with a shallow right fragment (depth under 2): only the
            // right fragment is removed, so the settings main list shows again.
            if (FragmentContainerController.getRightDepth(right) < 2) {
              removeBackStackFragment(right);
              return;
            }
          } else if (right instanceof MailReadFragment) {
            // Narrow screen showing a read fragment on the right: it is removed directly, along
            // with one back stack entry.
            removeBackStackFragment(right);
            return;
          }
        }
      } else {
        // Wide screen with a backable left fragment and a right depth under 1: the right fragment
        // is removed and the stack is popped through the left fragment's own entry.
        if (UIUtils.isWideScreen(ownerActivity.getResources())
            && FragmentContainerController.isBackableLeftFragment(left)
            && FragmentContainerController.getRightDepth(right) < 1) {
          removeBackStackFragment(right);
          fm.popBackStackImmediate(left.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
          return;
        } else if (left instanceof MailSettingFragment) {
          if (FragmentContainerController.getRightDepth(right) < 2) {
            // Backable settings on the left with a right depth under 2: wide screens pop the
            // settings entry inclusively, while narrow screens (flag 0) pop back to it and keep
            // it.
            fm.popBackStackImmediate(FragmentType.TYPE_SETTING.getTag(),
                (UIUtils.isWideScreen(ownerActivity.getResources())) ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
            return;
          }
        }
      }
    }

    // Every case not handled above pops one entry. If there is none to pop, the activity finishes.
    if (!fm.popBackStackImmediate()) {
      ownerActivity.supportFinishAfterTransition();
    }

  }

  /**
   * 프래그먼트를 백스택에서 제거한다.
   * 
   * @param fragment 백스택에서 제거할 프래그먼트
   */
  public void popBackStack(final Fragment fragment) {
    // A null fragment is ignored. Otherwise the fragment's tag is passed to the tag overload.
    if (fragment != null) {
      popBackStack(fragment.getTag());
    }
  }

  /**
   * Pops immediately down to and including the newest entry named by fragmentTag; a null tag does
   * nothing.
   */
  public void popBackStack(final String fragmentTag) {
    if (fragmentTag != null) {
      FragmentManager fm = fragmentManager;
      fm.popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  /**
   * Removes the fragment in its own transaction, run at once. It then pops one back stack entry,
   * so both the fragment and the top entry are gone. A null fragment does nothing.
   */
  private void removeBackStackFragment(final Fragment fragment) {
    if (fragment != null) {
      FragmentManager fm = fragmentManager;
      FragmentTransaction transaction = fm.beginTransaction();

      transaction.remove(fragment);
      transaction.commitAllowingStateLoss();
      fm.executePendingTransactions();

      // This pop removes whatever entry is on top, which is not necessarily the one that added
      // this fragment.
      fm.popBackStackImmediate();
    }
  }


  /**
   * 백스택이 있으면 이전 프래그먼트로 돌아간다.
   */
  @LifeCycleSafe
  public void backToPreviousFragment() {
    // Goes back one step, but only when isBackStack allows it at the time the task runs.
    uiCallbackThrottle.addToThrottle(new Runnable() {
      @Override
      public void run() {
        if (isBackStack()) {
          supportFinish();
        }
      }
    }, "back to previous fragment");
  }

  @LifeCycleSafe
  public void backToPreviousAllFragment(final Fragment targetFragment) {
    // Pops the stack through the target fragment's entry, inclusively, when the task runs.
    uiCallbackThrottle.addToThrottle(new Runnable() {
      @Override
      public void run() {
        popBackStack(targetFragment);
      }
    }, "back to All fragment");
  }

  /**
   * Only when the back stack is empty, and checkListStackIfNeed agrees, puts the active list into
   * the left container. It commits without a back stack entry and returns whether it did.
   */
  private boolean addNewListStackIfNeed() {
    boolean isAdd = false;
    if (fragmentManager.getBackStackEntryCount() == 0) {
      if (checkListStackIfNeed()) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FragmentWrapper listFragmentWrapper =
            FragmentOrganizer.createListFragment(listModeController.getActiveFolder(), 
                listModeController.getActiveListType(), listModeController.getActiveListFilter());

        fragmentTransaction.replace(R.id.mainLeftFragmentContainer,
            listFragmentWrapper.getFragment(), listFragmentWrapper.getTag());
        fragmentTransaction.commitAllowingStateLoss();

        isAdd = true;
      }
    }
    return isAdd;
  }

  /**
   * 리스트가 변경에 대해서 처리여부를 판단
   * 
   * @return 변경할 수 있으면 true 아니면 false
   */
  private boolean checkListStackIfNeed() {
    Fragment readFragment = fragmentManager.findFragmentByTag(FragmentType.TYPE_READ.getTag());
    Fragment writeFragment = fragmentManager.findFragmentByTag(FragmentType.TYPE_WRITE.getTag());
    boolean isWidgetEvent = false;
    // An existing read fragment always qualifies. A write fragment qualifies only when the
    // intent's source extra names the widget, and a missing intent disqualifies it. With neither
    // fragment the result is false.
    if (readFragment != null) {
      return true;
    } else {
      if (writeFragment != null) {
        Intent intent = ownerActivity.getIntent();

        if (intent == null) {
          return false;
        }

        // StringUtils.equals is null-safe, so an intent without the source extra simply counts as
        // not from the widget.
        isWidgetEvent = StringUtils.equals(AppIntentScheme.VALUE_INTENT_SOURCE_WIDGET,
            intent.getStringExtra(AppIntentScheme.KEY_INTENT_SOURCE));

        if (isWidgetEvent) {
          return true;
        }
      }
      return false;
    }
  }



  // #################################################################################################################
  // Fragment controlling API
  // #################################################################################################################

  @Override
  public void changeActiveFolder(Folder newFolder) {
    // Hands the folder to listModeController. The list itself is rebuilt only when
    // listModeController reports back through the change callbacks.
    NLog.d("LifeCycle", "changeActiveFolder : FolderSN : " + newFolder.getFolderSN());
    listModeController.changeFolder(newFolder);
  }

  @Override
  public void notAppropriateFolder(Folder folder) {
    listModeController.changeFolder(folder);
  }

  @Override
  public void activeFolderDataChanged(Folder folder) {
    // listModeController is handed the folder and updates its data only when the folder equals the
    // active one.
    listModeController.changeFolderDataIfEqual(folder);
  }

  public void changeListType(ListType listType) {
    listModeController.changeViewMode(listType);
  }

  public void changeListFilter(ListFilter listFilter) {
    listModeController.changeFilterOption(listFilter);
  }

  @Override
  public void onListFilterChanged(Folder folder, ListFilter listFilter) {

    NLog.d("LifeCycle",
        "onListFilterChanged : FolderSN : " + folder.getFolderSN() + " listFilter : " + listFilter);

    // The new display option reaches the list screens as a posted event; this object does not
    // replace the list fragment for a filter change.
    UIEventDispatcher.getInstance().post(
        new FragmentsEvent.DisplayOptionChangedEvent(folder, listFilter));
    // On wide screens the right pane is removed, because it showed an item from the list before
    // the filter changed.
    if (UIUtils.isWideScreen(ownerActivity.getResources())) {
      removeBackStackFragment(FragmentContainerController.getRightFragment(fragmentManager));
    }
  }

  @Override
  public void onListTypeChanged(Folder folder, ListType listType, ListFilter listFilter) {
    NLog.d("LifeCycle",
        "onListTypeChanged : FolderSN : " + folder.getFolderSN() + " listType : " + listType
            + " listFilter : " + listFilter);

    // Rebuilds the list fragment for the new type. A null result leaves the screen and the stored
    // list type unchanged.
    FragmentWrapper changedListFragment =
        FragmentOrganizer.createListFragment(folder, listType, listFilter);

    if (changedListFragment == null) {
      NLog.w("LifeCycle", "onListTypeChanged : skipped. failed to create changed fragment");
      return;
    }

    // No back stack entry is added (unless the container was empty), so back never returns to the
    // previous list type.
    replaceContentFragment(changedListFragment, false,
        FragmentTransitionPack.create(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0));

    if (UIUtils.isWideScreen(ownerActivity.getResources())) {
      removeBackStackFragment(FragmentContainerController.getRightFragment(fragmentManager));
    }

    // Store Selected ListType for folder
    UIEventDispatcher.getInstance().post(
        new MailFolderEvent.SaveListTypeEvent(folder.getFolderSN(), listType));
  }

  // #################################################################################################################
  // Fragment replace operation
  // #################################################################################################################

  private void replaceContentFragment(FragmentWrapper newFragment, boolean addBackStack) {
    // Convenience overload without custom animations.
    replaceContentFragment(newFragment, addBackStack, null);
  }

  private void replaceContentFragment(FragmentWrapper fragmentWrapper, boolean addBackStack,
      FragmentTransitionPack transitionPack) {
    // Skips the transaction when the activity is gone.
    if (!UIUtils.isActivityAlive(ownerActivity)) { // check here just for safety
      NLog.w("LifeCycle", "FragmentOrganizingTask : owner activity is gone. skip fragment transaction.");
      return;
    }

    FragmentManager fragmentManager = this.fragmentManager;
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    // A backable left fragment first clears the right pane on wide screens, in its own transaction
    // and pop, before this transaction begins.
    if (FragmentContainerController.isBackableLeftFragment(fragmentWrapper.getTag())) {
      removeRightContainer();
    }

    if (transitionPack != null) {
            fragmentTransaction.setCustomAnimations(transitionPack.getEnter(),
                transitionPack.getExit(), transitionPack.getPopEnter(), transitionPack.getPopExit());
    }

    // The fragment's tag alone decides its container.
    int containerId = FragmentContainerController.getContainerId(fragmentWrapper.getTag());

    // An empty container gets add and a filled one gets replace.
    if (fragmentManager.findFragmentById(containerId) == null) {
      fragmentTransaction.add(containerId, fragmentWrapper.getFragment(),
          fragmentWrapper.getTag());
    } else {
      fragmentTransaction.replace(containerId, fragmentWrapper.getFragment(),
          fragmentWrapper.getTag());
    }

    // Current Status
    if (addBackStack || fragmentManager.findFragmentById(containerId) == null) {
      // Both checks run before the commit, so they see the container as it was. For example, the
      // first list put into an empty left container gets a back stack entry even when addBackStack
      // is false.
      fragmentTransaction.addToBackStack(fragmentWrapper.getTag());
    }

    // Commits asynchronously, so the new fragment is not yet findable when this method returns.
    fragmentTransaction.commitAllowingStateLoss();
  }

  @SuppressWarnings("unused")
  private void setLeftRightFragmentVisible(boolean isVisble) {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    if (isVisble) {
      fragmentTransaction.show(FragmentContainerController
          .getLeftFragment(fragmentManager));
      fragmentTransaction.show(FragmentContainerController
          .getRightFragment(fragmentManager));
    } else {
      fragmentTransaction.hide(FragmentContainerController
          .getLeftFragment(fragmentManager));
      fragmentTransaction.hide(FragmentContainerController
          .getRightFragment(fragmentManager));
    }
    fragmentTransaction.commitAllowingStateLoss();
  }

  @Override
  public void openListFragment() {
    // Shows the plain list for the active folder and filter, without a back stack entry unless the
    // container was empty.
    FragmentWrapper listFragmentWrapper =
        FragmentOrganizer.getNormalMailListFragment(listModeController.getActiveFolder(), listModeController.getActiveListFilter());
    replaceContentFragment(listFragmentWrapper, false);
  }

  @Override
  public void openConversationItemFragment(int threadSN, String subject) {
    // Opens one conversation's items with a back stack entry, so back returns to the thread list.
    FragmentWrapper clickedThreadList = FragmentOrganizer.getConversationItemListFragment(
            listModeController.getActiveFolder(), threadSN, subject);
    replaceContentFragment(clickedThreadList, true, FragmentTransitionPack.create(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                R.anim.slide_out_to_right));
  }

  @Override
  public void openReadFragment(List<Integer> mailSNList, int charsetReloadPosition,
      boolean onlyForDisplay, int openAttachDrawerMailSN) {
    // The mail number list is copied into a new ArrayList before it is handed to the fragment.
    FragmentWrapper readFragmentWrapper =
        FragmentOrganizer.getMailReadFragment(new ArrayList<Integer>(mailSNList), charsetReloadPosition,
            onlyForDisplay, openAttachDrawerMailSN);

    // Both branches pass false for the back stack, so back handling for the read screen relies on
    // supportFinish and removeBackStackFragment.
    if (UIUtils.isWideScreen(ownerActivity.getResources())) {
      // On tablet, process read fragment as sub fragment.
      replaceContentFragment(readFragmentWrapper, false, FragmentTransitionPack.create(
              R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out));
    } else {
      replaceContentFragment(readFragmentWrapper, false, FragmentTransitionPack.create(
              R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
              R.anim.slide_out_to_right));
    }
  }

  @Override
  public void openWriteFragment(WriteType writeType, int mailSN) {
    // Write screens always get a back stack entry, so back closes the composer.
    FragmentWrapper writeFragment = FragmentOrganizer.getMailWriteFragment(writeType, mailSN);
    replaceContentFragment(writeFragment, true, FragmentTransitionPack.create(
        R.anim.slide_in_from_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_to_bottom));
  }

  @Override
  public void openWriteFragment(Intent writeIntent) {
    FragmentWrapper writeFragment = FragmentOrganizer.getMailWriteFragment(writeIntent);
    replaceContentFragment(writeFragment, true, FragmentTransitionPack.create(
        R.anim.slide_in_from_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_to_bottom));
  }

  @Override
  public void openSearchFragment() {
    // Clears the right pane on wide screens before opening search.
    removeRightContainer();

    FragmentWrapper searchFragment = FragmentOrganizer.getMailSearchFragment();
    replaceContentFragment(searchFragment, true);
  }

  @Override
  public void openSpecificListFragment(String dispalyName, String address) {
    openSpecificListFragmentInternal(dispalyName, address, false);
  }

  @Override
  public void openSpecificSearchedListFragment(String dispalyName, String address) {
    // A refresh event is posted after the search result list is opened.
    openSpecificListFragmentInternal(dispalyName, address, true);
    UIEventDispatcher.getInstance().post(new MailListEvent.RefreshMailListEvent());
  }

  private void openSpecificListFragmentInternal(String dispalyName, String address,
      boolean searchMode) {
    // Search mode uses the virtual search result folder, and other modes use the active folder.
    Folder folder =
        (searchMode) ? VirtualFolderFactory.getSearchResultFolder() : (listModeController.getActiveFolder());
    FragmentWrapper specificListFragment =
        FragmentOrganizer.getSpecificListFragment(folder, dispalyName, address, searchMode);
    replaceContentFragment(specificListFragment, true, FragmentTransitionPack.create(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                R.anim.slide_out_to_right));
  }

  @Override
  public void openReadStatusListFragment() {
    // Switching to the virtual tracking folder goes through listModeController, just like any
    // other folder change.
    listModeController.changeFolder(VirtualFolderFactory.getTrackingFolder());
  }

  @Override
  public void openReadStatusDetailFragment(MailBasicData mailData) {
    FragmentWrapper readStatusDetailFragment =
        FragmentOrganizer.getReadStatusDetailFragment(mailData);
    replaceContentFragment(readStatusDetailFragment, true, FragmentTransitionPack.create(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                R.anim.slide_out_to_right));
  }

  @Override
  public void openSettingFragment(MailSettingMode settingMode, boolean newTask) {
    // The requested fragment is created before any recursion below, so it is committed after the
    // fragments opened by the recursive calls.
    FragmentWrapper settingFragment = FragmentOrganizer.getSettingFragment(settingMode);

    // The profile opened from outside settings first opens settings main. Trace on a wide screen:
    // main is opened, then normal (from main's own call), then profile. The left fragment check
    // reads the state before these asynchronous commits run.
    if (settingMode == MailSettingMode.SETTING_PROFILE
        && !(FragmentContainerController.getLeftFragment(fragmentManager) instanceof MailSettingFragment)) {
      // Open the setting main fragment first when it is not shown on the left
      openSettingFragment(MailSettingMode.SETTING_MAIN, newTask);
    }

    replaceContentFragment(settingFragment, true, FragmentTransitionPack.create(R.anim.fade_in,
        R.anim.fade_out));

    // On wide screens, settings main also opens the normal settings page beside it. Recursion
    // stops there, because SETTING_NORMAL opens nothing further.
    if (UIUtils.isWideScreen(ownerActivity.getResources())
        && settingMode == MailSettingMode.SETTING_MAIN) {
      openSettingFragment(MailSettingMode.SETTING_NORMAL, newTask);
    }
  }

  @Override
  public void openContent(String filePath, boolean forceOpen) {
    // Opens the file by its MIME type, taken from the path, with a file Uri.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    File file = new File(filePath);
    String type = FileUtils.getMimeType(filePath);
    intent.setDataAndType(Uri.fromFile(file), type);

    AppInfo officeInfo = AppInfoProvider.getInstance().getOfficeInfo();
    Account account = AccountServiceProvider.getAccountService().getAccount();

    // The office app chooser dialog appears only when all four conditions hold: open is not
    // forced, the file is an office type, the office app is not installed, and the account has
    // office permission. Otherwise the file is opened directly.
    if (!forceOpen
        && AttachmentUtils.isOfficeSupportType(file.getName())
        && !PWEPackageUtil.isInstalled(ownerActivity, officeInfo.getPackageName())
        && account.isHasOfficeAppAuth()) {
      showOfficeSelectDialog(filePath);
    } else {
      // A device with no handling app shows a toast instead of throwing.
      try {
        ownerActivity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        MailToast.showToast(ownerActivity.getApplicationContext(),
            ownerActivity.getString(R.string.read_no_openable_application), Toast.LENGTH_SHORT);
      }
    }
  }

  private void showOfficeSelectDialog(final String filePath) {
    // A new dialog instance is created on each call, even when one with this tag is already
    // showing.
    DialogFragment dialogFragment = OfficeSelectDialog.newInstance(ownerActivity, filePath);
    Fragment dialog = fragmentManager.findFragmentByTag(OfficeSelectDialog.TAG);

    // 이미 표시된 다이얼로그가 없을 때만 표시한다.
    if (dialog == null) {
      UIUtils.show(dialogFragment, fragmentManager, OfficeSelectDialog.TAG);
    }
  }

  @Override
  public void shareContent(String filePath) {
    // Shares the file as a single stream of its MIME type. A device with no app that can receive
    // it shows a toast.
    Intent intent = new Intent(Intent.ACTION_SEND);
    File file = new File(filePath);
    String type = FileUtils.getMimeType(filePath);
    intent.setType(type);
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));

    try {
      ownerActivity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      MailToast.showToast(ownerActivity.getApplicationContext(),
          ownerActivity.getString(R.string.read_no_sharable_application), Toast.LENGTH_SHORT);
    }
  }

  @Override
  public void showCurrentListMode() {
    listModeController.showCurrentMode();
  }

  @Override
  public void removeRightContainer() {
    // Remove right fragment on wide screen
    if (UIUtils.isWideScreen(ownerActivity.getResources())) {
      // A missing right fragment makes removeBackStackFragment do nothing. Otherwise one back
      // stack entry is popped along with it.
      removeBackStackFragment(FragmentContainerController.getRightFragment(fragmentManager));
    }
  }


  // #################################################################################################################
  // Pickers
  // #################################################################################################################

  @Override
  public void openFolderPicker(int requestCode, Bundle arguments, Fragment target) {
    // The target fragment and request code route the picked result back to the fragment that asked
    // for it.
    FolderPickerFragment pickerFragment = FolderPickerFragment.createFolderPickerFragment();
    pickerFragment.setTargetFragment(target, requestCode);
    pickerFragment.setArguments(arguments);
    commitAllowingStateLossFragment(pickerFragment, FragmentType.TYPE_PICKER_FOLDER.getTag(),
        target);
  }

  @Override
  public void openGalleryPicker(int requestCode, Bundle arguments, Fragment target) {
    GalleryPickerFragment pickerFragment = GalleryPickerFragment.createGalleryPickerFragment();
    pickerFragment.setTargetFragment(target, requestCode);
    pickerFragment.setArguments(arguments);
    commitAllowingStateLossFragment(pickerFragment, FragmentType.TYPE_PICKER_GALLERY.getTag(),
        target);
  }

  @Override
  public void openFilePicker(int requestCode, Bundle arguments, Fragment target) {
    FilePickerFragment pickerFragment = FilePickerFragment.createFilePickerFragment();
    pickerFragment.setTargetFragment(target, requestCode);
    pickerFragment.setArguments(arguments);
    commitAllowingStateLossFragment(pickerFragment, FragmentType.TYPE_PICKER_FOLDER.getTag(),
        target);
  }

  @Override
  public void openGalleryFolderPicker(int requestCode, Bundle arguments, Fragment target) {
    // Every found fragment except the folder one will be hidden. The target is added to that list
    // only when it is not already there, so it is not listed twice.
    List<Fragment> previousFragments = findAboveContainerFragments();
    if (FragmentUtils.containsFragment(previousFragments, target) == false) {
      previousFragments.add(target);
    }

    GalleryFolderPickerFragment pickerFragment =
        GalleryFolderPickerFragment.createGalleryFolderPickerFragment();

    pickerFragment.setTargetFragment(target, requestCode);
    pickerFragment.setArguments(arguments);

    final String tag = FragmentType.TYPE_PICKER_GALLERY_FOLDER.getTag();

    // The picker is added on top in the container chosen by its tag, with a back stack entry, so
    // back removes it and shows the hidden fragments again.
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(FragmentContainerController.getContainerId(tag), pickerFragment, tag);

    for (Fragment fragment : previousFragments) {
      fragmentTransaction.hide(fragment);
    }

    fragmentTransaction.addToBackStack(tag);
    fragmentTransaction.commitAllowingStateLoss();
    // Executed at once, so the picker exists as soon as this method returns.
    fragmentManager.executePendingTransactions();
  }

  /**
   * Adds the picker by tag on top of the target with a back stack entry, and runs the transaction
   * at once. Popping that entry removes the picker and shows the hidden fragments again.
   */
  private void commitAllowingStateLossFragment(Fragment fragment, String tag, Fragment target) {

    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(FragmentContainerController.getContainerId(tag), fragment, tag);
    // The target is hidden, and so is the screen holding it when it is a page of a pager (the read
    // screen), or that screen's menu answers the picker's items; other fragments stay visible.
    fragmentTransaction.hide(target);
    if (target.getParentFragment() != null) {
      fragmentTransaction.hide(target.getParentFragment());
    }
    fragmentTransaction.addToBackStack(tag);
    fragmentTransaction.commitAllowingStateLoss();
    fragmentManager.executePendingTransactions();
  }

  private List<Fragment> findAboveContainerFragments() {
    // Search candidate fragments (=all fragments but folder fragment)
    List<FragmentType> removedFragmentTypes =
        FragmentType.getFragmentTypesWithout(FragmentType.TYPE_FOLDER);
    // openGalleryFolderPicker adds the target to the list returned here.
    return FragmentUtils.findFragments(fragmentManager, removedFragmentTypes);
  }

  @Override
  public void showProfileDialog(Address address, boolean isOwner) {
    // Shows the profile dialog only while the activity is alive, and only when no fragment with
    // this tag exists yet.
    if (UIUtils.isActivityAlive(ownerActivity)) {
      DialogFragment dialogFragment = MailProfileDialogFragment.newInstance(address, isOwner);
      Fragment dialog = fragmentManager.findFragmentByTag(MailProfileDialogFragment.TAG);

      if (dialog == null) {
        UIUtils.show(dialogFragment, fragmentManager, MailProfileDialogFragment.TAG);
      }
    }
  }

  @Override
  public void showDlProfileDialog(Address address, List<DlProfile> dlProfileList, boolean isOwner) {
    DialogFragment dialogFragment =
        MailDlProfileDialogFragment.newInstance(address, dlProfileList, isOwner);
    // The distribution list profile dialog uses MailProfileDialogFragment.TAG, so either dialog
    // blocks the other while it is showing.
    Fragment dialog = fragmentManager.findFragmentByTag(MailProfileDialogFragment.TAG);

    if (dialog == null) {
      UIUtils.show(dialogFragment, fragmentManager, MailProfileDialogFragment.TAG);
    }
  }


  // #################################################################################################################
  // Misc
  // #################################################################################################################
  private Folder getDefaultFolder() {
    // With no account, the screen number stays 0 and no folder is loaded.
    Account account = AccountServiceProvider.getAccountService().getAccount();
    int firstScreenSN = 0;
    Folder firstFolder = null;

    if (account != null) {
      firstScreenSN = account.getAppFirstScreen();
      firstFolder =
          MailServiceProvider.getMailFolderService().getFolder(firstScreenSN);
    }

    // A folder that cannot be loaded is replaced by Folder.createTempFolder with the same screen
    // number.
    if (firstFolder == null) {
      firstFolder = Folder.createTempFolder(firstScreenSN);
    }

    return firstFolder;
  }

  public boolean onActionHomeButtonClicked() {
    // Opens the drawer only when it is enabled. The click counts as handled either way.
    if (ownerActivity.isDrawerEnabled()) {
      ownerActivity.openDrawer();
    }
    return true;
  }

  public boolean onActionHomeAsUpButtonClicked() {
    // The action bar Up button takes the same queued back path as backToPreviousFragment.
    backToPreviousFragment();
    return true;
  }

  public boolean onActionWriteButtonClicked() {
    openWriteFragment(WriteType.TYPE_NEW, 0);
    return true;
  }

  public boolean onActionTitleAreaClicked() {
    // Returns false so that the title area click is left to other handlers.
    return false;
  }

  @Override
  public void openLoginInfo() {
    // Same request code as the Yes button in accountMismatched, so onActivityResult rechecks SSO
    // on return.
    loginActivityController
        .startLoginInfoActivityForResult(MailRequestCode.REQUEST_CODE_LOGIN_INFO);
  }

  @Override
  public void onCreateNotification(int notificationId, ViewGroup contentContainer) {
    // Only the offline banner id has a layout; other ids inflate nothing.
    switch (notificationId) {
      case NOTIFICATION_ID_NETWORK_UNAVAILABLE:
        // View.inflate with a root attaches the layout to contentContainer and returns that root,
        // so the lookups below search the container.
        View offlineNotification =
            View.inflate(ownerActivity, R.layout.no_network_notification_layout,
                contentContainer);

        offlineNotification.findViewById(R.id.notiCloseButton).setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The close button dismisses the banner with the same id that was used to show it.
                localNotificationController.dismiss(FragmentsContainer.this,
                    NOTIFICATION_ID_NETWORK_UNAVAILABLE);
              }
            });

        // Tapping the text opens the system Wi-Fi settings.
        offlineNotification.findViewById(R.id.notiDesView).setOnClickListener(
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                ownerActivity.startActivity(new Intent(
                    android.provider.Settings.ACTION_WIFI_SETTINGS));
              }
            });
        break;
    }
  }

  @Override
  public void onPrepareNotification(int notificationId, ViewGroup contentContainer) {}

  private void checkNaverNotice() {
    // Runs the notice request only while the activity is alive.
    if (UIUtils.isActivityAlive(ownerActivity) == false) {
      return;
    }

    NaverNoticeManager naverNotice = NaverNoticeManager.getInstance();

    // The service name from the app configuration feeds the user agent, referer and web view tag
    // strings.
    String serviveName = ContextProvider.getApplication().getConfiguration().getNaverNoticeServiceName();
    String USER_AGENT = String.format("%s/%s", serviveName, "2.1.17");
    String REFERER = String.format("client://%s", serviveName);
    String userAgentTag = String.format("NAVER(inapp; %s; 100; %s)", serviveName, "2.1.17");

    int env = 0;

    // The completion handler uses the application context for preferences, not the activity.
    final Context context = ownerActivity.getApplicationContext();
    naverNotice.init(env, serviveName, USER_AGENT, REFERER);

    naverNotice.setWebViewUserAgentTag(userAgentTag);
    naverNotice.setCompletedNaverNoticeHandler(new NaverNoticeManager.CompletedNaverNotice() {

      @Override
      public void onCompletedNaverNotice() {

        // Only notice data saved by the library is acted on; null data does nothing.
        final NaverNoticeData naverNoticeData =
            NaverNoticeManager.getInstance().getSavedUpdateInfo();

        if (naverNoticeData != null) {
          // The preferences file name is the package name plus ".pref_key_notices". commit writes
          // the three values synchronously before the required check.
          SharedPreferences noticePref =
              context.getSharedPreferences(context.getPackageName() + ".pref_key_notices",
                  Context.MODE_PRIVATE);
          SharedPreferences.Editor noticeEditor = noticePref.edit();
          noticeEditor.putString("version", naverNoticeData.getUpdateVersion());
          noticeEditor.putString("versionName", naverNoticeData.getUpdateVersionName());
          noticeEditor.putString("linkURL", naverNoticeData.getLinkURL());
          noticeEditor.commit();

          // A "Y" in any letter case finishes the activity, unless it is already finishing.
          if (naverNoticeData.getRequired().equalsIgnoreCase("Y") && (ownerActivity != null)
              && !ownerActivity.isFinishing()) {
            ownerActivity.finish();
          }
        }
      }
    });


    try {
      // Exceptions from the request are caught and logged.
      naverNotice.requestNaverNotice(ownerActivity);
    } catch (Exception e) {
      // 요청 실패는 로그만 남긴다.
      NLog.e("checkNaverNotice() : " + e.getLocalizedMessage());
    }
  }

  @Override
  public boolean isModeViewVisible() {
    // Reads the list mode state from listModeController.
    return listModeController.isListModeViewVisible();
  }

  @Override
  public ListType getCurrentListType() {
    return listModeController.getActiveListType();
  }

  @Override
  public ListFilter getCurrentListFilter() {
    return listModeController.getActiveListFilter();
  }

  @Override
  public void onTaskBroughtToForeground() {}

  /**
   * Builds the base screen in one transaction: the drawer's folder fragment and, when needed, the
   * list on the left. It then places the content fragment with replaceContentFragment and binds
   * the drawer.
   */
  private void organizeBaseFragments(FragmentActivity activity, Intent intent, Folder targetFolder) {
    if (!UIUtils.isActivityAlive(activity)) { // check here just for safety
      NLog.w("LifeCycle", "FragmentOrganizingTask : owner activity is gone. skip fragment transaction.");
      return;
    }

    // The intent decides the folder fragment, the folder to show, and the content fragment for
    // that folder.
    FragmentWrapper targetFolderFgramentWrapper = FragmentIntentParser.parseFolderFragment(intent, targetFolder);
    Folder folder = FragmentIntentParser.parseFolder(intent, targetFolder);
    FragmentWrapper targetContentFragment = FragmentIntentParser.parseIntent(intent, folder);

    // Without a content fragment nothing is changed, and the auth progress screen stays up.
    if (targetContentFragment == null) {
      NLog.w("LifeCycle", "FragmentOrganizingTask : targetContentFragment is null");
      return;
    }

    // Pops the progress screen entry, inclusively, before the real screens go in.
    fragmentManager.popBackStackImmediate("TagAuthProgressFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // listModeController starts from the folder parsed from the intent, not from the default
    // folder.
    listModeController.init(folder);

    int containterId = FragmentContainerController.getContainerId(targetContentFragment.getTag());
    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

    fragmentTransaction.replace(R.id.mainDrawerContainer, targetFolderFgramentWrapper.getFragment(), targetFolderFgramentWrapper.getTag());

    // When the content is not itself the left fragment, a list for the active folder fills the
    // left container.
    if (containterId != FragmentContainerController.getLeftContainerId()) {
      FragmentWrapper listFragmentWrapper = FragmentOrganizer.createListFragment(
          listModeController.getActiveFolder(), listModeController.getActiveListType(), listModeController.getActiveListFilter());

      // If no list can be built, the method returns without committing, so the drawer replacement
      // above is dropped as well.
      if (listFragmentWrapper == null) {
        NLog.w("LifeCycle", "FragmentOrganizingTask : listFragmentWrapper is null");
        return;
      }

      fragmentTransaction.replace(FragmentContainerController.getLeftContainerId(),
          listFragmentWrapper.getFragment(), listFragmentWrapper.getTag());

    }

    // The drawer and list transaction commits before the content transaction, and both run
    // asynchronously.
    fragmentTransaction.commitAllowingStateLoss();
    replaceContentFragment(targetContentFragment, false);

    // The drawer fragment is bound directly from the wrapper, because the commit may not have run
    // yet. The cast requires the parsed folder fragment to be a BaseDrawerFragment.
    BaseDrawerFragment fragment = (BaseDrawerFragment) targetFolderFgramentWrapper.getFragment();

    ownerActivity.bindDrawer(fragment);
  }
}
