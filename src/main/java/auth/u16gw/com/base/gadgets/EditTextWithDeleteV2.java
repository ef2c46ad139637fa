/*
 * Builds an input from two children, an inner editor and a square clear button laid over its end.
 * The editor is made from the same attributes as this frame. A text watcher and a focus listener
 * on the editor both call updateDelete, so the button follows every change of text or focus. A tap
 * on the button empties the text, which runs that watcher too.
 */
package auth.u16gw.com.base.gadgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An input with a clear button at its end, shown while the input has focus and text. The input
 * attributes the layout gives (hint, inputType, ...) go to the inner editor.
 */
public class EditTextWithDeleteV2 extends FrameLayout {

    public static class Editor extends AppCompatEditText {
        /**
         * Runs after every change of the text.
         */
        public Function0<Unit> onAfterTextChanged;

        public Editor(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    private final Editor editor;
    private final ImageView delete;

    public EditTextWithDeleteV2(Context context) {
        this(context, null);
    }

    public EditTextWithDeleteV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One size, 20dp in pixels (40 at density 2.0), serves both as the button's width and
        // height and as the editor's end padding, so typed text stops before it runs under the
        // button.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        editor = new Editor(context, attrs);
        // Built from the same attributes, the editor would also carry the layout's android:id;
        // clearing it leaves that id to this frame alone.
        editor.setId(NO_ID);
        editor.setBackground(null);
        editor.setPaddingRelative(editor.getPaddingStart(), editor.getPaddingTop(), size, editor.getPaddingBottom());
        addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(delete, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        delete.setOnClickListener(v -> editor.setText(""));
        // A caller that sets its own focus listener through getEditor() replaces this one, and the
        // button then stops following focus.
        editor.setOnFocusChangeListener((v, hasFocus) -> updateDelete());
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is updated before the caller's callback, so the callback already sees
                // the new button state.
                updateDelete();
                if (editor.onAfterTextChanged != null) editor.onAfterTextChanged.invoke();
            }
        });
        // Sets the starting state; a new editor has no focus, so the button starts hidden.
        updateDelete();
    }

    private void updateDelete() {
        // For example, a focused editor holding "ab" shows the button, while an empty focused one
        // or a filled unfocused one hides it.
        delete.setVisibility(editor.hasFocus() && getTextString().length() > 0 ? VISIBLE : GONE);
    }

    public Editor getEditor() {
        return editor;
    }

    public String getTextString() {
        Editable text = editor.getText();
        return text == null ? "" : text.toString();
    }

    public void setText(CharSequence text) {
        editor.setText(text);
    }

    /**
     * Replaces any earlier callback; null stops callbacks.
     */
    public void setOnAfterTextChanged(Function0<Unit> onAfterTextChanged) {
        editor.onAfterTextChanged = onAfterTextChanged;
    }
}
