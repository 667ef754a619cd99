/*
 * Text watcher that enables or disables a confirm button as the user types into an input field.
 */
package com.teltalia.padtool.inject;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class PhoneInputWatcher implements TextWatcher {
    final InjectController controller;
    final EditText editText;

    PhoneInputWatcher(InjectController controller, EditText editText) {
        this.controller = controller;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * The button is read from the field's tag on every change, so the tag must hold a Button
     * before typing starts. The button is enabled at 10 or more characters: 9 characters keep it
     * off, and 10 turn it on.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // the confirm button is stored as the tag of the input field
        ((Button) this.editText.getTag()).setEnabled(charSequence.length() >= 10);
    }
}
