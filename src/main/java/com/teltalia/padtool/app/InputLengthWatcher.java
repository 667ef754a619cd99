/*
 * Text watcher that enables or disables, by length, the Button stored as its field's tag. The
 * other two callbacks do nothing.
 */
package com.teltalia.padtool.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class InputLengthWatcher implements TextWatcher {
    final HomeActivity activity;
    final EditText editText;

    InputLengthWatcher(HomeActivity homeActivity, EditText editText) {
        this.activity = homeActivity;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * The send button (the tag of the input field, set once the scan finds it) is enabled at 10 or
     * more characters.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // While the tag is not a Button, changes are ignored. Otherwise 9 characters keep the
        // button disabled, 10 enable it, and deleting back to 9 disables it again.
        if (this.editText.getTag() instanceof Button) {
            ((Button) this.editText.getTag()).setEnabled(charSequence.length() >= 10);
        }
    }
}
