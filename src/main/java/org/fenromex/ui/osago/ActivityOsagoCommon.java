/*
 * Base for the OSAGO form screens. It owns the shared calculation request, the next-step button
 * and the list of invalid-field positions used for scrolling. onCreate registers on the EventBus,
 * takes the OsagoHelper and builds the request. setupToolbar installs the toolbar and the next
 * button, whose click runs validateForm and then either saves the request and finishes (when
 * opened from the result page) or calls goNext. Field callbacks from TextInputLayoutSis restyle
 * the button through refreshButtonState, activateNextButton and deactivateNextButton.
 * evaluateField records the tops of short fields so scrollToSavedPosition can jump to one.
 */
package main.java.org.fenromex.ui.osago;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.ui.activity.ActivityTechWorksAbstract;
import org.fenromex.data.ServerError;
import org.fenromex.ui.views.TextInputLayoutSis;
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest;

import app.core.KeyboardUtils;
import de.greenrobot.event.EventBus;
import common.NumberParser;
import common.OsagoHelper;
import app.core.ResourceUtils;
import common.ResultEvent;

import org.fenromex.R;

/**
 * Общий класс для основных экранов ОСАГО
 * Здесь устанавливается обработчик кнопки перехода и проверяется заполненность полей,
 * результат расчёта обрабатывается в onEvent
 */
abstract public class ActivityOsagoCommon extends ActivityTechWorksAbstract implements TextInputLayoutSis.InputCallback, TextInputLayoutSis.ValueChangeListener {

    /**
     * Built in onCreate by calculator.buildRequest(); inexact is derived from it there.
     */
    public CalculationRequest request;

    /**
     * Использовать ли приблизительный расчет
     */
    public boolean inexact = false;

    /**
     * Имеет смысл в страницах с вариантами, по завершении работы экрана этот признак говорит
     * вернуться на страницу с вариантами или на результаты
     */
    public boolean fromResultPage = false;

    /**
     * Application context set in onCreate; it is used to get the OsagoHelper and to hide the
     * keyboard.
     */
    public Context appContext;
    /**
     * Кнопка перехода к следующему шагу
     */
    public View nextButton;
    /**
     * Helper obtained in onCreate. onPause cancels its calculation through cancelCalculation.
     */
    public OsagoHelper calculator;

    /**
     * Позиции невалидных полей формы для прокрутки
     */
    public List<Integer> scrollPositions = new ArrayList<>();

    /**
     * Records the view's top, which is relative to its parent. With useParent, the parent's own
     * top is added for a field nested one level deeper. Example: a field with top 40 inside a
     * parent whose top is 600 records 640. Only one parent level is added, and only when that
     * parent is a View.
     */
    public void addScrollPosition(View scrollView, boolean useParent) {
        int scrollPos = scrollView.getTop();
        if (useParent) {
            ViewParent parent = scrollView.getParent();
            if (parent instanceof View) {
                scrollPos = scrollPos + ((View) parent).getTop();
            }
        }
        scrollPositions.add(scrollPos);
    }

    /**
     * Признак того, что ошибка с сервера уже исправлена
     */
    public boolean errorFix;
    /**
     * Ошибка, если она была доступна при открытии экрана
     */
    @Nullable
    public ServerError serverError;

    /**
     * Проверяет, может ли и следует ли переходить к дальнейшим шагам
     */
    abstract public boolean validateForm(boolean showErrors);

    /**
     * Переходит к следующему шагу
     */
    abstract public void goNext();

    /**
     * Called from onPause; calculator must already be set by onCreate.
     */
    public void cancelCalculation() {
        calculator.cancel();
    }

    /**
     * Both tech-works state callbacks do nothing at this level.
     */
    @Override
    public void showNormalFlow() {

    }

    @Override
    public void showTechWorks() {

    }

    /**
     * Определяет, был ли открыт этот экран с ошибкой с сервера, которая ещё не исправлена
     */
    public boolean hasServerError() {
        // True only when the screen was opened with a ServerError and errorFix is still false; a
        // null error always gives false.
        return serverError != null && !errorFix;
    }

    /**
     * Применяет нижний отступ кнопки к скролл вью с задержкой
     */
    public void applyBottomPadding(NestedScrollView scrollView) {
        // Posted with a 25 ms delay so it runs after pending layout. The scroll distance depends
        // on the button kind: the FAB dimension for a FloatingActionButton, and the big dimension
        // for any other button or a null nextButton.
        scrollView.postDelayed(() -> {
            final int bottomPadding = nextButton instanceof FloatingActionButton ? R.dimen.OsagoButtonBottomPadding : R.dimen.OsagoButtonBottomPaddingBig;
            scrollView.smoothScrollBy(0, getResources().getDimensionPixelSize(bottomPadding));
        }, 25);
    }

