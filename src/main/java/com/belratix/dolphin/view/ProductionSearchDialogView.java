/*
 * Shows a search dialog whose trimmed text is reported to a SearchDialogListener. initView
 * inflates the layout, seeds the text and hint, and wires the background, close, search and clear
 * controls. Searching reports the text and then dismisses. dismiss itself hides the keyboard and,
 * when the text is empty, also reports the empty string, so the listener hears about an empty
 * search even when the user only closes the dialog. showWithText builds and shows a separate
 * instance rather than this one.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;

public class ProductionSearchDialogView extends DialogView {
    private EditText searchEditText;
    public SearchDialogListener listener;
    
    public interface SearchDialogListener {
        void onSearch(String text);
    }
    
    public ProductionSearchDialogView(Context context) {
        super(context);
        initView(context, null, null);
    }
    
    public ProductionSearchDialogView(Context context, String text, String placeholder) {
        super(context);
        initView(context, text, placeholder);
    }
    
    private void initView(Context context, String text, String placeholder) {
        LayoutInflater layoutInflater = S8LayoutInflater.getInflater(context);
        layoutInflater.inflate(R.layout.production_search_dialog_view, this, true);
        
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        // Null text is shown as an empty field, and a null placeholder keeps the layout's own
        // hint.
        if (text != null) {
            searchEditText.setText(text);
        } else {
            searchEditText.setText("");
        }
        
        if (placeholder != null) {
            searchEditText.setHint(placeholder);
        }
        
        // Tapping the background only hides the keyboard; it does not close the dialog.
        findViewById(R.id.background_image_view).setOnClickListener(v -> dismissKeyboard());
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        findViewById(R.id.search_button).setOnClickListener(v -> searchClicked());
        findViewById(R.id.clear_button).setOnClickListener(v -> clearSearchText());
    }
    
    public void showWithText(Activity mainViewController, String text, String placeholder, SearchDialogListener delegate) {
        // The new dialog, not this instance, receives the listener and is shown as an overlay.
        ProductionSearchDialogView dialogView = new ProductionSearchDialogView(mainViewController, text, placeholder);
        dialogView.setListener(delegate);
        ViewUtil.showOverlay(dialogView);
    }
    
    public String getSearchText() {
        // Null editable text counts as empty, and trimming makes input of only spaces read as
        // empty too.
        String text = searchEditText.getText() != null ? searchEditText.getText().toString() : "";
        return text.trim();
    }
    
    private void searchClicked() {
        String string = getSearchText();
        if (listener != null) {
            listener.onSearch(string);
        }
        // With empty text the listener is called here and then again from dismiss.
        dismiss();
    }

    private void clearSearchText() {
        searchEditText.setText("");
        dismissKeyboard();
    }

    private void dismissKeyboard() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }

        // Focus is cleared even when no input method service was found.
        searchEditText.clearFocus();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        
        dismissKeyboard();
        // This runs after super.dismiss; non-empty text reaches the listener only through the
        // search button.
        if (listener != null && getSearchText().isEmpty()) {
            listener.onSearch(getSearchText());
        }
    }
    
    public void setListener(SearchDialogListener listener) {
        this.listener = listener;
    }
}
