/*
 * Shows a full-screen, frameless dialog for choosing how a mail list is ordered (time,
 * conversation or sender) and filtered (unread, flagged, attachment or VIP). createFragment stores
 * the folder number and the active type and filter ids as arguments. onActivityCreated reads them,
 * highlights the active buttons and animates in only the buttons that folder offers. A button tap,
 * the back key and a tap on the dimmed background all go through dismissModeView, which after two
 * chained 100 ms delays reports any tapped button to a host activity implementing
 * ListModeModifiable and then closes the dialog. Tapping the filter that is already active turns
 * filtering off.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.DynamicLayoutController.Direction;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles clicks for all seven mode buttons; the background view gets its own listener, which
 * dismisses without recording a selection.
 */
public class ListModeFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "ListModeFragmentTag";

    /**
     * Argument keys: createFragment writes the three ints under these, and onActivityCreated reads
     * them back.
     */
    private static final String KEY_ACTIVE_FOLDER_SN = "keyActiveFolderSN";

    private static final String KEY_ACTIVE_TYPE_ID = "keyActiveTypeId";

    private static final String KEY_ACTIVE_FILTER_ID = "keyActiveFilterId";

    /**
     * Pixel sizes read from dimens in onActivityCreated and used by showModeView to place the two
     * button rows; they are zero until then.
     */
    private int itemPadding;

    private int listTypeItemSize;

    private int listFilterItemSize;

    private View containerView;

    private ImageButton modeTimeButton;

    private ImageButton modeConversationButton;

    private ImageButton modeSenderButton;

    private ImageButton modeUnreadButton;

    private ImageButton modeMarkButton;

    private ImageButton modeAttachButton;

    private ImageButton modeVipButton;

    /**
     * Id of the tapped mode button, set in onClick. It stays null when the dialog closes by back
     * key or background tap, so nothing is reported to the host.
     */
    private Integer selectedViewId = null;

    private int activeFolderSN;

    /**
     * Resolved with ListType.ofId, which throws IllegalArgumentException for an id outside 0 to 2,
     * so a bad type argument fails in onActivityCreated.
     */
    private ListType activeListType;

    private ListFilter activeListFilter;

    /**
     * Receives a click-statistics tag for each mode button tapped.
     */
    private StatsService statsService = CommonServiceProvider.getStatsService();

    /**
     * Keeps the values in the argument Bundle rather than in fields, so they are restored when the
     * system recreates the fragment; activeTypeId must be a ListType id.
     */
    public static ListModeFragment createFragment(int activeFolderSN, int activeTypeId, int activeFilterId) {
        Bundle args = new Bundle();
        args.putInt(KEY_ACTIVE_FOLDER_SN, activeFolderSN);
        args.putInt(KEY_ACTIVE_TYPE_ID, activeTypeId);
        args.putInt(KEY_ACTIVE_FILTER_ID, activeFilterId);
        ListModeFragment listModeFragment = new ListModeFragment();
        listModeFragment.setArguments(args);
        return listModeFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style must be set before super.onCreateDialog, which builds the dialog from the
		// theme chosen here.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_FullScreenDialogFragmnet);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // Starts from a copy of the window's current attributes and overrides only animation,
        // gravity and size, so the window fills the screen.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = R.style.PromotionPopup;
        wlp.gravity = Gravity.FILL;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed on both down and up, so the dialog's own back handling
                // never cancels it directly. Dismissal runs once, on key up, through the same
                // delayed path as a tap.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismissModeView();
                    }
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		containerView = inflater.inflate(R.layout.listmode_fragment_layout, null);
		// A tap anywhere outside the buttons closes the dialog; selectedViewId is still null then,
		// so no change is reported.
		containerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissModeView();
			}
		});

		modeTimeButton = (ImageButton) containerView.findViewById(R.id.modeTimeButton);
		modeTimeButton.setOnClickListener(this);
		modeConversationButton = (ImageButton) containerView.findViewById(R.id.modeConversationButton);
		modeConversationButton.setOnClickListener(this);
        modeSenderButton = (ImageButton) containerView.findViewById(R.id.modeSenderButton);
        modeSenderButton.setOnClickListener(this);

        modeUnreadButton = (ImageButton) containerView.findViewById(R.id.modeUnreadButton);
        modeUnreadButton.setOnClickListener(this);
        modeMarkButton = (ImageButton) containerView.findViewById(R.id.modeFlaggedButton);
        modeMarkButton.setOnClickListener(this);
        modeAttachButton = (ImageButton) containerView.findViewById(R.id.modeAttachButton);
        modeAttachButton.setOnClickListener(this);
        modeVipButton = (ImageButton) containerView.findViewById(R.id.modeVipButton);
        modeVipButton.setOnClickListener(this);
		
		// Both rows start hidden. showModeView later builds controllers over only the available
		// buttons and reveals those, so buttons a folder does not offer stay hidden.
		DynamicLayoutController.of(Direction.TO_BOTTOM, containerView, modeTimeButton, modeConversationButton, modeSenderButton)
				.setVisibility(false);

        DynamicLayoutController
                .of(Direction.TO_LEFT, containerView, modeUnreadButton, modeMarkButton, modeAttachButton, modeVipButton).setVisibility(false);


		// Background of the mode layout: a DimmedHoleDrawable in the dim color, anchored top-right
		// using the hole radius and the top and right margins from dimens.
		int radius = getResources().getDimensionPixelOffset(R.dimen.litmode_hole_radius);
		int topMargin = getResources().getDimensionPixelOffset(R.dimen.litmode_hole_top_margin);
		int rightMargin = getResources().getDimensionPixelOffset(R.dimen.litmode_hole_right_margin);
		int dimmedColor = getResources().getColor(R.color.gray_44_a40);
		DimmedHoleDrawable drawable = new DimmedHoleDrawable(dimmedColor, Gravity.TOP | Gravity.RIGHT, radius,
				topMargin, 0, 0, rightMargin);
		containerView.findViewById(R.id.modeLayout).setBackgroundDrawable(drawable);
		return containerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sizes and arguments are read here, after onCreateView, so the buttons already exist when
		// applyCurrentMode and showModeView run.
		this.itemPadding = getResources().getDimensionPixelSize(R.dimen.list_mode_item_padding);
		this.listTypeItemSize = getResources().getDimensionPixelSize(R.dimen.list_type_item_size);
		this.listFilterItemSize = getResources().getDimensionPixelSize(R.dimen.list_filter_item_size);

        this.activeFolderSN = getArguments().getInt(KEY_ACTIVE_FOLDER_SN);
        this.activeListType = ListType.ofId(getArguments().getInt(KEY_ACTIVE_TYPE_ID));
        this.activeListFilter = ListFilter.ofId(getArguments().getInt(KEY_ACTIVE_FILTER_ID));

		applyCurrentMode();
		showModeView();
		// Makes the host activity rebuild its options menu while the dialog is showing;
		// onDestroyView does the same once it closes.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Marks one type button and at most one filter button as activated; with FILTER_NONE no filter
	 * button is activated.
	 */
	private void applyCurrentMode() {
		modeTimeButton.setActivated(activeListType == ListType.MODE_TIME);
		modeConversationButton.setActivated(activeListType == ListType.MODE_CONVERSATION);
        modeSenderButton.setActivated(activeListType == ListType.MODE_SENDER);

        modeUnreadButton.setActivated(activeListFilter == ListFilter.FILTER_UNREAD);
        modeMarkButton.setActivated(activeListFilter == ListFilter.FILTER_MARK);
        modeAttachButton.setActivated(activeListFilter == ListFilter.FILTER_ATTACHMENT);
        modeVipButton.setActivated(activeListFilter == ListFilter.FILTER_VIP);

	}

	@Override
	public void onClick(View v) {

        // Here the code only records the id, sends a stats tag and announces the choice; the
        // actual type or filter change is made later in dispatchResultAndDismiss.
        selectedViewId = v.getId();

        String contentdescription = "";
        switch (selectedViewId) {
            case R.id.modeTimeButton:
                statsService.sendNclicks("lst*v.time");
                contentdescription = getString(R.string.app_accessible_time_view);
                break;
            case R.id.modeConversationButton:
                statsService.sendNclicks("lst*v.conversation");
                contentdescription = getString(R.string.app_accessible_conversation_view);
                break;
            case R.id.modeSenderButton:
                statsService.sendNclicks("lst*v.sender");
                contentdescription = getString(R.string.app_accessible_sender_view);
                break;
            case R.id.modeUnreadButton:
                statsService.sendNclicks("lst*v.unread");
                contentdescription = getString(R.string.app_accessible_unread_filter);
                break;
            case R.id.modeFlaggedButton:
                statsService.sendNclicks("lst*v.important");
                contentdescription = getString(R.string.app_accessible_star_filter);
                break;
            case R.id.modeAttachButton:
                statsService.sendNclicks("lst*v.attach");
                contentdescription = getString(R.string.app_accessible_attachment_filter);
                break;
            case R.id.modeVipButton:
                statsService.sendNclicks("lst*v.vip");
                contentdescription = getString(R.string.app_accessible_vip_filter);
                break;
            default:
                break;
        }

        // An unmatched view id leaves the text empty and skips the announcement. Otherwise the
        // announcement reads as the button label, a comma, then the confirmation text.
        if(!StringUtils.isEmpty(contentdescription)) {
            contentdescription = contentdescription + "," + getString(R.string.app_accessible_conformed);
            AccessibilityUtils.announce(v, contentdescription);
        }

		dismissModeView();
	}

	/**
	 * Waits 100 ms, then slides the type row in over 300 ms. Only when that animation ends does
	 * the filter row slide in, over another 300 ms, so the full reveal takes about 700 ms.
	 */
	private void showModeView() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				final float firstFilterItemX = -listTypeItemSize;
				// Offsets the filter row by the padding plus half the size difference, which
				// centers the smaller filter icons on the type row. For example, padding 8, type
				// 48 and filter 39 give 8 + 9/2 = 8 + 4 = 12, because the division is integer.
				final float firstFilterItemY = itemPadding + 0 + (listTypeItemSize - listFilterItemSize) / 2;

                // Built here from calculateAvailableModes, so each controller holds only the
                // buttons the active folder offers.
                final DynamicLayoutControllable listTypeLayoutController = getListTypeLayoutController();
                final DynamicLayoutControllable listFilterLayoutController = getListFilterLayoutController();

				listTypeLayoutController.translateY(-listTypeItemSize);
				listTypeLayoutController.setVisibility(true);
				listTypeLayoutController.expand(0, itemPadding, 300, new AnimationDoneListener() {

					@Override
					protected void onAnimationDone(Animator animation, boolean canceled) {
						// Runs only from the type row's completion callback, so the filter row
						// appears after the type row. The canceled flag is not checked, so a
						// cancelled type animation still reveals the filters.
						listFilterLayoutController.translateY(firstFilterItemY);
						listFilterLayoutController.setVisibility(true);
						listFilterLayoutController.expand(firstFilterItemX, itemPadding, 300, null);
					}
				});
			}
		}, 100);
	}

	/**
	 * Delays 100 ms before dispatchResultAndDismiss, which waits another 100 ms, so the dialog
	 * closes about 200 ms after the trigger. The back key, the background tap and onClick all come
	 * through here.
	 */
	private void dismissModeView() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dispatchResultAndDismiss();
			}
		}, 100);
	}

	private void dispatchResultAndDismiss() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Without a tapped button, or when the host activity does not implement
                // ListModeModifiable, the dialog only closes.
                if (selectedViewId != null && getActivity() instanceof ListModeModifiable) {
                    ListModeModifiable listModeModifiable = (ListModeModifiable) getActivity();
                    // Types are set directly, even when already active. Filters toggle: with
                    // FILTER_UNREAD active, tapping unread sends FILTER_NONE, while tapping
                    // flagged sends FILTER_MARK.
                    switch (selectedViewId) {
                        case R.id.modeTimeButton:
                            listModeModifiable.changeListType(ListType.MODE_TIME);
                            break;
                        case R.id.modeConversationButton:
                            listModeModifiable.changeListType(ListType.MODE_CONVERSATION);
                            break;
                        case R.id.modeSenderButton:
                            listModeModifiable.changeListType(ListType.MODE_SENDER);
                            break;
                        case R.id.modeUnreadButton:
                            if(activeListFilter == ListFilter.FILTER_UNREAD) {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_NONE);
                            } else {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_UNREAD);
                            }
                            break;
                        case R.id.modeFlaggedButton:
                            if(activeListFilter == ListFilter.FILTER_MARK) {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_NONE);
                            } else {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_MARK);
                            }
                            break;
                        case R.id.modeAttachButton:
                            if(activeListFilter == ListFilter.FILTER_ATTACHMENT) {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_NONE);
                            } else {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_ATTACHMENT);
                            }
                            break;
                        case R.id.modeVipButton:
                            if(activeListFilter == ListFilter.FILTER_VIP) {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_NONE);
                            } else {
                                listModeModifiable.changeListFilter(ListFilter.FILTER_VIP);
                            }
                            break;
                        default:
                            // do nothing
                            break;
                    }
                }
                // Uses dismissAllowingStateLoss because this delayed runnable can run after the
                // activity has saved its state, where plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        }, 100);
    }

    /**
     * Collects the available type buttons in time, conversation, sender order; for a folder
     * offering only MODE_TIME, the controller holds just the time button.
     */
    private DynamicLayoutControllable getListTypeLayoutController() {
        AvailableModes availableModes = calculateAvailableModes(activeFolderSN, activeListType);
        List<View> typeViewList = new ArrayList<View>();
        if(availableModes.isAvailable(ListType.MODE_TIME)) {
            typeViewList.add(modeTimeButton);
        }
        if(availableModes.isAvailable(ListType.MODE_CONVERSATION)) {
            typeViewList.add(modeConversationButton);
        }
        if(availableModes.isAvailable(ListType.MODE_SENDER)) {
            typeViewList.add(modeSenderButton);
        }
        return DynamicLayoutController.of(Direction.TO_BOTTOM, containerView, typeViewList.toArray(new View[0]));
    }

    /**
     * Filter buttons are added in the order VIP, attachment, mark, unread, the reverse of the
     * order used for the hidden controller in onCreateView.
     */
    private DynamicLayoutControllable getListFilterLayoutController() {
        AvailableModes availableModes = calculateAvailableModes(activeFolderSN, activeListType);
        List<View> filterViewList = new ArrayList<View>();
        if(availableModes.isAvailable(ListFilter.FILTER_VIP)) {
            filterViewList.add(modeVipButton);
        }
        if(availableModes.isAvailable(ListFilter.FILTER_ATTACHMENT)) {
            filterViewList.add(modeAttachButton);
        }
        if(availableModes.isAvailable(ListFilter.FILTER_MARK)) {
            filterViewList.add(modeMarkButton);
        }
        if(availableModes.isAvailable(ListFilter.FILTER_UNREAD)) {
            filterViewList.add(modeUnreadButton);
        }
        return DynamicLayoutController.of(Direction.TO_LEFT, containerView, filterViewList.toArray(new View[0]));
    }


    /**
     * Starts with every type and filter and removes the ones a folder does not offer. MODE_TIME
     * and FILTER_MARK are never removed. Example: folderSN 3 (FOLDER_DRAFT) leaves only MODE_TIME and
     * only FILTER_MARK. folderSN 4 (FOLDER_TRASH) keeps time and sender with all four filters.
     */
    private AvailableModes calculateAvailableModes(int folderSN, ListType activeListType) {

        Set<ListType> availableTypes = new HashSet<ListType>();
        availableTypes.add(ListType.MODE_TIME);
        availableTypes.add(ListType.MODE_CONVERSATION);
        availableTypes.add(ListType.MODE_SENDER);

        switch (folderSN) {
            // This case group and the next both leave only MODE_TIME; they differ only in which
            // folders they list.
            case FolderUtils.FOLDER_MY_NAME_DOMAIN:
            case FolderUtils.FOLDER_VIP:
            case FolderUtils.FOLDER_ATTCHMENT:
            case FolderUtils.FOLDER_FLAGGED:
            case FolderUtils.FOLDER_UNREAD:
                availableTypes.remove(ListType.MODE_CONVERSATION);
                availableTypes.remove(ListType.MODE_SENDER);
                break;
            case FolderUtils.FOLDER_SENT_TO_ME:
            case FolderUtils.FOLDER_SENT:
            case FolderUtils.FOLDER_TRACKING:
            case FolderUtils.FOLDER_DRAFT:
            case FolderUtils.FOLDER_WRITE_TO_ME:
                availableTypes.remove(ListType.MODE_CONVERSATION);
                availableTypes.remove(ListType.MODE_SENDER);
                break;
            case FolderUtils.FOLDER_TRASH:
            case FolderUtils.FOLDER_SPAM:
                availableTypes.remove(ListType.MODE_CONVERSATION);
                break;
            default:
                // Any folderSN from FOLDER_WRITE_TO_ME_SUB_BASESN (10000000) up is also limited to
                // MODE_TIME. Numbers not listed below that, such as 0 or 7, keep all three types.
                if(FolderUtils.FOLDER_WRITE_TO_ME_SUB_BASESN <= folderSN) {
                    availableTypes.remove(ListType.MODE_CONVERSATION);
                    availableTypes.remove(ListType.MODE_SENDER);
                }
                break;
        }

        // Filters are chosen separately from types. FOLDER_UNREAD keeps all four filters although
        // it keeps only MODE_TIME, and FOLDER_TRACKING keeps only attachment and mark.
        Set<ListFilter> availableFilters = new HashSet<ListFilter>();
        availableFilters.add(ListFilter.FILTER_VIP);
        availableFilters.add(ListFilter.FILTER_ATTACHMENT);
        availableFilters.add(ListFilter.FILTER_MARK);
        availableFilters.add(ListFilter.FILTER_UNREAD);
        switch (folderSN) {
            case FolderUtils.FOLDER_SENT:
            case FolderUtils.FOLDER_WRITE_TO_ME:
                availableFilters.remove(ListFilter.FILTER_VIP);
                break;
            case FolderUtils.FOLDER_TRACKING:
                availableFilters.remove(ListFilter.FILTER_UNREAD);
                availableFilters.remove(ListFilter.FILTER_VIP);
                break;
            case FolderUtils.FOLDER_DRAFT:
                availableFilters.remove(ListFilter.FILTER_UNREAD);
                availableFilters.remove(ListFilter.FILTER_VIP);
                availableFilters.remove(ListFilter.FILTER_ATTACHMENT);
                break;
            default:
                // Same threshold as for types: sub-folder numbers from the base up lose only the
                // VIP filter.
                if(FolderUtils.FOLDER_WRITE_TO_ME_SUB_BASESN <= folderSN) {
                    availableFilters.remove(ListFilter.FILTER_VIP);
                }
                break;
        }

        return new AvailableModes(availableTypes, availableFilters);
    }

    /**
     * Answers availability queries for one folder. The two isAvailable overloads are chosen by
     * argument type, and the constructor keeps the given sets rather than copies, replacing the
     * field initializers.
     */
    private static class AvailableModes {

        private Set<ListType> availableTypes = new HashSet<ListType>();
        private Set<ListFilter> availableFilters = new HashSet<ListFilter>();

        public AvailableModes(Set<ListType> availableTypes, Set<ListFilter> availableFilters) {
            this.availableTypes = availableTypes;
            this.availableFilters = availableFilters;
        }

        public boolean isAvailable(ListType listType) {
            return availableTypes.contains(listType);
        }

        public boolean isAvailable(ListFilter listFilter) {
            return availableFilters.contains(listFilter);
        }
    }
}
