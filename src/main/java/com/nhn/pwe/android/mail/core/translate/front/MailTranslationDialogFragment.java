/*
 * Shows a dialog where the user picks a source and target language for one mail, then posts a
 * translation request event carrying that mail's serial number. On view creation it hides the
 * pickers behind a progress view, infers a source locale from the seed text through
 * UIUtils.runAsync, and fills the source picker, which in turn fills the target picker. The two
 * locale lists are shared state: each picker value is an index into its list, so every list
 * replacement is followed by resetting that picker's range and labels. The chosen target is saved
 * in global preferences and preselected next time.
 */
package com.nhn.pwe.android.mail.core.translate.front;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.utils.ResultHandler;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.nhn.pwe.android.mail.core.translate.service.LocaleInferenceHelper;
import com.nhn.pwe.log.PWELog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class MailTranslationDialogFragment extends DialogFragment {

    public static final String TAG = MailTranslationDialogFragment.class.getSimpleName();

    private static final String ARGUMENT_KEY_MAIL_SN = "argsMailSN";
    private static final String ARGUMENT_KEY_AUTO_DETECT_SEED = "argsAutoDetectedSeed";

    @InjectView(R.id.prepare_progress)
    View prepareProgressView;

    @InjectView(R.id.content_container)
    View contentContainer;

    @InjectView(R.id.src_locale_picker)
    NumberPicker srcLocalePicker;

    @InjectView(R.id.dest_locale_picker)
    NumberPicker destLocalePicker;

    /**
     * Text handed to LocaleInferenceHelper to guess the mail's language; empty when no argument
     * was given.
     */
    private String autoDetectSeed;
    /**
     * Starts as the device locale but is replaced by the last saved target once detection
     * finishes; it only decides which target is preselected.
     */
    private Locale systemLocale;
    private Locale autoDetectedLocale;
    /**
     * Picker values index these lists, so each must match the labels its picker currently shows.
     */
    private List<Locale> availableSrcLocales = new ArrayList<>();
    private List<Locale> availableDestLocales = new ArrayList<>();

    private int mailSN;

    /**
     * Arguments go into the Bundle so they persist with the fragment and are read back in
     * onViewCreated.
     */
    public static MailTranslationDialogFragment newInstance(int mailSN, String autoDetectedSeed) {
        MailTranslationDialogFragment fragment = new MailTranslationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_KEY_MAIL_SN, mailSN);
        args.putString(ARGUMENT_KEY_AUTO_DETECT_SEED, autoDetectedSeed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is dismissed rather than rebuilt; the locale lists and detection
        // result are not kept in saved state.
        if (savedInstanceState != null) {
            dismiss();
        }

        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_translate_dialog, container, false);

        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        mailSN = args.getInt(ARGUMENT_KEY_MAIL_SN);
        autoDetectSeed = args.getString(ARGUMENT_KEY_AUTO_DETECT_SEED, StringUtils.EMPTY);

        // newVal is a picker position, valid because the source picker's range is 0 to
        // availableSrcLocales.size() - 1. A source change rebuilds the target list, e.g. moving to
        // Korean offers Japanese, Chinese and English.
        srcLocalePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                resetDestLocale(availableSrcLocales.get(newVal));
            }
        });

        init();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // Width is the smaller of the app's popup dimension and the screen width. For example,
            // before Lollipop a 720px screen becomes about 684px, so an 800px popup dimension
            // yields the screen value while 600px yields 600.
            int dialogAppDefinedWidth = (int) getResources().getDimension(R.dimen.popup_dialog_width);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                screenWidth *= 0.95;
            }

            int width = screenWidth > dialogAppDefinedWidth ? dialogAppDefinedWidth : screenWidth;

            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void init() {
        Locale lastDestLocale = ContextProvider.getApplication().getGlobalPreferences().getLastTranslationDest();
        // Resources.getSystem() gives the device configuration, not any app-level locale override.
        systemLocale = Resources.getSystem().getConfiguration().locale;
        initByAutoDetection(lastDestLocale);
    }

    private void initByAutoDetection(final Locale lastDestLocale) {
        prepareProgressView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the pickers' space in the layout while the progress
        // view shows.
        contentContainer.setVisibility(View.INVISIBLE);

        UIUtils.runAsync(new Callable<Locale>() {
            @Override
            public Locale call() throws Exception {
                return LocaleInferenceHelper.infer(autoDetectSeed);
            }
        }, new ResultHandler<Locale>() {
            @Override
            public void handleResult(@Nullable Locale result) {
                autoDetectedLocale = result;

                // 이전 번역 정보로 Host Locale 을 자동 지정
                if (lastDestLocale != null) {
                    // A previously chosen target takes precedence over the device locale for
                    // preselection in resetDestLocale.
                    systemLocale = lastDestLocale;
                }

                // Runs before the container is shown, so the pickers already hold their values
                // when they appear.
                resetUI(); // Source Locale, Dest Locale 목록 표시
                prepareProgressView.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);

                PWELog.debug(TAG, "TranslationController initByAutoDetection(). auto detected locale : {}, system locale : {}", autoDetectedLocale, systemLocale);
            }
        });
    }

    private void resetUI() {
        Locale defaultSourceLocale = resetSourceLocale();
        // Null means there is no source list, in which case the target picker is left untouched.
        if(defaultSourceLocale != null) {
            resetDestLocale(defaultSourceLocale);
        }
    }

    private Locale resetSourceLocale() {

        Locale defaultSrcLocale = null;

        availableSrcLocales = TranslationUtils.getAvailableSrcLocales();
        if (Utils.isEmpty(availableSrcLocales)) {
            PWELog.warn(TAG, "TranslationController : There are no available src locales.");
            return defaultSrcLocale;
        }

        int selectItemIndex = TranslationUtils.findLocaleIndex(availableSrcLocales, autoDetectedLocale);
        // findLocaleIndex returns -1 for a null detection or no country match, so the first entry
        // (US English) is used; e.g. a detected ja_JP matches index 2.
        selectItemIndex = Math.max(selectItemIndex, 0); // if fail, set value to 0

        // Labels are cleared before the bounds change and set again after, so the picker never
        // holds a label array sized for a different range.
        srcLocalePicker.setDisplayedValues(null);
        srcLocalePicker.setMaxValue(availableSrcLocales.size() - 1);
        srcLocalePicker.setMinValue(0);
        srcLocalePicker.setDisplayedValues(TranslationUtils.toStringArray(availableSrcLocales));
        srcLocalePicker.setValue(selectItemIndex);
        srcLocalePicker.requestLayout();

        return availableSrcLocales.get(selectItemIndex);
    }

    /**
     * Returns false and leaves the target picker as it was when the source has no targets.
     * Otherwise it refills the picker and preselects systemLocale by country, e.g. source Korean
     * with en_GB gives the list Japan, China, US and index 2.
     */
    private boolean resetDestLocale(Locale srcLocale) {

        boolean isSucess = false;

        availableDestLocales = TranslationUtils.getAvailableDestLocales(srcLocale);
        if (Utils.isEmpty(availableDestLocales)) {
            PWELog.warn(TAG, "TranslationController : There are no available src locales.");
            return isSucess;
        }

        int selectItemIndex = TranslationUtils.findLocaleIndex(availableDestLocales, systemLocale);
        selectItemIndex = Math.max(selectItemIndex, 0); // if fail, set value to 0

        destLocalePicker.setDisplayedValues(null);
        destLocalePicker.setMaxValue(availableDestLocales.size() - 1);
        destLocalePicker.setMinValue(0);
        destLocalePicker.setDisplayedValues(TranslationUtils.toStringArray(availableDestLocales));
        destLocalePicker.setValue(selectItemIndex);
        destLocalePicker.requestLayout();

        return true;
    }

    @OnClick(R.id.translate_confirm_button)
    void translationConfirmed(View view) {
        Locale destLocale = null;
        // Picker values index the lists set by the last reset, so both must have been filled
        // before the button is pressed.
        Locale sourceLocale = availableSrcLocales.get(srcLocalePicker.getValue());
        destLocale = availableDestLocales.get(destLocalePicker.getValue());

        if (sourceLocale != null && destLocale != null) {
            ContextProvider.getApplication().getGlobalPreferences().setLastTranslationDest(destLocale);
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.RequestTranslationEvent(mailSN, sourceLocale, destLocale));
            // Allows dismissal even after the host has saved its state, where plain dismiss would
            // throw.
            dismissAllowingStateLoss();
        }
    }
}
