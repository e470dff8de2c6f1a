/*
 * Wraps a Material text field around a bound EditText, checks its trimmed length against an exact
 * count or a min-max range, shows count or custom errors, and reports state to an InputCallback. A
 * bindInput method must run first: it stores the field, callback and id, sets the initial text and
 * later attaches a SymbolTextWatcher that drives the checks on every edit. The valid flag is true
 * for an empty field and false once input arrives.
 */
package org.fenromex.ui.views;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.core.MaskedTextWatcher;
import common.StringHelper;
import app.core.TextHelper;

import org.fenromex.R;

public class TextInputLayoutSis extends TextInputLayout {
    public boolean valid = true;

    public interface InputCallback {
        void onInvalid(int id);
        /** Валидатор написал, что с этим вводом проблема */
        void onErrorCountChanged(int id);
        /** Ввод очищен */
        void onCleared(int id);
    }

    /**
     * Told by the bordered fields (MaterialFrameLayout) when a field gets a value or loses it; the id
     * is the one given when the field was bound.
     */
    public interface ValueChangeListener {
        void onFieldFilled(int id);
        void onFieldCleared(int id);
    }

    public EditText editText;
    /**
     * Minimum trimmed length, or the exact length when maxSymbols is 0; a value of 0 turns length
     * checks off.
     */
    public int writeSymbolsCount = 0;
    public int maxSymbols = 0;
    public int mistakeSymbolsCount = 0;
    /**
     * Set only by validate; until then setErrorSymbolsCount shows no text but still informs the
     * callback.
     */
    public boolean hasSymbolError = false;
    public String errorMessage;
    public boolean lengthInvalid = false;
    public InputCallback inputCallback;
    private int boundId;
    private TextWatcher symbolWatcher;
    private EditText watchedEditText;

    public TextInputLayoutSis(Context context) {
        super(context);
    }

