/*
 * Shows a list of mail addresses as bubble labels inside a custom flowing ViewGroup, and in write
 * mode adds an autocomplete field for typing new recipients. notifyDataChanged rebuilds every
 * child from addressList and layoutType, and onMeasure and onLayout then place the children line
 * by line according to their Integer tags. Typed text goes through onTextChanged(String), which
 * debounces a search through searchHandler, and setSearchedList feeds a result list into the
 * adapter. The IME done action, focus loss or a dropdown pick turns text into addresses. A long
 * press starts a drag carrying a DragEventModel, and DEL in an empty field first selects the last
 * bubble and then removes it.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerLayout.AddressControllerLayoutType;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerLayout.OnChildEventListener;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.SearchKeywordChecker;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.profile.model.ContactProfile;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.write.front.MailWriteEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The view listens to its own children: bubbles report clicks and long clicks to it, and the
 * autocomplete field reports keys, focus, item picks, editor actions and text changes to it.
 */
public class AddressControllerView extends ViewGroup implements
		AddressControllerAutoCompleteTextView.OnTextChangedListener,
		OnLongClickListener, OnKeyListener, OnFocusChangeListener,
		OnItemClickListener, OnEditorActionListener, TextWatcher,
		OnClickListener {

	public static final String CLIP_INTENT_KEY_ADDRESS = "AddressControllerKeyAddress";
	public static final String CLIP_INTENT_DATA_ADDRESS = "AddressControllerClipData";
	/**
	 * onMeasure and onLayout read these tags: NEXTLINE forces a new line, RIGHT pins the child to
	 * the right end of the current line, and LEFT_FILL stretches the child to the remaining width.
	 * LEFT is set on the VIP label, which is then placed like a normal bubble. Address bubbles
	 * carry their Address as the tag instead.
	 */
	public static final Integer TAG_NEXTLINE = 0;
	public static final Integer TAG_LEFT = 1;
	public static final Integer TAG_RIGHT = 2;
	public static final Integer TAG_LEFT_FILL = 3;

	/**
	 * 실시간 주소록 검색을 발동하기 위해 최소한으로 입력받아야 하는 글자수
	 */
	private static final int AUTO_CONTACT_THRESOULD = 1;
	
	/**
	 * Debounce delays in milliseconds, picked in onTextChanged(String): a keyword shorter than 2
	 * characters waits 600, and any longer one waits 250.
	 */
	private static final int SEARCH_DELAY_TIME_CHAR_2 = 600;
	private static final int SEARCH_DELAY_TIME_CHAR_3_OR_MORE = 250;
	private static final int SEARCH_MESSAGE = 1;
	/**
	 * Child views are rebuilt from this list, and the add and remove methods change it in place,
	 * so it must be a modifiable list by the time those are called.
	 */
	private List<Address> addressList = Collections.emptyList();
	private AddressControllerLayoutType layoutType = AddressControllerLayoutType.READ;
	private AddressControllerAutoAdapter adapter;
	private AddressControllerAutoCompleteTextView autoCompleteTextView;
	private Context context;
	/**
	 * In read mode, only this many address bubbles are created before the more button takes over;
	 * the default 0 leaves only the more button for a non-empty list.
	 */
	private int maxVisbleCount;
	/**
	 * One static validator is shared by checkValidAddress, hasInvalidAddress and every
	 * autocomplete field.
	 */
	private static EmailAddressValidator validator = new EmailAddressValidator();
	private OnChildEventListener childClickListener;
	private int mailSN;
	/**
	 * Set when a text change erased the single character at position 0, so that the DEL key-up
	 * from that same press does not also select or remove a bubble.
	 */
	private boolean mSkipDelKeyFlag;
	/**
	 * Set by a long press and cleared by cancelSelectedState; while it is set, losing focus keeps
	 * the dragged bubble selected.
	 */
	private boolean isDraging = false;
	private View.OnDragListener dragListener = null;
	private ImageButton contactAddButoon;
	private boolean isVip = false;
	/** 주소록 예외처리를 위한 상태 - action_done */
	private boolean isActionDone = false;
	/**
	 * Gap between children on a line, and between lines, in pixels, read once from dimens.
	 */
	private final int PADDING_HORIZONTAL;
	private final int PADDING_VERTICAL;

	public AddressControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddressControllerView(Context context) {
		this(context, null);
	}

	public static class DragEventModel {
		private AddressControllerView srcView;
		private Address srcAddress;

		public DragEventModel(AddressControllerView srcView,
				Address srcAddress) {
			this.srcView = srcView;
			this.srcAddress = srcAddress;
		}

		public AddressControllerView getSrcView() {
			return srcView;
		}

		public Address getSrcAddress() {
			return srcAddress;
		}
	}

	public AddressControllerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		PADDING_HORIZONTAL = getResources()
				.getDimensionPixelSize(
						R.dimen.address_controller_button_horizontal_padding);
		PADDING_VERTICAL = getResources().getDimensionPixelSize(
				R.dimen.address_controller_button_vertical_padding);
		// The container itself takes no focus, so focus lands on the autocomplete field or on the
		// bubbles.
		setFocusable(false);
		setFocusableInTouchMode(false);

	}

	/**
	 * Keeps the given list reference rather than a copy, then rebuilds all children.
	 */
	public void setAddressList(int mailSN, List<Address> addressList) {
		this.addressList = addressList;
		this.mailSN = mailSN;
		notifyDataChanged();
	}

	/**
	 * Appends every entry without the duplicate check that addAddress performs.
	 */
	public void addAddresList(List<Address> addAddressList) {
		for (Address address : addAddressList) {
			this.addressList.add(address);
		}
		notifyDataChanged();

	}

	public void setLayoutType(AddressControllerLayoutType layoutType) {
		this.layoutType = layoutType;
		notifyDataChanged();
	}

	/**
	 * Removes all children and recreates them. In write mode this means a new autocomplete field
	 * each time, so text typed into the old field is not carried over.
	 */
	public void notifyDataChanged() {

		removeAllViews();
		int bubbleHeight = getResources().getDimensionPixelSize(
				R.dimen.mail_address_bubble_height);
		MarginLayoutParams layoutParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT,
				bubbleHeight);
		// onMeasure and onLayout don't read margins; spacing on screen comes from
		// PADDING_HORIZONTAL.
		layoutParams.setMargins(0, 0, 10, 0);

		boolean isMore = false;
		int loopCount = 0;

		if (addressList != null && addressList.size() > 0) {
			for (Address address : addressList) {
				if (layoutType.isRead()) {
					// Example: with maxVisbleCount 2 and 5 addresses, loopCount 0 and 1 pass, and
					// on the third address 2 >= 2 sets isMore and stops the loop.
					if (loopCount++ >= maxVisbleCount) {
						isMore = true;
						break;
					}
				}
				TextView label = new TextView(context);
				String addAddress = "";
				// A valid NEW_CONTACT shows its raw address. Other valid entries show the stripped
				// name, falling back to the address when the name is empty. Invalid entries show
				// the address with invalid colours and a leading icon.
				if (checkValidAddress(address)) {
					if (address.getAddressType() == Address.NEW_CONTACT) {
						addAddress = address.getAddress() != null ? address
								.getAddress() : "";
					} else {
						String name = TextUtils.stripEscapeCharactor(address
								.getName());
						if (StringUtils.isNotEmpty(name)) {
							addAddress = name;
						} else {
							addAddress = address.getAddress() != null ? address
									.getAddress() : "";
						}
					}
					addAddress = TextUtils.stripHtmlSpecialChrs(addAddress);
					label.setText(addAddress);
					// Only ContactProfile entries flagged executive get the distinct colour and
					// background.
					if (address instanceof ContactProfile) {
						if (((ContactProfile) address).isExecutive()) {
							label.setTextColor(getResources().getColorStateList(
									R.color.address_excutive_selector));
							label.setBackgroundResource(R.drawable.autocomplete_exclutive_bubble_background_selector);
						} else {
							label.setTextColor(getResources()
									.getColorStateList(
											R.color.address_normal_selector));
							label.setBackgroundResource(R.drawable.autocomplete_bubble_background_selector);
						}
					} else {
						label.setTextColor(getResources().getColorStateList(
								R.color.address_normal_selector));
						label.setBackgroundResource(R.drawable.autocomplete_bubble_background_selector);
					}
				} else {
					addAddress = address.getAddress() != null ? address
							.getAddress() : "";
					label.setText(addAddress);
					label.setTextColor(getResources().getColorStateList(
							R.color.address_invalide_selector));
					label.setBackgroundResource(R.drawable.autocomplete_invalid_bubble_background_selector);
					label.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.autocomplete_invalid_icon_selector),
							null, null, null);
					label.setCompoundDrawablePadding(getResources()
							.getDimensionPixelSize(
									R.dimen.address_controller_text_drawable_padding));
				}
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.address_controller_text_size));
				label.setGravity(Gravity.CENTER_VERTICAL);
				label.setOnLongClickListener(AddressControllerView.this);
				// removeSelectedView, onLongClick and onClick recover the Address from this tag.
				label.setTag(address);
				int horizintalPadding = getResources()
						.getDimensionPixelSize(
								R.dimen.address_controller_text_padding);
				label.setPadding(horizintalPadding, 0, horizintalPadding, 0);
				label.setSingleLine(true);
				label.setEllipsize(TruncateAt.END);
				label.setOnClickListener(AddressControllerView.this);

				addView(label, layoutParams);
				// The VIP label is added only in read mode on the view whose id is the FROM view
				// id, when the address or the whole view is marked VIP.
				if (layoutType.isRead()
						&& getId() == AddressControllerType.FROM.getViewId()) {
					if (address.isVip() || isVip) {
						TextView vipText = new TextView(context);
						vipText.setText(R.string.vip);
						vipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimension(
										R.dimen.address_controller_vip_size));
						vipText.setGravity(Gravity.CENTER_VERTICAL);
						vipText.setTextColor(getResources().getColor(
								R.color.list_vip_type));
						vipText.setFocusable(false);
						vipText.setClickable(false);
						vipText.setTag(TAG_LEFT);
						addView(vipText, layoutParams);
					}
				}
			}
		}
		// Copies the params so the shared bubble params stay intact, then gives buttons and the
		// field the button height.
		layoutParams = new MarginLayoutParams(layoutParams);
		layoutParams.height = getResources().getDimensionPixelSize(
				R.dimen.address_controller_button_hegiht);
		// In non-read mode on the TO view, the to-me toggle is inserted at index 0 and tagged
		// RIGHT, so it is pinned to the right end of the first line.
		if (layoutType.isNotRead()
				&& getId() == AddressControllerType.TO.getViewId()) {
			ToggleButton toMeButton = (ToggleButton) LayoutInflater.from(
					context).inflate(R.layout.write_to_me_button, null);
			toMeButton.setTag(TAG_RIGHT);
			toMeButton.setOnClickListener(new ToMeClickListener());
			toMeButton.setChecked(layoutType.isSentToMe());
			int padding = getResources().getDimensionPixelSize(
					R.dimen.address_controller_tome_padding);
			toMeButton.setPadding(padding, 0, padding, 0);
			addView(toMeButton, 0, layoutParams);

		}
		// The field is added after all bubbles and tagged LEFT_FILL, so it takes whatever width is
		// left on the last line.
		if (layoutType.isWrite()) {
			autoCompleteTextView = new AddressControllerAutoCompleteTextView(
					context);
			initAutoCompleteTextView(autoCompleteTextView);
			autoCompleteTextView.setTag(TAG_LEFT_FILL);
			autoCompleteTextView.setOnChildEventListener(childClickListener);
			addView(autoCompleteTextView, layoutParams);
		}
		// Tagged NEXTLINE, so the more button always starts its own line.
		if (isMore) {
			View more = View.inflate(context,
					R.layout.mail_read_address_more_button, null);
			more.setOnClickListener(new MoreClickListener());
			more.setTag(TAG_NEXTLINE);
			addView(more, layoutParams);
		}
	}

	/**
	 * Creates the adapter only once, so it survives rebuilds. Sets the dropdown as wide as the
	 * screen, registers this view for every listener role, and reapplies any stored drag listener.
	 */
	public void initAutoCompleteTextView(AddressControllerAutoCompleteTextView autoCompleteView) {
		WindowManager wm = (WindowManager) getContext().getSystemService("window");
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();

		if (adapter == null) {
			adapter = new AddressControllerAutoAdapter(getContext(), ContextProvider.getApplication().getConfiguration().getAppType());
		}

		autoCompleteView.setInputType(InputType.TYPE_CLASS_TEXT);
		autoCompleteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		Utils.setPrivateImeOptionsCurrentLanguage(autoCompleteView);
		autoCompleteView.setAdapter(adapter);
		autoCompleteView.setValidator(validator);
		autoCompleteView.setDropDownBackgroundResource(R.drawable.dropdown_background);
		// The widget threshold is 1; the actual minimum for starting a search is enforced in
		// onTextChanged(String).
		autoCompleteView.setThreshold(1);
		autoCompleteView.setDropDownWidth(screenWidth);
		autoCompleteView.setOnKeyListener(AddressControllerView.this);
		autoCompleteView.setOnFocusChangeListener(AddressControllerView.this);
		autoCompleteView.setTextColor(getResources().getColor(R.color.writeAddressText));
		autoCompleteView.setOnItemClickListener(AddressControllerView.this);
		autoCompleteView.addTextChangedListener(AddressControllerView.this);
		autoCompleteView.setOnEditorActionListener(AddressControllerView.this);
		autoCompleteView.setOnTextChangedListener(this);
		autoCompleteView.setSingleLine(true);
		autoCompleteView.setMinWidth(10);
		autoCompleteView.setPadding(0, 0, 0, 0);
		autoCompleteView.setBackgroundDrawable(null);
		if (dragListener != null) {
			autoCompleteView.setOnDragListener(dragListener);
		}
	}
	
	/**
	 * Stores the listener so that autocomplete fields created later by notifyDataChanged get it
	 * too.
	 */
	@Override
	public void setOnDragListener(OnDragListener l) {
    	this.dragListener = l;
    	super.setOnDragListener(l);
    	if (autoCompleteTextView != null) {
    		autoCompleteTextView.setOnDragListener(dragListener);
    	}
    }

	/**
	 * Skips entries the list already contains by equals, rebuilds, and clears the adapter's search
	 * string. The adapter exists only after a write layout has been built.
	 */
	public void addAddress(List<Address> addressList) {
		for (Address address : addressList) {
			if (!this.addressList.contains(address))
				this.addressList.add(address);
		}
		notifyDataChanged();
		adapter.setSearchString("");
	}

	/**
	 * Rebuilds only when the address is new, but always clears the search string.
	 */
	public void addAddress(Address address) {
		if (!addressList.contains(address)) {
			addressList.add(address);
			notifyDataChanged();
			
		}
		adapter.setSearchString("");
	}

	/**
	 * Rebuilds even when the address was not present.
	 */
	public void removeAddress(Address address) {
		if (addressList.contains(address)) {
			addressList.remove(address);
		}
		notifyDataChanged();
	}

	public List<Address> getAddressList() {
		// Returns a copy, so callers cannot change the internal list through it.
		return new ArrayList<Address>(addressList);
	}

	public static boolean checkValidAddress(Address address) {
		// A null address or a null address string counts as invalid; otherwise the shared
		// validator decides.
		return address == null || address.getAddress() == null? false : validator.isValid(address.getAddress());
	}

	public boolean hasInvalidAddress() {
		for (Address address : addressList) {
			// Passes the address string straight to the validator, including a null one.
			if(!validator.isValid(address.getAddress()))
				return true;
		}
		return false;
	}

	public int getAddressCount() {
		return Utils.isEmpty(addressList) ? 0 : addressList.size();
	}

	/**
	 * Measures children in flow order. RIGHT children add their width plus padding to the space
	 * reserved on the current line. A child wraps when it does not fit in the remaining width or
	 * carries NEXTLINE. Example: width 300, no padding, gap 8, three bubbles of 120: curLeft goes
	 * 0, 128, 256, and 256 + 120 >= 300 wraps the third.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int curLeft = getPaddingLeft();
		int curTop = getPaddingTop();
		int jumpHeight = 0;
		int myWidth = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		int myHeight = 0;
		int rightChildWidth = 0;

		int nChildCount = getChildCount();

		for (int i = 0; i < nChildCount; i++) {
			boolean nextLine = false;
			View child = getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE) {
				continue;
			}

			// This first measure uses the parent spec to get each child's natural size, which
			// drives the wrapping decision.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					child.getLayoutParams().height);
			child.measure(
					getChildMeasureSpec(widthMeasureSpec, 0, child
							.getLayoutParams().width), childHeightSpec);

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			jumpHeight = Math.max(childHeight, jumpHeight);
			Object tag = child.getTag();

			if (equalsTag(tag, TAG_RIGHT)) {
				rightChildWidth += childWidth;
				rightChildWidth += PADDING_HORIZONTAL;
				continue;
			}

			if (equalsTag(tag, TAG_NEXTLINE)) {
				nextLine = true;
			} else if (curLeft + childWidth >= myWidth - getPaddingRight() - rightChildWidth
					|| childWidth < 0) {
				// A child already at the start of a line never wraps, which avoids an empty line
				// for an over-wide child; the AT_MOST remeasure below then limits its width.
				if (curLeft != getPaddingLeft()) {
					nextLine = true;
				}
			}

			if (nextLine) {
				curLeft = getPaddingLeft();
				curTop += PADDING_VERTICAL + jumpHeight;
				rightChildWidth = 0;
			}

			// every child except the fill one is limited to the width left on the line
			if (!equalsTag(tag, TAG_LEFT_FILL)) {
				int widthSpec = MeasureSpec.makeMeasureSpec(myWidth
						- rightChildWidth - getPaddingRight(),
						MeasureSpec.AT_MOST);
				child.measure(getChildMeasureSpec(widthSpec, 0, child
						.getLayoutParams().width), childHeightSpec);
			}

			// Advances by the width from the first measure, not from the remeasure.
			curLeft += childWidth;
			curLeft += PADDING_HORIZONTAL;

		}

		// Height is the top of the last line, plus the tallest child seen, plus the bottom
		// padding.
		myHeight = curTop + jumpHeight + getPaddingBottom();
		setMeasuredDimension(myWidth, myHeight);

	}
	
	public boolean equalsTag(Object object, int value) {
		// Compares by value after unboxing; non-Integer tags such as an Address always give false.
		return object instanceof Integer ? (Integer) object == value : false ;
		
	}

	/**
	 * Repeats onMeasure's flow and places each child. RIGHT children stack leftwards from the
	 * right edge: the first sits at maxWidth - width - paddingRight, and the next one further left
	 * by its width plus PADDING_HORIZONTAL. The fill child reaches the reserved right area; other
	 * children are cut off at it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int curLeft = getPaddingLeft();
		int curTop = getPaddingTop();
		int jumpHeight = 0;
		int maxWidth = right - left;
		int rightChildWidth = 0;
		int nChildCount = getChildCount();

		for (int i = 0; i < nChildCount; i++) {
			boolean nextLine = false;
			View child = getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE) {
				continue;
			}

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			jumpHeight = Math.max(childHeight, jumpHeight);
			Object tag = child.getTag();
			if (equalsTag(tag, TAG_RIGHT)) {
				rightChildWidth += childWidth;
				int l = maxWidth - rightChildWidth - getPaddingRight();
				int t = curTop;
				int r = l + childWidth;
				int b = curTop + childHeight;
				child.layout(l, t, r, b);
				rightChildWidth += PADDING_HORIZONTAL;
				continue;
			}
			if (equalsTag(tag, TAG_NEXTLINE)) {
				nextLine = true;
			} else if (curLeft + childWidth + getPaddingRight() >= maxWidth
					- rightChildWidth
					|| childWidth < 0) {
				if (curLeft != getPaddingLeft()) {
					nextLine = true;
				}
			}

			if (nextLine) {
				curLeft = getPaddingLeft();
				curTop += PADDING_VERTICAL + jumpHeight;
				// Here the line height is reset for each new line, so each row uses only its own
				// tallest child.
				jumpHeight = 0;
				rightChildWidth = 0;
			}
			if (equalsTag(tag, TAG_LEFT_FILL)) {
				int l = curLeft;
				int t = curTop;
				int r = maxWidth - rightChildWidth - getPaddingRight();
				int b = curTop + childHeight;
				child.layout(l, t, r, b);
			} else {
				int l = curLeft;
				int t = curTop;
				int r = Math.min(curLeft + childWidth, maxWidth
						- rightChildWidth - getPaddingRight());
				int b = curTop + childHeight;
				child.layout(l, t, r, b);
			}
			curLeft += PADDING_HORIZONTAL + childWidth;
		}

	}

	/**
	 * Returns the first ImageView child, or null when there is none.
	 */
	public ImageView getExpandView() {

		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ImageView) {
				return (ImageView) getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Removes the last TextView-type child view only; addressList itself is left unchanged.
	 */
	public void removeLastView() {
		for (int i = getChildCount(); i >= 0; i--) {
			View childView = getChildAt(i);
			if (childView instanceof TextView) {
				removeView(childView);
				break;
			}
		}
	}

	/**
	 * Only in non-read modes and only for a bubble carrying an Address. The drag carries an empty
	 * plain-text clip plus a DragEventModel naming this view and the address. The bubble stays
	 * dimmed at 0.4 until cancelSelectedState restores it. Returns false.
	 */
	@Override
	public boolean onLongClick(View view) {
		if (layoutType.isNotRead() && view instanceof TextView) {
			view.setSelected(true);
			Address address = (Address) view.getTag();
			if (address != null) {
				ClipData data = ClipData.newPlainText("", "");
				view.startDrag(data, new DragShadowBuilder(view), // 끄는 그림자
						new DragEventModel(this, address), 0); // 끄는
																				// 이벤트
				view.setAlpha(0.4f);
				isDraging = true;
			}
		}
		return false;
	}

	/**
	 * Stored so that fields created by later rebuilds also get the listener.
	 */
	public void setChildEventListener(
			OnChildEventListener customClickListener) {
		this.childClickListener = customClickListener;
		if (autoCompleteTextView != null) {
			autoCompleteTextView
					.setOnChildEventListener(customClickListener);
		}

	}

	public void setVIP(boolean vipCheck) {
		isVip = vipCheck;

	}

	/**
	 * Falls back to the container's own focus when no autocomplete field exists, which is the case
	 * outside write mode.
	 */
	public boolean isEditFocused() {
		if (autoCompleteTextView != null) {
			return autoCompleteTextView.isFocused();
		} else {
			return isFocused();
		}
	}

	public void setMaxVisbleCount(int maxVisbleCount) {
		this.maxVisbleCount = maxVisbleCount;
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		return super.onDragEvent(event);
	}

	/**
	 * On done, a single remaining suggestion is added as is; otherwise the typed text is parsed
	 * into addresses. isActionDone stops the following focus loss from committing the same text
	 * again. Returns false so the default IME handling still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			isActionDone = true;
			int count = adapter.getCount();
			if (count == 1) {
				Address address = (Address) adapter.getItem(0);
				addAddress(address);
			} else {
				List<Address> addressList = MailUtils
						.parseUnencoded(v.getText().toString());
				addAddress(addressList);
			}
			v.setText("");
			autoCompleteTextView.requestFocus();
		}
		return false;
	}

	/**
	 * Logs a stats click, adds the picked suggestion, and returns focus to the field for the next
	 * entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonServiceProvider.getStatsService().sendNclicks(
				"wtm.acontact");

		Address address = (Address) adapter.getItem(position);
		addAddress(address);
		autoCompleteTextView.requestFocus();

	}

	/**
	 * Gaining focus shows the contact add button, if one is set. Losing focus hides it and commits
	 * pending text the same way the done action does, unless done already handled it. It then
	 * resets the done flag and clears selection unless a drag is in progress.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {
			if (contactAddButoon != null) {
				contactAddButoon.setVisibility(View.VISIBLE);
			}
		} else {
			if (contactAddButoon != null) {
				contactAddButoon.setVisibility(View.GONE);
			}
			if (!isActionDone) {
				TextView text = (TextView) v;
				if (StringUtils.isNotEmpty(text.getText())) {
					int count = adapter.getCount();
					if (count == 1) {
						Address address = (Address) adapter.getItem(0);
						addAddress(address);
					} else {
						List<Address> addressList = MailUtils
								.parseUnencoded(text.getText().toString());
						addAddress(addressList);
					}
					text.setText("");
				}

			}
			isActionDone = false;
			if (!isDraging) {
				cancelSelectedState();
			}

		}

	}

	/**
	 * On DEL key-up in an empty field, the first press selects the last bubble and the next press
	 * removes the selected one. If the DEL only erased the last typed character, the skip flag
	 * absorbs it.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_UP && v instanceof TextView) {
			TextView textView = (TextView) v;
			if (textView.getText().length() == 0) {
				if (mSkipDelKeyFlag) {
					mSkipDelKeyFlag = false;
				} else {
					boolean result = removeSelectedView();
					if (!result) {
						View last = getLastTextView();
						if (last != null) {
							last.setSelected(true);
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Skips EditText children, so the autocomplete field itself is never returned.
	 */
	private View getLastTextView() {
		for (int i = getChildCount(); i >= 0; i--) {
			View childView = getChildAt(i);
			if (childView instanceof TextView && !(childView instanceof EditText)) {
				return childView;
			}
		}
		return null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * At position 0, typing one character into an empty field clears any bubble selection, and
	 * deleting one character arms the skip flag for the DEL key-up that follows.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mSkipDelKeyFlag = false;
		if (start == 0) {
			if (before == 0 && count == 1) {
				cancelSelectedState();
			} else if (before == 1 && count == 0) {
				mSkipDelKeyFlag = true;
			}

		}
	}

	/**
	 * Removes only the first selected bubble that carries an Address, rebuilds, and focuses the
	 * new field. Returns false when nothing was selected.
	 */
	private boolean removeSelectedView() {
		boolean delete = false;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof TextView && !(view instanceof EditText)) {
				TextView txtView = (TextView) view;
				if (txtView.isSelected() && txtView.getTag() instanceof Address) {
					Address address = (Address) txtView.getTag();
					addressList.remove(address);
					delete = true;
					break;
				}
			}
		}
		if (delete) {
			notifyDataChanged();
			autoCompleteTextView.requestFocus();
		}
		return delete;

	}

	/**
	 * Clears the drag flag, unselects every TextView child, and restores full opacity after a drag
	 * dim.
	 */
	public void cancelSelectedState() {
		isDraging = false;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof TextView) {
				TextView txtView = (TextView) view;
				if (txtView.isSelected()) {
					txtView.setSelected(false);
				}
				txtView.setAlpha(1f);
			}
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(String keyword) {
		// The minimum keyword length is 1 for the Naver app type and 2 otherwise. Example: for
		// Naver, "a" is queued with 600 ms and "ab" with 250 ms; elsewhere, lengths of 2 or more
		// always get 250 ms.
		int searchLength = AUTO_CONTACT_THRESOULD;

		if (ContextProvider.getConfiguration().getAppType().isNaver()) {
			// 네이버일경우 자음하나부터 검색하도록 한다.
			searchLength += 0;
		} else {
			// 일반 application의 경우 모음 결합 이상으로 검색하도록 한다.
			searchLength += 1;
		}

		if (StringUtils.length(keyword) >= searchLength) {
			if (SearchKeywordChecker.isNameSearchable(keyword)) {

				long waitTime = StringUtils.length(keyword) < 2 ? SEARCH_DELAY_TIME_CHAR_2
						: SEARCH_DELAY_TIME_CHAR_3_OR_MORE;
				Message msg = new Message();
				msg.what = SEARCH_MESSAGE;
				msg.obj = keyword;
				// Dropping the pending message means only the last keyword typed within the delay
				// triggers a search.
				searchHandler.removeMessages(SEARCH_MESSAGE);
				searchHandler.sendMessageDelayed(msg, waitTime);
			}
		}

	}

	/**
	 * When the delay expires, sets the adapter's search string and posts an autocomplete event
	 * carrying this view's tag and the keyword.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEARCH_MESSAGE) {
				String keyword = String.valueOf(msg.obj);
				adapter.setSearchString(keyword);
				UIEventDispatcher.getInstance().post(
						new MailWriteEvent.MailAutoCompleteAddressEvent(getTag(), keyword));
			}
		}
	};

	/**
	 * The dropdown height is the per-item height times min(result count, 3); for example, 5
	 * results show 3 rows, and 0 results give height 0.
	 */
	public void setSearchedList(String keyword,
			List<Address> convertModelToAddresses) {
		adapter.setSearchString(keyword);
		adapter.setAddressList(convertModelToAddresses);
		int dropdownHeightPerItem = getContext().getResources()
				.getDimensionPixelSize(R.dimen.mail_autocomplete_dropdown_height);
		if (convertModelToAddresses.size() < 3) {
			dropdownHeightPerItem *= convertModelToAddresses.size();
		} else {
			dropdownHeightPerItem *= 3;
		}

		autoCompleteTextView.setDropDownHeight(dropdownHeightPerItem);
		autoCompleteTextView.requestFocus();

	}

	/**
	 * In write mode, an unselected bubble becomes the only selected one and focus moves to the
	 * field, so a following DEL removes it. Otherwise, a bubble's Address is forwarded to
	 * childClickListener, which must be set for that path.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			if (!v.isSelected() && layoutType.isWrite()) {
				cancelSelectedState();
				v.setSelected(true);
				autoCompleteTextView.requestFocus();
			} else {
				if (v.getTag() instanceof Address) {
					childClickListener.onAddressItemClick((Address) v.getTag());
				}
			}
		}
	}

	/**
	 * Returns the adapter's current search keyword, or an empty string before any adapter exists.
	 */
	public String getNotcompleteAddress() {
		return adapter != null ? adapter.getSearchKeyword() : StringUtils.EMPTY;
	}

	/**
	 * Hands the view id and the full address list to the listener, so it can show every entry,
	 * including those beyond maxVisbleCount.
	 */
	public class MoreClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (childClickListener != null) {
				childClickListener.onMoreClick(
						AddressControllerView.this.getId(), addressList);
			}

		}
	}

	/**
	 * Resets the toggle to the state from layoutType before notifying, so the shown state follows
	 * layoutType rather than the tap; nothing happens without a listener.
	 */
	public class ToMeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (childClickListener != null) {
				((CompoundButton) v).setChecked(layoutType.isSentToMe());
				childClickListener.onToMeClick();
			}
		}

	}

	/**
	 * Does nothing outside write mode, where no field exists; otherwise it focuses the field and
	 * asks the IME to show implicitly.
	 */
	public void setKeyboardFocus() {
		if (autoCompleteTextView != null) {
			autoCompleteTextView.requestFocus();
			InputMethodManager inputMethodManger = (InputMethodManager) ContextProvider.getContext()
					.getSystemService(Service.INPUT_METHOD_SERVICE);
			inputMethodManger.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
		}

	}

}
