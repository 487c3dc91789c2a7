/*
 * Shows mail list rows that, when a mail has attachments, replace the preview text with a count
 * and up to two attachment thumbnails. bindView reads attachCount, mailSN, mimeSN and the JSON
 * text in attachSimpleList from the cursor. Document-thumbnail types get a URL on the account's
 * doc thumbnail server, image types get a URL from the attachment API template, and other files
 * show only a file icon. Images load through the shared thumbnail Picasso into Target objects kept
 * on each row's holder. Each thumbnail ImageView is tagged with mailSN followed by its slot index;
 * bindView uses the tag to skip reloading an unchanged slot, and the click handlers use it to
 * recover mailSN.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.attach.FileIconUtils;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailLruCache;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.front.ThumbnailDrawableAdapter;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.log.PWELog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 첨부파일 아이템이 보이는 메일리스트 아답터
 *
 */
@SuppressWarnings({ "ConstantConditions" })
@SuppressLint("NewApi")
public class MailListSingleAttachItemAdapter extends MailListSingleItemAdapter
        implements MailCheckable<Integer>,
                   ThumbnailDrawableAdapter,
                   View.OnClickListener,
                   View.OnLongClickListener
{
    // Tracks thumbnail long clicks: onLongClick sets LONG_CLICK_PROCESSING, and onClick and
    // clearAllCheckedStatus put it back to NORMAL. Callers read it through getLogLongClickState.
    public enum LongClickState
    {
        // Normal state
        NORMAL,

        /**
         * Set when onLongClick has parsed a mail number from the tag, before the listener is
         * notified.
         */
        LONG_CLICK_PROCESSING,

        LONG_CLICKED
    }

    // May be null; both click handlers check it before calling it.
    private OnAttachItemClickListener listener;
    private Context context;

    // The initial 200 is replaced twice in the constructor, by 0 and then by setRequestWidth. The
    // final value goes into both thumbnail URLs and drives the scale choice in onBitmapLoaded.
    private int requestWidth = 200;
    // Half of the mail_attach_image_height dimension, sent as the requested thumbnail height in
    // both URL kinds.
    private int requestHeight;
    // The holder has exactly two slots, and the getThumbnail helpers map index 0 to the first and
    // any other index to the second.
    private final int THUMBNAIL_COUNT = 2; // 보여지는 썸네일 개수
    // These paddings are applied to secondthirdRow: the normal bottom padding when no thumbnails
    // show, and the attach bottom padding when they do.
    private int rightPadding;
    private int bottomNormalPadding;
    private int bottomAttachPadding;

    // True while the list is touched or flung, false once it is idle.
    private boolean blockThumbnailRequest = false;

    private LongClickState logLongClickState;

    public static final String PICASSO_TAG = "ATTACH_LIST_IMAGE";

    // The view holder's dimensions are read from resources before setRequestWidth runs, and that
    // call asks the context for the window service.
    public MailListSingleAttachItemAdapter(Context context, int layout, Cursor c, ThumbnailLruCache<ThumbnailCacheKey> cache)
    {
        super(context, layout, c);
        this.context = context;
        requestWidth = 0;
        // For example, a 120px dimension gives a requested height of 60.
        requestHeight = context.getResources().getDimensionPixelSize(R.dimen.mail_attach_image_height) / 2;

         logLongClickState = LongClickState.NORMAL;

         rightPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_group_padding_right);
         bottomNormalPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_group_single_padding_bottom);
         bottomAttachPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_attach_padding_bottom);

        setRequestWidth(context);
    }

     /**
     * 화면관련한 정보를 얻고 썸네일의 넓이를 잡음.
     *
     * @param context the context
     */
    @SuppressLint("InlinedApi")
    private void setRequestWidth(Context context)
    {
        // The -1 values are replaced on every branch below.
        int realWidth = -1;
        int realHeight = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display =  windowManager.getDefaultDisplay();

        // From API 17, getRealMetrics gives the full display size, including areas taken by system
        // decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 to 16, the hidden raw size getters are called by reflection. Any failure
            // falls back to getWidth and getHeight, which may not count system bars.
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        }
        else {
            // Below API 14, only the plain display size is available.
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }
        // For the width below: 1080x1920 in portrait gives 1080 / 4 = 270, and the same screen in
        // landscape also gives 270, because the shorter side is used either way.
        PWELog.debug("SJS", "############# realWidth = {}, realHeight = {}", realWidth, realHeight);

        // 화면의 짧은 변 기준으로 1/4 크기
        requestWidth = realWidth <  realHeight ? (realWidth / 4) : (realHeight / 4);
    }

    /**
     * 메일리스트가 정지된 상태에서 적용됨.
     *
     */
    @Override
    public void listStateIdle()
    {
        // notifyDataSetChanged rebinds the visible rows, so bindView runs again for their
        // thumbnails once scrolling stops.
        blockThumbnailRequest = false;
        notifyDataSetChanged();
    }

    /**
     * 메일리스트가 touch및 fling 상태에서 적용됨.
     */
    @Override
    public void listStateActive()
    {
        // Only flips the flag; no rebind happens here.
        blockThumbnailRequest = true;
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
    }

    // Each row view gets its holder once, stored as the view tag. bindView casts view.getTag() to
    // MailAttachmentItemViewHolder, so every row view must come from here. parentWidth is only
    // logged.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View newView = super.newView(context, cursor, parent);
        MailAttachmentItemViewHolder holder = new MailAttachmentItemViewHolder(newView);
        newView.setTag(holder);

        int parentWidth = parent.getWidth();
        PWELog.debug("SJS", "parentWidth = {}", parentWidth);

        return newView;
    }

    /**
     * 첨부파일이미지 나오는 부분
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The base adapter binds the common row fields first; only the attachment area is handled
        // below.
        super.bindView(view, context, cursor);
        int attachCount = cursor.getInt(cursor.getColumnIndex("attachCount"));
        int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
        String mimeSN = cursor.getString(cursor.getColumnIndex("mimeSN"));
        String attachSimpeInfos = cursor.getString(cursor.getColumnIndex("attachSimpleList"));
        MailAttachmentItemViewHolder itemViewHolder = (MailAttachmentItemViewHolder) view.getTag();
        // Zero or a negative count shows the preview text, hides the thumbnail block and uses the
        // normal bottom padding.
        if (attachCount <= 0) {
            itemViewHolder.mailPreviewText.setVisibility(TextView.VISIBLE);
            itemViewHolder.attachImageLayout.setVisibility(View.GONE);
            itemViewHolder.secondthirdRow.setPadding(0, 0, rightPadding, bottomNormalPadding);
        } else{
            JSONArray attachInfoList = null;
            // An empty string or malformed JSON leaves attachInfoList null, which is then treated
            // the same as having no attachments.
            if (!StringUtils.isEmpty(attachSimpeInfos)) {
                try {
                    attachInfoList  = new JSONArray(attachSimpeInfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // An empty JSON array also falls back to the preview text.
            if (attachInfoList == null || attachInfoList.length() == 0) {
                itemViewHolder.mailPreviewText.setVisibility(TextView.VISIBLE);
                itemViewHolder.attachImageLayout.setVisibility(FrameLayout.GONE);
                itemViewHolder.secondthirdRow.setPadding(0, 0, rightPadding, bottomNormalPadding);
            } else {
                itemViewHolder.mailPreviewText.setVisibility(TextView.GONE);
                itemViewHolder.attachImageLayout.setVisibility(FrameLayout.VISIBLE);
                itemViewHolder.secondthirdRow.setPadding(0, 0, rightPadding, bottomAttachPadding);
                // The count is the full array length, not capped at two. For example, five entries
                // show "5" with two thumbnails.
                itemViewHolder.mailThumbnailCount.setText(String.valueOf(attachInfoList.length()));
                // Slots past the end of the array are hidden; the others are filled from the
                // matching JSON entry.
                for (int i = 0; i < THUMBNAIL_COUNT; i++) {
                    if (i < attachInfoList.length()) {
                        try {
                            JSONObject obj = (JSONObject) attachInfoList.get(i);
                            if (obj != null) {
                                // A missing filename key throws JSONException. The catch below
                                // skips the rest of this slot and the loop moves on to the next
                                // one.
                                String filename = obj.getString("filename");

                                // Makes the slot visible, sets the document type label and binds
                                // the click listeners before the thumbnail source is chosen.
                                initThumnailImageLayout(itemViewHolder, mailSN, i, filename);

                                String thumbnailUrl = null;
                                // Document types are tested before image extensions, so a name
                                // matching both gets the document thumbnail.
                                if (AttachmentUtils.isDocumentThumbnailSupportedType(filename)) {
                                    thumbnailUrl = getDocThumbnailApiUrl(mailSN, obj);
                                } else if (AttachmentUtils.isImageExtensionType(filename)) {
                                    // The image URL comes from the thumbnail_url template. It is
                                    // filled with the attachment API base, mailSN, mimeSN, the
                                    // requested size, contentOffset, contentSize, contentType,
                                    // contentSN and a constant 1.
                                    Configuration configuration = ContextProvider.getConfiguration();
                                    thumbnailUrl = context.getString(R.string.thumbnail_url, configuration.getAttachmentApiBaseUrl(),
                                            mailSN, mimeSN, requestWidth,
                                            requestHeight, obj.getInt("contentOffset"), obj.getInt("contentSize"),
                                            obj.getString("contentType"),
                                            obj.getInt("contentSN"),
                                            1);
                                } else {
                                    // 썸네일을 지원하지 않는 파일은 파일 아이콘만 표시함.
                                    MailAttachmentItemViewTarget pendingTarget = (i == 0) ? itemViewHolder.firstAttacheTarget : itemViewHolder.secondAttacheTarget;
                                    // Cancels any load still pending into this slot from an
                                    // earlier binding of the recycled row, so a late bitmap cannot
                                    // replace the file icon.
                                    if (pendingTarget != null) {
                                        ThumbnailServiceProvider.getThumbnailPicasso().cancelRequest(pendingTarget);
                                    }
                                    placeHold(getThumbnailImageView(itemViewHolder, i), filename);
                                    ImageView thumbnailImageView0 = getThumbnailImageView(itemViewHolder, i);
                                    // Records mail and slot on the view so onClick and onLongClick
                                    // can parse mailSN from it.
                                    thumbnailImageView0.setTag(new StringBuilder().append(mailSN).append("").append(i).toString());
                                    // No image request is made for this slot.
                                    continue;
                                }

                                if (thumbnailUrl != null) {

                                    ImageView thumbnailImageView = getThumbnailImageView(itemViewHolder, i);

                                    // A tag equal to mailSN followed by i means this view was
                                    // already bound to this mail and slot, so no new request is
                                    // made. For example, mailSN 1234 in slot 0 gives "12340".
                                    String tag = (String) thumbnailImageView.getTag();
                                    if (!StringUtils.equals(tag, new StringBuilder().append(mailSN).append("").append(i).toString())) {
                                        // The file icon stays visible until the bitmap arrives,
                                        // and also if the load fails, because onBitmapFailed does
                                        // nothing.
                                        placeHold(thumbnailImageView, filename);
                                        Picasso thumbnailPicasso = ThumbnailServiceProvider.getThumbnailPicasso();
                                        MailAttachmentItemViewTarget target = null;
                                        // Both slots reuse one target per holder; each call also
                                        // updates the view tag and the filename the target uses.
                                        if (i == 0) {
                                            target = itemViewHolder.createFirstAttachTargetIfAbsent(mailSN, i, filename);
                                        }else {
                                            target = itemViewHolder.createSecondAttachTarget(mailSN, i, filename);
                                        }
                                        // Cancels any earlier request into this target before
                                        // starting the new one. Targets compare equal by their
                                        // ImageView.
                                        thumbnailPicasso.cancelRequest(target);
                                        // The shared PICASSO_TAG lets all list thumbnail requests
                                        // be paused, resumed or cancelled as a group.
                                        thumbnailPicasso.load(thumbnailUrl).tag(PICASSO_TAG).into(target);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // INVISIBLE keeps the slot's space in the layout; it does not collapse it.
                        RelativeLayout thumbnailLayout = getThumbnailLayout(itemViewHolder, i);
                        thumbnailLayout.setVisibility(View.INVISIBLE);

                        ImageView thumbnailImageView = getThumbnailImageView(itemViewHolder, i);
                        // Tags the unused slot with the same mail-and-slot format.
                        thumbnailImageView.setTag(new StringBuilder().append(mailSN).append("").append(i).toString());
                    }
                }
            }
        }
    }

    // Shows the file icon in the slot, makes the slot visible and hides its type label.
    private void initThumbnailView(MailAttachmentItemViewHolder itemViewHolder, int currentWhichThumanil, String fileName )
    {
        placeHold( getThumbnailImageView(itemViewHolder, currentWhichThumanil), fileName);
        RelativeLayout mThumLayout = getThumbnailLayout(itemViewHolder, currentWhichThumanil);
        TextView mailFileType = getThumbnailTextView(itemViewHolder, currentWhichThumanil);
        mThumLayout.setVisibility(View.VISIBLE);
        mailFileType.setVisibility(View.GONE);
    }
    // CENTER scaling keeps the icon at its own size instead of stretching it to the view.
    private void placeHold(final ImageView imageView, String fileName )
    {
        final Drawable fileIcon = FileIconUtils.getFileIconDrawable(fileName);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageDrawable(fileIcon);
    }

    /**
     * 문서 썸네일 API URL 생성.
     *
     * @param obj 첨부파일 json객체
     * @return API URL
     */
    private String getDocThumbnailApiUrl(int mailSN, JSONObject obj ) throws JSONException {
        Configuration configuration = ContextProvider.getConfiguration();
        // The mail API base URL is a format string, and the mail domain is filled into it.
        String mailUrl = String.format(configuration.getMailApiBaseUrl(), configuration.getMailDomain());
        String domainName = "app.mail." + configuration.getMailDomain();
        // The download URL is passed below as the url query parameter; Uri.Builder percent-encodes
        // it there.
        String downloadUrl = ContextProvider.getContext().getResources().getString(
                R.string.doc_thumbnail_url, mailUrl, mailSN, obj.getInt("contentSN"), domainName);
        // The thumbnail server host comes from the current account.
        String api = AppConfiguration.formatBaseUrl("https://%s", AccountServiceProvider.getAccountService().getAccount().getDocThumbServer()) + "/doc/thumbnail";
        String sourceId = configuration.getDocThumbnailSourceId();
        // contentSN is read as an int for the download URL and as a string here. A missing
        // contentSN throws JSONException to bindView, which catches it per slot.
        Uri uri = Uri.parse(api).buildUpon()
                .appendQueryParameter("sourceId", sourceId)
                .appendQueryParameter("url", downloadUrl)
                .appendQueryParameter("maxWidth", Integer.toString(requestWidth))
                .appendQueryParameter("maxHeight", Integer.toString(requestHeight))
                .appendQueryParameter("type", "box")
                .appendQueryParameter("mailSN", Integer.toString(mailSN))
                .appendQueryParameter("contentSN", obj.getString("contentSN"))
                .appendQueryParameter("thumbnailType", Integer.toString(1))
                .build();
        return uri.toString();
    }

    /**
     * 메일 첨부파일 썸네일 표시 해당 파일의 종류를 문자로 보여줌.
     */
    private String getTypeString(String filename)
    {
        // An empty or null name gives "". Otherwise the known type string is used, falling back to
        // the file extension, and the result is uppercased; an extension docx becomes "DOCX".
        String fileType;
        if (StringUtils.isEmpty(filename)) {
            fileType = "";
        } else {
            fileType = AttachmentUtils.getFiletypeString(filename);
            if (StringUtils.isEmpty(fileType)) {
                fileType = FileUtils.getFileExtension(filename);
            }
            fileType = fileType.toUpperCase();
        }
        return fileType;
    }

    // A recycled row may have hidden this slot, so it is made visible first.
    private void initThumnailImageLayout(MailAttachmentItemViewHolder itemViewHolder, final int mailSN, int currentWhichThumanil, String fileName)
    {
        final RelativeLayout mfirstThumnailLayout = getThumbnailLayout(itemViewHolder, currentWhichThumanil);
        final ImageView mthumbnailImageView = getThumbnailImageView(itemViewHolder, currentWhichThumanil);
        final TextView mailFileType = getThumbnailTextView(itemViewHolder, currentWhichThumanil);

        mfirstThumnailLayout.setVisibility(View.VISIBLE);
        // With no filename, slot 0 shows the non-image icon and slot 1 is hidden. No click
        // listeners are bound in that case.
        if (StringUtils.isEmpty(fileName)) {
            if (currentWhichThumanil == 0) {
                setDefaultImageLayout(mthumbnailImageView, mailFileType);
            } else {
                mfirstThumnailLayout.setVisibility(View.INVISIBLE);
            }
        }else {
            // Only document types show the text type label over the thumbnail.
            boolean isDocumentFileType = AttachmentUtils.isDocumentThumbnailSupportedType(fileName);
            if (isDocumentFileType) {
                mailFileType.setVisibility(View.VISIBLE);
                mailFileType.setText(getTypeString(fileName));
            } else {
                mailFileType.setVisibility(View.GONE);
            }

            // 썸네일 이미지에 클릭 리스너를 바인딩 해놓음
            mthumbnailImageView.setOnClickListener(this);
            // This adapter handles clicks for every thumbnail and tells the two apart by the view
            // tag.
            mthumbnailImageView.setOnLongClickListener(this);
        }
    }

    // Index 0 maps to the first slot; any other index maps to the second.
    private RelativeLayout getThumbnailLayout(MailAttachmentItemViewHolder itemViewHolder, int currentWhichThumanil) {
        return (currentWhichThumanil == 0)? itemViewHolder.attach1Layout : itemViewHolder.attach2Layout;
    }

    private TextView getThumbnailTextView(MailAttachmentItemViewHolder itemViewHolder, int currentWhichThumanil) {
        return (currentWhichThumanil == 0)? itemViewHolder.attachFileType1 : itemViewHolder.attachFileType2;
    }

    private ImageView getThumbnailImageView(MailAttachmentItemViewHolder itemViewHolder, int currentWhichThumanil) {
        return (currentWhichThumanil == 0)? itemViewHolder.mailThumnail1 : itemViewHolder.mailThumnail2;
    }

    // Fallback look for a slot whose filename is empty: the non-image icon, centered, with no type
    // label.
    private void setDefaultImageLayout(final ImageView thumbnailImageView, final TextView mailFileType)
    {
        thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER);
        thumbnailImageView.setImageResource(R.drawable.icon_non_image);
        mailFileType.setVisibility(View.GONE);
    }

    public void setOnAttachItemClickListener(OnAttachItemClickListener listener)
    {
        this.listener = listener;
    }

    // Looks up the row's views once per row view. The per-slot views stay null if their layout is
    // absent. The holder also keeps strong references to its Picasso targets; Picasso itself holds
    // a Target only weakly, so an unreferenced target could be collected before its bitmap
    // arrives.
    public class MailAttachmentItemViewHolder extends MailBaseItemViewHolder
    {
        public TextView mailThumbnailCount; // 썸네일 개수
        public RelativeLayout attach1Layout; // 첫번째 썸네일 레이아웃
        public ImageView mailThumnail1; // 첫번째 썸네일 이미지
        public TextView attachFileType1; // 첫번째 썸네일 (문서인 경우 뜨는 문서 타입)
        public RelativeLayout attach2Layout; // 두번째 썸네일 레이아웃
        public ImageView mailThumnail2; // 두번째 썸네일 이미지
        public TextView attachFileType2; // 두번째 썸네일 (문서인 경우 뜨는 문서 타입)
        public TextView mailPreviewText;
        public FrameLayout attachImageLayout;
        public LinearLayout secondthirdRow;
        private MailAttachmentItemViewTarget firstAttacheTarget;
        private MailAttachmentItemViewTarget secondAttacheTarget;


        public MailAttachmentItemViewHolder(View view)
        {
            super(view);
            mailThumbnailCount = (TextView) view.findViewById(R.id.mailThumbnailCount);
            attach1Layout = (RelativeLayout) view.findViewById(R.id.mail_attach_item1);
            if (attach1Layout != null) {
                mailThumnail1 = (ImageView) attach1Layout.findViewById(R.id.mailThumnail);
                attachFileType1 = (TextView) attach1Layout.findViewById(R.id.attachFileType);
            }
            attach2Layout = (RelativeLayout) view.findViewById(R.id.mail_attach_item2);
            if (attach2Layout != null) {
                mailThumnail2 = (ImageView) attach2Layout.findViewById(R.id.mailThumnail);
                attachFileType2 = (TextView) attach2Layout.findViewById(R.id.attachFileType);
            }
            mailPreviewText = (TextView) view.findViewById(R.id.mailPreviewText);
            attachImageLayout = (FrameLayout) view.findViewById(R.id.mailItem_attach_Layout);
            secondthirdRow = (LinearLayout) view.findViewById(R.id.secondthirdRow);
        }


        /**
         * Creates the target on first use and reuses it afterwards. Every call sets the view tag
         * in the same mailSN-plus-slot format that bindView compares, and updates the filename
         * used by onBitmapLoaded.
         */
        public MailAttachmentItemViewTarget createFirstAttachTargetIfAbsent(int mailSN, int sequenceNumber, String fileName)
        {
            if (firstAttacheTarget == null) {
                firstAttacheTarget = new MailAttachmentItemViewTarget();
                firstAttacheTarget.setThumbnailImageView(mailThumnail1);
            }
            mailThumnail1.setTag("" + mailSN + sequenceNumber);
            firstAttacheTarget.setFilename(fileName);
            return firstAttacheTarget;
        }
        /**
         * Despite its name, this also reuses an existing target, just like the first slot.
         */
        public MailAttachmentItemViewTarget createSecondAttachTarget(int mailSN, int sequenceNumber, String fileName)
        {
            if (secondAttacheTarget == null) {
                secondAttacheTarget = new MailAttachmentItemViewTarget();
                secondAttacheTarget.setThumbnailImageView(mailThumnail2);
            }
            mailThumnail2.setTag("" + mailSN + sequenceNumber);
            secondAttacheTarget.setFilename(fileName);
            return secondAttacheTarget;
        }
    }


    /**
     * 썸네일 이미지 담고 있는 타켓
     */
    public class MailAttachmentItemViewTarget implements Target
    {
        private String filename;
        private ImageView thumbnailImageView;
        private AtomicBoolean animed = new AtomicBoolean(false);

        public MailAttachmentItemViewTarget()
        {
        }


        /**
         * Nothing is done here; the placeholder icon set in bindView stays visible.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

        /**
         * On failure, the file icon set before loading remains.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {

        }

        /**
         * Documents, and bitmaps exactly requestWidth wide, are cropped to fill the view. Narrower
         * bitmaps are centered, not enlarged, and wider ones are cropped. With requestWidth 270, a
         * 200px bitmap is centered and a 400px one is cropped. A null bitmap falls back to the
         * file icon.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            PWELog.debug("SJS", "onBitmapLoaded = {}, {}, {}", filename, thumbnailImageView, this);
            boolean isDocumentFileType = AttachmentUtils.isDocumentThumbnailSupportedType(filename);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                if (width == requestWidth || isDocumentFileType) {
                    thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    if (width < requestWidth) {
                        thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER);
                    } else {
                        thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                thumbnailImageView.setImageBitmap(bitmap);
            } else {
                Drawable fileIcon = FileIconUtils.getFileIconDrawable(filename);
                thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER);
                thumbnailImageView.setImageDrawable(fileIcon);
            }
        }

        public void setFilename(String filename)
        {
            this.filename = filename;
        }

        public void setThumbnailImageView(ImageView thumbnailImageView)
        {
            this.thumbnailImageView = thumbnailImageView;
        }

        /**
         * Targets count as equal when they draw into the same ImageView, and hashCode follows the
         * same rule. A second target for a view therefore matches the first in Picasso's
         * cancelRequest.
         */
        @Override
        public boolean equals(Object o)
        {
            MailAttachmentItemViewTarget target = (MailAttachmentItemViewTarget) o;
            return target.thumbnailImageView.equals(thumbnailImageView);
        }

        @Override
        public int hashCode()
        {
            return thumbnailImageView.hashCode();
        }
    }

    /**
     * 첨부파일  아이템 공통 onClick 이벤트
     */
    public interface OnAttachItemClickListener
    {
        /**
         * mailSN is parsed from the tapped thumbnail's tag.
         */
        void onAttachItemClicked(View view, int mailSN);
        void onAttachItemLongClicked(View view, int mailSN);
    }

    /**
     * OnClickListener
     */
    @Override
    public void onClick(View v)
    {
        // The tag is mailSN followed by a single slot digit, so dropping the last character gives
        // the mail number: "12341" becomes 1234. A view without a tag is ignored.
        String currentMailSNString = (String) v.getTag();
        if (currentMailSNString != null) {
            currentMailSNString = StringUtils.substring(currentMailSNString, 0,
                    currentMailSNString.length() - 1);
            int currentMailSN = Integer.parseInt(currentMailSNString);

            if (listener != null) {
                listener.onAttachItemClicked(v, currentMailSN);
            }

            // Set after the listener runs, so the listener still sees the previous state.
            setLongClickState(LongClickState.NORMAL);
        }
    }

    /**
     * OnLongClickListener
     */
    @Override
    public boolean onLongClick(View v)
    {
        // Returns true only when a tag was parsed, which consumes the long press so Android does
        // not also deliver a click.
        String currentMailSNString = (String) v.getTag();
        boolean hasProcessedLongClick = false;

        if (currentMailSNString != null) {
            currentMailSNString = StringUtils.substring(currentMailSNString, 0,
                    currentMailSNString.length() - 1);
            int currentMailSN = Integer.parseInt(currentMailSNString);

            // Set before the listener is notified, so the listener already sees
            // LONG_CLICK_PROCESSING.
            setLongClickState(LongClickState.LONG_CLICK_PROCESSING);

            if (listener != null) {
                listener.onAttachItemLongClicked(v, currentMailSN);
            }

            hasProcessedLongClick = true;
        }

        return hasProcessedLongClick;
    }

    public LongClickState getLogLongClickState() {
        return logLongClickState;
    }

    public void setLongClickState(LongClickState logLongClickState) {
        this.logLongClickState = logLongClickState;
    }

    // Clearing the selection also ends any long-click state.
    @Override
    public void clearAllCheckedStatus() {
        super.clearAllCheckedStatus();
        setLongClickState(LongClickState.NORMAL);
    }
}