    public TextInputLayoutSis(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputLayoutSis(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addWatcher(final EditText editText, final int id, final boolean cleared, boolean optional, final InputCallback callback) {
        // Detach from the previously watched field so a rebind does not leave the old watcher
        // reporting.
        if (symbolWatcher != null) watchedEditText.removeTextChangedListener(symbolWatcher);
        // The cleared argument becomes the watcher's required flag.
        symbolWatcher = new SymbolTextWatcher(this, id, cleared,optional, editText, callback);
        watchedEditText = editText;
        editText.addTextChangedListener(symbolWatcher);
    }

    /**
     * возвращает true если поле полностью заполнено
     */
    public boolean validate(String message) {
        if (editText.getText().length() == 0) {
            valid = true;
            // A null message removes the shown error yet keeps errorMessage, since the setError
            // override copies only non-null errors.
            setError(message);
        } else {
            if (checkSymbolCount()) {
                valid = false;
                hasSymbolError = true;
                setErrorSymbolsCount(boundId);
            } else {
                // A correct length yields true only when no error message is recorded; any
                // setError text not removed by clearError keeps the result false.
                if (StringHelper.isEmpty(errorMessage))
                    return true;
            }

        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // The superclass restores the shown error but not errorMessage, so it is copied back from
        // getError.
        CharSequence errorMessageSaved = super.getError();
        if (errorMessageSaved != null)
            errorMessage = errorMessageSaved.toString();
    }

    public final boolean hasMaxSymbols() {
        return maxSymbols > 0;
    }

    public boolean isValidAndComplete() {
        // True when the field holds input (valid false), no error is recorded and the length
        // passes.
        return !valid && StringHelper.isEmpty(errorMessage) && !checkSymbolCount();
    }

    public boolean hasErrorMessage() {
        return !StringHelper.isEmpty(errorMessage);
    }

    public void clearError(int id) {
        // Does nothing when no error is recorded, so repeated calls send no extra notices; an
        // empty string is used because setError(null) would leave errorMessage set.
        if (hasErrorMessage()) {
            errorMessage = "";
            setError(errorMessage);
            notifyInvalidInput(id);
        }
    }

    public boolean checkSymbolCount() {
        // Reset on each call, so with writeSymbolsCount 0 the result is always false.
        lengthInvalid = false;
        if (writeSymbolsCount > 0) {
            int len = editText.getText().toString().trim().length();
            if (hasMaxSymbols()) {
                // Range check, e.g. writeSymbolsCount 3 and maxSymbols 10: " ab " trims to 2 and
                // fails, "abcd" passes.
                lengthInvalid = len < writeSymbolsCount || len > maxSymbols;
            } else {
                lengthInvalid = writeSymbolsCount != len;
            }
        }
        return lengthInvalid;
    }

    public void setCountWriteSymbols(int writeSymbolsCount) {
        this.writeSymbolsCount = writeSymbolsCount;
    }

    public void setCountMistakeSymbols(int mistakeSymbolsCount) {
        this.mistakeSymbolsCount = mistakeSymbolsCount;
    }

    public void setErrorSymbolsCount(int id) {
        if (hasSymbolError) {
            int count = writeSymbolsCount;
            // For the phone mask this shows 11, the digit count, rather than the 15 formatted
            // characters.
            if (mistakeSymbolsCount > 0) count = mistakeSymbolsCount;
            if (hasMaxSymbols()) {
                setError(getContext().getString(R.string.OsagoMistakeSymbolsTwo, count, maxSymbols));
            } else {
                setError(getContext().getString(R.string.OsagoMistakeSymbols, count));
            }
        }
        if (inputCallback != null) {
            inputCallback.onErrorCountChanged(id);
        }
    }

    /** Просто устанавливаем текст */
    public void setTextInfo(String text) {
        editText.setText(text);
    }

    /** Устанавливаем текст и перемещаем курсор на самый конец*/
    public void setTextInfoAndMoveCursor(String text) {
        setTextInfo(text);
        if (editText.hasFocus()) editText.setSelection(text.length());
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        if (error != null)
            errorMessage = error.toString();
    }

    public void bindInput(final int id, final EditText editText, String str, InputCallback callback) {
        bindInputOptional(id, editText, str, callback, true);
    }

    public void bindInputOptional(final int id, final EditText editText, String str, InputCallback callback, boolean optional) {
        bindInputFull(id, editText, str, callback, optional, false);
    }

    public void bindInputFull(final int id, final EditText editText, String str, InputCallback callback, boolean optional, boolean cleared) {
        this.editText = editText;
        this.inputCallback = callback;
        this.boundId = id;
        // Runs before the watcher exists, so loading the initial text raises no watcher callbacks.
        editText.setText(str);
        if (!StringHelper.isEmpty(str)) {
            valid = false;
        }
        // Posted, so the watcher attaches on a later message-loop pass and edits made before then
        // go unnoticed.
        editText.post(() -> addWatcher(editText, id, cleared, optional, callback));
    }

    public final void notifyInvalidInput(final int id) {
        // The flag changes at once while the callback runs on a later pass, so inputCallback must
        // be non-null by then.
        valid = false;
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputCallback.onInvalid(id);
            }
        });

    }

    public String getText() {
        return editText.getText().toString();
    }

    /** Прикладываем телефонную маску
     * @see MaskedTextWatcher */
    public void applyPhoneMask() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final MaskedTextWatcher et = MaskedTextWatcher.Companion.install(editText, "8([000])[000]-[00]-[00]", null);
        // A full mask value is 15 characters (1+1+3+1+3+1+2+1+2) holding 11 digits, which set the
        // required length and the count shown in errors.
        setCountWriteSymbols(15);
        setCountMistakeSymbols(11);
        // Replaces any earlier focus listener: on focus it raises the keyboard and shows the mask
        // placeholder as the hint, and on blur it clears the hint.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (imm != null) imm.showSoftInput(v, 0);
                editText.setHint(et.placeholder());
            } else {
                editText.setHint("");
            }
        });
    }
}
