/*
 * Lets the user edit a piece of text received under "editor_text_arg" and returns the edited text
 * as the activity result. Typing uses either the system soft keyboard or one of several in-app key
 * layouts shown in a CustomKeyboardView. onCreate fills the field and wires the paste, done and
 * language buttons. On first launch it asks for a layout; otherwise it applies the stored choice.
 * applyKeyboardForLanguage is the single switch point: index 0 uses the system keyboard, while
 * other indices hide it, load a layout XML and install KeyboardActionHandler, which inserts text
 * at the cursor and swaps between paired layout pages. The choice is held in dictionaryIndex and
 * persisted under switchLangSelectedPositionKey, so it survives restarts.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.customkeyboard.CustomKeyboardView;
import com.android.customkeyboard.KeyboardUtils;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.ClipboardHelper;
import com.hd.fashion.ads.Logger;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

public class CustomKeyboardActivity extends LocalBaseActivity {


    private String logTag = CustomKeyboardActivity.class.getSimpleName();
    /**
     * Stays empty when the intent lacks "editor_text_arg", so the field then starts blank.
     */
    private String initialText = "";
    private EditText editText;
    /**
     * Holds the layout most recently built by applyKeyboardForLanguage; page swaps made by
     * KeyboardActionHandler set the view's keyboard directly and leave this field unchanged.
     */
    public Keyboard keyboard;
    private CustomKeyboardView keyboardView;
    /**
     * The result extra is named "edit_text_path", but it carries the edited text itself. The
     * result is set and the activity finished only once runAction runs the callback.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                runAction(() -> {
                    String editedText = editText.getText().toString();
                    Logger.logDebug(logTag, "YouEditTextValue::" + editText.getText().toString());
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("edit_text_path", editedText);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }, 2);



            } catch (Exception e) {
                // An exception from runAction is only logged, and the activity then stays open.
                Logger.logException(e);
            }
        }
    };
    /**
     * The language button opens the same dialog that onCreate shows on first launch.
     */
    View.OnClickListener languageClickListener = view -> showLanguageDialog();
    /**
     * Position in R.array.switchLangArr. 0 means the system keyboard and 1 to 6 select the
     * built-in layouts in applyKeyboardForLanguage. It is written both here and to preferences
     * whenever it changes.
     */
    int dictionaryIndex = 0;

    /**
     * Animates only when the view is GONE, which is the state onResume leaves it in, so the first
     * display after resuming slides in. An already visible view just keeps showing without
     * animation.
     */
    private void showKeyboardWithAnimation() {
        if (keyboardView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_from_bottom);
            keyboardView.showWithAnimation(animation);
        }
    }

    /**
     * Opens with the current index checked. Picking an entry stores it at once and re-applies the
     * keyboard. Dismissing the dialog without a choice stores nothing, so on first launch the
     * prompt appears again the next time the activity is created.
     */
    public void showLanguageDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.select_dictionary));
            builder.setSingleChoiceItems(R.array.switchLangArr, dictionaryIndex, (dialog, which) -> {
                dictionaryIndex = which;
                // Persisting before applying lets the font-check fallback inside
                // applyKeyboardForLanguage overwrite this value with 0 when the chosen script
                // cannot be rendered.
                AppUtils.putInt(getActivity(), AppConstants.switchLangSelectedPositionKey, dictionaryIndex);
                applyKeyboardForLanguage();
                if (dialog != null) {
                    dialog.dismiss();
                }

            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with no data, so the caller gets no edited text.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_keyboard);
        setupActivity(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("editor_text_arg")) {
            initialText = getIntent().getExtras().getString("editor_text_arg");
        }

        editText = findViewById(R.id.meditText);
        editText.setTypeface(AppUtils.getTypeface(getActivity()));
        keyboardView = findViewById(R.id.keyboardView);
        try {
            editText.setText(initialText);
            // The cursor goes after the last character so typing appends; for example, "abc" puts
            // it at position 3.
            int pos = editText.length();
            Selection.setSelection(editText.getText(), pos);
            // The field takes the focus, so that the Delete and Enter keys sent through the
            // activity reach it (a touch window gives no view the focus by itself).
            editText.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // While a finger is down, the parent is asked not to intercept touches, so a scrolling
        // container does not take gestures meant for the field; ACTION_UP releases that. Returning
        // false lets the EditText handle the touch as usual. applyKeyboardForLanguage later
        // replaces or clears this listener.
        editText.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.meditText) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            return false;
        });

        findViewById(R.id.img_language_setting).setOnClickListener(languageClickListener);
        // Paste always appends the clipboard text at the end, whatever the cursor position, then
        // moves the cursor to the end. A null or empty clipboard changes nothing.
        findViewById(R.id.img_paste_clip_board).setOnClickListener(view -> {
            try {
                String textToPaste = new ClipboardHelper().getText(getActivity());
                if (textToPaste != null && textToPaste.length() != 0) {
                    editText.append(textToPaste);
                    int pos = editText.length();
                    Selection.setSelection(editText.getText(), pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.img_text_done).setOnClickListener(doneClickListener);

        // The default of -1 separates a choice never made from a stored 0, which is a real choice
        // meaning the system keyboard.
        if (AppUtils.getInt(getActivity(), AppConstants.switchLangSelectedPositionKey, -1) == -1) {
            showLanguageDialog();
        } else {
            // The key is known to exist here, so the fallback 0 is not used.
            dictionaryIndex = AppUtils.getInt(getActivity(), AppConstants.switchLangSelectedPositionKey, 0);
            applyKeyboardForLanguage();
        }

        showSmallAd();
        updateState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the layout applied there is hidden again at once. The
        // custom keyboard then reappears on the first touch of the field, whose listener
        // re-applies the layout while the view is not visible.
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * Uses the field's window token, so it only hides a keyboard shown for this window.
     */
    public void hideSoftKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    /**
     * Index 0 and the two fallback branches end the same way: the custom view is hidden, the
     * system keyboard is requested, and the touch listener is cleared so the EditText handles
     * touches itself. Indices 2 and 6 first check that the device can render a sample string in
     * that script; if not, a dialog is shown and the index is reset to 0 and persisted. The
     * successful branches build the layout, show the view and set its keyboard, then fall through
     * to install the action handler and touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void applyKeyboardForLanguage() {
        // Key preview popups are turned off for every layout.
        keyboardView.setPreviewEnabled(false);
        if (dictionaryIndex == 0) {
            keyboardView.setVisibility(View.GONE);

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.showSoftInput(editText, 0);
            editText.setOnTouchListener(null);
            return;
        } else if (dictionaryIndex != 0) {
            hideSoftKeyboard(getActivity());
            if (dictionaryIndex == 1) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (dictionaryIndex == 2) {
                if (KeyboardUtils.isFontSupported(getActivity(), "ગુજરાતી")) {
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_guj1);
                    showKeyboardWithAnimation();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    KeyboardUtils.showMessageDialog(getActivity(), getResources().getString(R.string.app_name), "Gujarati keyboard is not supported by your device");
                    dictionaryIndex = 0;
                    AppUtils.putInt(getActivity(), AppConstants.switchLangSelectedPositionKey, dictionaryIndex);
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                    return;
                }
            } else if (dictionaryIndex == 3) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_mar1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (dictionaryIndex == 4) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_knd1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (dictionaryIndex == 5) {
                keyboard = new Keyboard(getActivity(), R.xml.kbd_tam1);
                showKeyboardWithAnimation();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (dictionaryIndex == 6) {
                if (KeyboardUtils.isFontSupported(getActivity(), "ਪੰਜਾਬੀ ਦੇ")) {
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_punj1);
                    showKeyboardWithAnimation();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    KeyboardUtils.showMessageDialog(getActivity(), getResources().getString(R.string.app_name), "Punjabi keyboard is not supported by your device");
                    dictionaryIndex = 0;
                    AppUtils.putInt(getActivity(), AppConstants.switchLangSelectedPositionKey, dictionaryIndex);
                    keyboard = new Keyboard(getActivity(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                    return;
                }
            }
            // Each call installs a new handler, which replaces the previous one.
            keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(getActivity(), editText, keyboardView));
            // A touch while the keyboard is hidden re-applies the current layout. On ACTION_UP it
            // also moves the cursor to the touched character, because the EditText never receives
            // the event itself.
            editText.setOnTouchListener(
                    (view, me) -> {
                        if (keyboardView.getVisibility() != View.VISIBLE)
                            applyKeyboardForLanguage();
                        if (me.getAction() == MotionEvent.ACTION_UP) {
                            EditText edittext = (EditText) view;
                            Layout layout = edittext.getLayout();
                            // Scroll offsets turn view coordinates into layout coordinates; for
                            // example, a touch at y 40 with scrollY 100 looks up the line at 140.
                            float x = me.getX() + editText.getScrollX();
                            int line = layout.getLineForVertical((int) (me.getY() + editText.getScrollY()));
                            int offset = layout.getOffsetForHorizontal(line, x);
                            // An offset of 0 leaves the selection where it was.
                            if (offset > 0)
                                if (x > layout.getLineMax(line))
                                    editText.setSelection(offset);    // touch was at end of text
                                else
                                    editText.setSelection(offset - 1);
                            edittext.setCursorVisible(true);
                        }

                        // Consuming the event keeps the EditText from opening the system keyboard
                        // or placing the cursor itself.
                        return true;
                    });

        }
    }

    /**
     * Keeps its own references to the activity, field and view given at construction, and turns
     * key presses from the custom keyboard into edits of that field.
     */
    private class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
        CustomKeyboardView keyboardView;
        EditText editText;
        private Activity activity;

        KeyboardActionHandler(Activity activity, EditText editText, CustomKeyboardView keyboardView) {
            this.activity = activity;
            this.editText = editText;
            this.keyboardView = keyboardView;
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        /**
         * Key codes -106 to -117 come in pairs, one pair per script. Each even code switches to
         * that script's second page (a layout ending in 2), and each odd code switches back to the
         * first. Any other code is ignored here.
         */
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Enter and Delete are sent as real key-down events through the activity, so the
            // EditText handles newline and deletion itself.
            if (primaryCode == KeyEvent.KEYCODE_ENTER || primaryCode == KeyEvent.KEYCODE_DEL) {
                long eventTime = System.currentTimeMillis();
                // Only an ACTION_DOWN event is built. The flags mark it as coming from a soft
                // keyboard and keep touch mode, so the focus highlight is not shown.
                KeyEvent event = new KeyEvent(eventTime, eventTime,
                        KeyEvent.ACTION_DOWN, primaryCode, 0, 0,
                        0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                // Dispatching through the activity routes the event to the focused view, which is
                // why onCreate gives the field the focus.
                activity.dispatchKeyEvent(event);
                return;
            }
            switch (primaryCode) {
                case -106:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin2));
                    break;
                case -107:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin1));
                    break;
                case -108:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj2));
                    break;
                case -109:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj1));
                    break;
                case -110:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar2));
                    break;
                case -111:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar1));
                    break;
                case -112:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd2));
                    break;
                case -113:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd1));
                    break;
                case -114:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam2));
                    break;
                case -115:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam1));
                    break;
                case -116:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj2));
                    break;
                case -117:
                    keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj1));
                    break;

            }

        }

        @Override
        public void onText(CharSequence text) {
            // Rebuilds the whole text around the selection end and moves the cursor past the
            // insert. For example, "abcd" with the cursor at 2 and text "xy" gives "abxycd" with
            // the cursor at 4. Only the selection end is used, so selected text is kept and the
            // insert lands after it.
            int selection = editText.getSelectionEnd();
            String beforeCursor = editText.getText().toString().substring(0, selection);
            String afterCursor = editText.getText().toString().substring(selection);
            editText.setText(beforeCursor + text + afterCursor);
            editText.setSelection(selection + text.length());
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    }

}
