/*
 * Renders the header row of one group in the fines list. Once inflation finishes, onFinishInflate
 * looks up each child view by id into public fields, and getViewHolder copies those references
 * into an inner ViewHolder. The holder's bind then sets title, icons, counter, dividers and the
 * add-document area from the flags it receives, and calls updateDividers for the separators.
 * Because ViewHolder is an inner class, its getContext and getResources calls resolve to this
 * outer view.
 */
package org.fenromex.data.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.FinesGroup;
import app.core.TextHelper;
import app.core.ArticleStorage;

import org.fenromex.R;
import org.fenromex.ui.activity.BrowserActivity;
import org.fenromex.ui.activity.fines.ActivityFinesAbstract;
import org.fenromex.ui.dialogs.InnDocumentDialog;

public class MyFinesListGroupView extends LinearLayout {

    public MyFinesListGroupView(Context context) {
        super(context);
    }

    public MyFinesListGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MyFinesListGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call only after onFinishInflate; before that every field is still null and the holder would
     * keep the nulls.
     */
    public ViewHolder getViewHolder() {
        return new ViewHolder(titleView, finesCounterView, expandDivider, lineDivider, expandIcon, addVuLayout, groupDivider, paidLoadingView,
                checkFinesButton, checkOrderButton, expandLineDivider, addInnButton, infoBlockLayout);
    }

    public ViewGroup infoBlockLayout;

    public TextView titleView;
    public TextView finesCounterView;
    public View expandDivider;
    public View lineDivider;
    public ImageView expandIcon;
    public View addVuLayout;
    public View groupDivider;
    public View paidLoadingView;
    public TextView checkFinesButton;
    public TextView checkOrderButton;
    public View expandLineDivider;
    public View addInnButton;

    /**
     * Each lookup expects the inflated layout to contain that id; a missing id leaves the field
     * null, and a child of another type fails its cast with ClassCastException.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.title);
        finesCounterView = (TextView) findViewById(R.id.finesCounter);
        expandDivider = findViewById(R.id.expandDivider);
        lineDivider = findViewById(R.id.lineDivider);
        expandIcon = (ImageView) findViewById(R.id.ivExpand);
        addVuLayout = findViewById(R.id.layoutAddVu);
        groupDivider = findViewById(R.id.groupDivider);
        paidLoadingView = findViewById(R.id.pbPaidLoading);
        checkFinesButton = (TextView) findViewById(R.id.btnCheckFines);
        checkOrderButton = (TextView) findViewById(R.id.btnCheckOrder);
        expandLineDivider = findViewById(R.id.expandLineDivider);
        addInnButton = findViewById(R.id.btnAddInn);
        infoBlockLayout = (ViewGroup) findViewById(R.id.layoutInfoBlockInFines);
    }

    public class ViewHolder {
        public final TextView titleView;
        public final TextView finesCounterView;
        public final View expandDivider;
        public View lineDivider;
        public ImageView expandIcon;
        public View addVuLayout;
        public View groupDivider;
        public View paidLoadingView;
        public TextView checkFinesButton;
        public TextView checkOrderButton;
        public View expandLineDivider;
        public View addInnButton;
        public ViewGroup infoBlockLayout;

        public ViewHolder(TextView titleView, TextView finesCounterView, View expandDivider, View lineDivider, ImageView expandIcon, View addVuLayout, View groupDivider, View paidLoadingView,
                   TextView checkFinesButton, TextView checkOrderButton, View expandLineDivider, View addInnButton, ViewGroup infoBlockLayout) {
            this.titleView = titleView;
            this.finesCounterView = finesCounterView;
            this.expandDivider = expandDivider;
            this.lineDivider = lineDivider;
            this.expandIcon = expandIcon;
            this.addVuLayout = addVuLayout;
            this.groupDivider = groupDivider;
            this.paidLoadingView = paidLoadingView;
            this.checkFinesButton = checkFinesButton;
            this.checkOrderButton = checkOrderButton;
            this.expandLineDivider = expandLineDivider;
            this.addInnButton = addInnButton;
            this.infoBlockLayout = infoBlockLayout;
        }

        /**
         * Calls ArticleStorage.reportInnBlockClick first, then calls BrowserActivity.openInnHelp
         * when MyFinesListAdapter.isNoIndex(position) is true, or shows InnDocumentDialog for that
         * position otherwise. The context is cast to Activity or ActivityFinesAbstract, so the
         * view must sit in such an activity or the cast throws.
         */
        private void handleItemClick(int position, boolean isNow, View view) {
            ArticleStorage.reportInnBlockClick();
            if (MyFinesListAdapter.isNoIndex(position)){
                BrowserActivity.openInnHelp((Activity) getContext());
            } else {
                InnDocumentDialog.Companion.show((ActivityFinesAbstract) getContext(), true, position, isNow);
            }
        }

