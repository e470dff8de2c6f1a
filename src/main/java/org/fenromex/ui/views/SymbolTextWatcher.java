/*
 * Watches one bound EditText and, after each edit, updates its owning TextInputLayoutSis with a
 * length error, a cleared error, an invalid-input notice, or a cleared notice once the text is
 * emptied.
 */
package org.fenromex.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SymbolTextWatcher implements TextWatcher {
    private final TextInputLayoutSis owner;
    private final int fieldId;
    /**
     * Receives the cleared flag passed to addWatcher and forces an invalid-input notice after each
     * correct-length edit.
     */
    private final boolean required;
    private final boolean optional;
    private final EditText editText;
    private final TextInputLayoutSis.InputCallback inputCallback;

    public SymbolTextWatcher(TextInputLayoutSis owner, int id, boolean required, boolean optional, EditText editText, TextInputLayoutSis.InputCallback inputCallback) {
        this.owner = owner;
        this.fieldId = id;
        this.required = required;
        this.optional = optional;
        this.editText = editText;
        this.inputCallback = inputCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence chr, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence chr, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            // Read before checkSymbolCount, which resets and recomputes lengthInvalid, so it tells
            // whether the previous edit had a wrong length.
            boolean lengthInvalid = owner.lengthInvalid;
            if (owner.checkSymbolCount()) {
                owner.setErrorSymbolsCount(fieldId);
            } else {
                owner.clearError(fieldId);

                // Notify when the field was still marked empty (valid), when required, or when the
                // length has just become right.
                if (owner.valid || required || lengthInvalid) {
                    owner.notifyInvalidInput(fieldId);
                }
            }
        } else {
            // Optional fields report onCleared on a later message-loop pass, others just drop
            // their error.
            if (!owner.valid) {
                owner.valid = true;// чтоб не спамить командами очистки
                if (optional) {
                    editText.post(() -> inputCallback.onCleared(fieldId));
                } else {
                    owner.clearError(fieldId);
                }
            }
        }
    }
}
