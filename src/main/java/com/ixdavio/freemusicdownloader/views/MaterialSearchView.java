/*
 * Wraps one single-line EditText in a frame that stays hidden until a tap on the given menu item
 * shows it, focuses the box and raises the soft keyboard. Edits reach the registered
 * OnQueryTextListener through a TextWatcher. An editor action sends the whole text as a submit,
 * then hides the keyboard and the frame. The listener may be set at any time; with none set,
 * typing and submitting still work but report nothing.
 */
package com.ixdavio.freemusicdownloader.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A search box laid over the toolbar. It opens from the menu item given to setMenuItem, reports
 * each change of its text, and closes once a query is submitted.
 */
public class MaterialSearchView extends FrameLayout {
    private EditText editText;
    private OnQueryTextListener listener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The box is built in code as the frame's only child, so it sits at index 0.
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Hidden from the start; only showSearch makes the frame visible.
        setVisibility(GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // Runs on every edit, setText included, and the listener's boolean answer is
                    // ignored.
                    listener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null) {
                    listener.onQueryTextSubmit(editText.getText().toString());
                }
                // No actionId is checked, so any editor action submits, and the box closes whether
                // or not a listener is set; returning true consumes the action.
                closeSearch();
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setMenuItem(MenuItem item) {
        // Replaces any click listener the item had; returning true marks the click handled.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    private void showSearch() {
        setVisibility(VISIBLE);
        editText.requestFocus();
        inputMethodManager().showSoftInput(editText, 0);
    }

    private void closeSearch() {
        // The keyboard is hidden first, using the box's window token, and then the frame goes
        // GONE.
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        setVisibility(GONE);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