        /**
         * isNow true picks my_fines_document_no_pay and false picks my_fines_document_no_fines;
         * bind passes whether documentType is 2.
         */
        public final String getDocumentText(boolean isNow) {
            return getResources().getString(isNow ? R.string.my_fines_document_no_pay : R.string.my_fines_document_no_fines);
        }

        /**
         * Chooses which of the three separators show under the header. Type 3 depends only on
         * checked and isLastGroup; otherwise an expanded, last or type 0 group gets a divider of
         * its own, and any other collapsed group gets only expandLineDivider.
         */
        public final void updateDividers(boolean hasExpandDivider, boolean isLastGroup, int type, boolean checked) {
            if (type == 3) {
                // When checked, the group divider appears only under the last group; unchecked
                // shows the line divider instead.
                if (checked) {
                    lineDivider.setVisibility(View.GONE);
                    if (isLastGroup) {
                        groupDivider.setVisibility(View.VISIBLE);
                    } else {
                        groupDivider.setVisibility(View.GONE);
                    }
                } else {
                    lineDivider.setVisibility(View.VISIBLE);
                    groupDivider.setVisibility(View.GONE);
                }
                expandLineDivider.setVisibility(View.GONE);
            } else if (hasExpandDivider || isLastGroup || type == 0) {
                if (type == 0) {
                    groupDivider.setVisibility(View.GONE);
                    lineDivider.setVisibility(View.VISIBLE);
                } else {
                    groupDivider.setVisibility(View.VISIBLE);
                    lineDivider.setVisibility(View.GONE);
                }
                expandLineDivider.setVisibility(View.GONE);
            } else {
                groupDivider.setVisibility(View.GONE);
                lineDivider.setVisibility(View.GONE);
                expandLineDivider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Binds one group to the header. hasExpandDivider picks the up chevron and drives the
         * divider choices; documentType selects the divider style and, when 2, the payment
         * wording; an innPosition of -1 means there is no document position to show or link. The
         * context must be an ActivityFinesAbstract for the info block and the add button.
         */
        public void bind(FinesGroup group, boolean hasChildren, boolean hasExpandDivider, boolean isLastGroup,
                         boolean paidGroup, boolean showCounter, boolean showAddVu, int checkFinesType,
                         boolean paidLoading, int documentType, int innPosition, boolean isNow, boolean checked, boolean needShowDocumentInfoBlock) {
            titleView.setText(group.getTitle());

            // While paid data loads, the progress view takes the chevron's place; otherwise the
            // chevron points up when hasExpandDivider is set and down when it is not.
            if (paidLoading) {
                expandIcon.setVisibility(View.GONE);
                paidLoadingView.setVisibility(View.VISIBLE);
            } else {
                expandIcon.setVisibility(View.VISIBLE);
                paidLoadingView.setVisibility(View.GONE);
                if (hasExpandDivider) {
                    expandIcon.setImageResource(R.drawable.ic_chevron_up_svg);
                } else {
                    expandIcon.setImageResource(R.drawable.ic_chevron_down_svg);
                }
            }

            // With children and hasExpandDivider both set, the divider always shows. Otherwise it
            // shows only when collapsed and the group is paid, of documentType 2, or of
            // documentType 1 without the info block; && binds tighter than ||, so
            // needShowDocumentInfoBlock matters only for type 1. Example: type 1, info block
            // needed, not paid, collapsed hides it.
            if (!hasExpandDivider || !hasChildren) {
                if ((paidGroup || documentType == 1 && !needShowDocumentInfoBlock || documentType == 2) && !hasExpandDivider) {
                    expandDivider.setVisibility(View.VISIBLE);
                } else {
                    expandDivider.setVisibility(View.GONE);
                }
            } else {
                expandDivider.setVisibility(View.VISIBLE);
            }

            updateDividers(hasExpandDivider, isLastGroup, documentType, checked);

            // documentType 2 switches the counter to payment wording: the no_pay document text and
            // the payTaxPlural forms.
            boolean paidInfo = 2 == documentType;

            if (showCounter) {
                finesCounterView.setVisibility(View.VISIBLE);
                // Groups with children show the document text instead of a count.
                if (hasChildren) {
                    finesCounterView.setText(getDocumentText(paidInfo));
                } else {
                    // Example: 3 fines give "3 " followed by the word TextHelper.pluralize returns
                    // for 3 from the chosen array; 0 fines fall back to the document text.
                    int count = group.getFines().size();
                    if (count == 0) {
                        finesCounterView.setText(getDocumentText(paidInfo));
                    } else {
                        String plur = TextHelper.pluralize(count, getResources().getStringArray(paidInfo ? R.array.payTaxPlural : R.array.finesPlural));
                        String counterText = count + " " + plur;
                        finesCounterView.setText(counterText);
                    }
                }
            } else {
                // INVISIBLE keeps the counter's space in the layout, unlike GONE, so the row does
                // not shift.
                finesCounterView.setVisibility(View.INVISIBLE);
            }

            if (showAddVu) {
                addVuLayout.setVisibility(View.VISIBLE);
                // type 0 shows the info block instead of the check buttons
                if (checkFinesType == 0){
                    checkFinesButton.setVisibility(View.GONE);
                    addInnButton.setVisibility(View.GONE);

                    // The info block is filled by MyFinesListAdapter.bindVehicleAds only when a
                    // document position exists; -1 hides it.
                    if (innPosition != -1){
                        infoBlockLayout.setVisibility(View.VISIBLE);
                        MyFinesListAdapter.bindVehicleAds((ActivityFinesAbstract) getContext(), infoBlockLayout, innPosition, true, isNow);
                    } else {
                        infoBlockLayout.setVisibility(View.GONE);
                    }

                } else {
                    infoBlockLayout.setVisibility(View.GONE);

                    // Types other than 1 and 2 leave the button text as the layout or a previous
                    // bind set it.
                    if (checkFinesType == 1){
                        checkFinesButton.setText(R.string.EmptyFines_Check_Auto_Link);
                    } else if (checkFinesType == 2){
                        checkFinesButton.setText(R.string.EmptyFines_Check_Driver_Link);
                    }
                    checkFinesButton.setVisibility(View.VISIBLE);

                    if (innPosition != -1){
                        addInnButton.setVisibility(View.VISIBLE);
                        // Each bind replaces the listener, capturing this bind's innPosition and
                        // isNow for handleItemClick.
                        addInnButton.setOnClickListener(v -> handleItemClick(innPosition, isNow, v));
                    } else {
                        addInnButton.setVisibility(View.GONE);
                    }
                }
            } else {
                addVuLayout.setVisibility(View.GONE);
                addInnButton.setVisibility(View.GONE);
                infoBlockLayout.setVisibility(View.GONE);
            }
        }
    }
}