    /**
     * Проверяет поле и запоминает его позицию, если символов недостаточно
     */
    public boolean isValidField(final View inputField, final boolean symbolsCorrect, final boolean symbolsCount) {
        // Always records the position of a short field, using the field's own top with no parent
        // offset.
        return evaluateField(inputField, symbolsCorrect, symbolsCount, true, false);
    }

    /**
     * Valid only when both flags are true. A position is saved only when symbolsCount is false and
     * scroll is set. So a field with wrong characters but enough of them is invalid, yet it is not
     * added to scrollPositions.
     */
    public boolean evaluateField(final View inputField, final boolean symbolsCorrect, final boolean symbolsCount, final boolean scroll, final boolean shouldAddYPos) {
        boolean valid = symbolsCorrect && symbolsCount;
        if (!symbolsCount && scroll) {
            addScrollPosition(inputField, shouldAddYPos);
        }
        return valid;
    }

    /**
     * Прокручивает экран к ближайшему полю с невалидным значением
     */
    public void scrollToSavedPosition(boolean skip, NestedScrollView scrollView, boolean animate) {
        // Prefers the nearest saved position at or below the current scroll offset, and falls back
        // to the nearest one above. Example: at scrollY 500 with saved 300, 700 and 900, the
        // distances are -200, 200 and 400, so 700 wins over 300. With skip set nothing runs and
        // the list is kept.
        if (!skip) {
            final int currentScrollY = scrollView.getScrollY();
            int closestDownPosition = -1;
            int closestDownDistance = -1;
            int closestUpPosition = -1;
            int closestUpDistance = -1;
            for (Integer position : scrollPositions) {
                int curDistance = position - currentScrollY;
                if (curDistance>=0) {
                    if (curDistance < closestUpDistance || closestUpDistance<0) {
                        closestUpDistance = curDistance;
                        closestUpPosition = position;
                    }
                } else {
                    curDistance = Math.abs(curDistance);
                    if (curDistance < closestDownDistance || closestDownDistance<0) {
                        closestDownDistance = curDistance;
                        closestDownPosition = position;
                    }
                }
            }
            final int pos = closestUpPosition>=0 ? closestUpPosition : closestDownPosition;
            if (pos >= 0) {
                if (animate) {
                    // Animated scrolls are posted to run on the view's queue; the plain scrollTo
                    // jumps immediately.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, pos);
                        }
                    });
                } else
                    scrollView.scrollTo(0, pos);
            }
            // Cleared after every non-skipped call, even when nothing was saved, so each
            // validation pass records fresh positions.
            scrollPositions.clear();
        }
    }

    @Override
    public void onErrorCountChanged(int id) {
        // Any change in a field's error count disables the button until refreshButtonState enables
        // it again.
        deactivateNextButton();
    }

    @Override
    public void onCleared(int id) {
        // Emptying the mileage or apartment field leaves the button as it is; emptying a field
        // with any other id disables it.
        switch (id) {
            case R.id.tilCarMilage:
            case R.id.tilAppartment:
                return;
            default:
                deactivateNextButton();
        }
    }

    @Override
    public void onInvalid(int id) {
        // Re-checks the whole form through isFormReady and sets the button to match.
        refreshButtonState();
    }

    /**
     * A bordered field (date, choice) that gets a value counts like a text field whose error was
     * cleared; one that loses it counts like an emptied text field.
     */
    @Override
    public void onFieldFilled(int id) {
        onInvalid(id);
    }

    @Override
    public void onFieldCleared(int id) {
        onCleared(id);
    }

    /**
     * Sets the text of the next step button (fabNext), when that button shows text.
     */
    public void setNextButtonText(String text) {
        // A FloatingActionButton is not a TextView, so for an icon button the text is ignored.
        View button = findViewById(R.id.fabNext);
        if (button instanceof TextView) {
            ((TextView) button).setText(text);
        }
    }

    public void setupNextButton() {
        // Must run before the button-state methods take effect; until then they do nothing because
        // nextButton is null. On click, the form is validated with errors shown, and an invalid
        // form goes no further.
        nextButton = findViewById(R.id.fabNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm(true)) {
                    // When opened from the result page, every screen except ActivityOsagoAuto
                    // saves the request and finishes to return there. ActivityOsagoAuto, and any
                    // screen not opened from the results, moves on through goNext.
                    if (fromResultPage && !(ActivityOsagoCommon.this instanceof ActivityOsagoAuto)) {
                        OsagoHelper.saveRequest(ActivityOsagoCommon.this, false);
                        finish();
                    } else {
                        goNext();
                    }
                }
            }
        });
    }

    /**
     * Настраивает выпадающий список и скрывает клавиатуру при фокусе на нём
     */
    public void setupDropdown(@NonNull TextInputLayoutSis inputLayout, final AutoCompleteTextView autoCompTV, final String filling) {
        // Passes this activity to bindInput as the field's callback holder. The dropdown values
        // come from NumberParser.numbers(50).
        inputLayout.bindInput(inputLayout.getId(), autoCompTV, filling, this);
        List values = NumberParser.numbers(50);
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, values);
        autoCompTV.setAdapter(adapter);
        // Picking a dropdown item re-evaluates the form through onInvalid.
        autoCompTV.setOnItemClickListener((parent, view, position, id) -> ActivityOsagoCommon.this.onInvalid(inputLayout.getId()));
        autoCompTV.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Focusing the dropdown hides the soft keyboard, since values are picked from the
                // list.
                KeyboardUtils.hideKeyboard(appContext, autoCompTV);
            }
        });
    }

    public void setupToolbar(@StringRes int title, int step, int stepsCount, boolean changeTitle) {
        // Needs a toolbar with id my_awesome_toolbar in the layout, because getSupportActionBar is
        // used right after it is set.
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        supportInvalidateOptionsMenu();
        if (changeTitle) {
            ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        }
        ((TextView) findViewById(R.id.toolbarSubtitle)).setText(getString(R.string.OsagoSubTitle, step, stepsCount));
        // Ends by wiring the next button, so screens that call setupToolbar get the click handler
        // as well.
        setupNextButton();
    }

    /**
     * Проверяет, есть ли поля необходимые для дальнейшего перехода
     */
    public abstract boolean isFormReady();

    /**
     * Проверяет, нужно ли кнопку обновить, нажимаемая или нет
     */
    public void refreshButtonState() {
        if (isFormReady())
            activateNextButton();
        else
            deactivateNextButton();
    }

    public void activateNextButton() {
        // Only a FloatingActionButton or a MaterialButton is restyled; any other or missing button
        // is left unchanged.
        if (nextButton instanceof FloatingActionButton) {
            styleFab(true);
        } else if (nextButton instanceof MaterialButton) {
            styleMaterialButton(true);
        }
    }

    public void deactivateNextButton() {
        if (nextButton instanceof FloatingActionButton) {
            styleFab(false);
        } else if (nextButton instanceof MaterialButton) {
            styleMaterialButton(false);
        }
    }

    public final void styleFab(boolean enabled) {
        // This cast relies on the instanceof check in activateNextButton or deactivateNextButton.
        // Enabled means the secondary tint with the white arrow; disabled means the disabled tint
        // with the plain arrow.
        FloatingActionButton button = (FloatingActionButton) nextButton;
        ColorStateList backcolor = ColorStateList.valueOf(ResourceUtils.getColor(this, enabled ? R.color.secondary : R.color.osago_disabled_btn));
        button.setBackgroundTintList(backcolor);
        button.setImageResource(enabled ? R.drawable.ic_arrow_right_white_svg : R.drawable.ic_arrow_right_svg);
    }

    public final void styleMaterialButton(boolean enabled) {
        // This cast relies on the same instanceof check as styleFab. Enabled gives white text on
        // the secondary tint; disabled gives the default text color on the disabled tint.
        MaterialButton button = (MaterialButton) nextButton;
        button.setTextColor(ResourceUtils.getColor(this, enabled ? android.R.color.white : R.color.my_primary_text_default_material_light));
        button.setBackgroundTintList(ResourceUtils.getColorStateList(this, enabled ? R.color.secondary : R.color.osago_disabled_btn));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate so onEvent can receive ResultEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        appContext = getApplicationContext();
        // The intent extra wins, and the saved value is read only when the intent gives false, so
        // a true flag survives recreation.
        fromResultPage = getIntent().getBooleanExtra("from_result_page", false);
        if (!fromResultPage && savedInstanceState != null) {
            fromResultPage = savedInstanceState.getBoolean("from_result_page", false);
        }
        calculator = OsagoHelper.get(appContext);
        request = calculator.buildRequest();
        // An exact request means a precise calculation, so inexact is its negation.
        inexact = !request.isExact();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(final ResultEvent result) {
        // Any ResultEvent closes the screen, except a failed result on ActivityOsagoResultPage,
        // which stays open.
        if (result.isSuccess() || !(this instanceof ActivityOsagoResultPage))
            finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overwrites the flag from the new intent, defaulting to false when the extra is missing.
        fromResultPage = intent.getBooleanExtra("from_result_page", false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the calculation whenever the screen leaves the foreground.
        cancelCalculation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the flag on recreation.
        outState.putBoolean("from_result_page", fromResultPage);
    }
}
