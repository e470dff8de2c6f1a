/*
 * Row view for a fines document. onFinishInflate finds the child views, getViewHolder builds one
 * ViewHolder from them, and bind fills in the type icon, the id, the prefixed number with its
 * caption, and optionally the fines count and last check date. setSelected swaps in a selected
 * icon, and rebind puts back the type icon of the last bound document. getViewHolder has to run
 * after inflation, because the holder is cached with whatever views exist at its first call.
 */
package main.java.org.fenromex.data.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DateFormatter;
import common.MyFinesDocument;
import common.ServerApi;
import app.core.StringUtils;

import org.fenromex.R;

public class MyFinesDocumentItemView extends LinearLayout {
    private ViewHolder viewHolder;


    public MyFinesDocumentItemView(Context context) {
        super(context);
    }

    public MyFinesDocumentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MyFinesDocumentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    /**
     * Set in onFinishInflate. The holder uses lastCheckView and finesCountView directly; the other
     * views are handed to its constructor.
     */
    private ImageView iconView;
    private TextView nameView;
    private TextView idView;
    private TextView numberView;
    private TextView finesCountView;
    private TextView lastCheckView;


    public void setSelected() {
        getViewHolder().setSelectedIcon();
    }

    /**
     * Does nothing if bind was never called, because setIcon skips a null document.
     */
    public void rebind() {
        ViewHolder holder = getViewHolder();
        holder.setIcon(holder.document);
    }

    /**
     * Its fields shadow the outer view's fields of the same names, so the outer ones are reached
     * through MyFinesDocumentItemView.this.
     */
    public class ViewHolder {
        MyFinesDocument.Item document;
        private final TextView idView;
        private final TextView numberView;
        private final ImageView iconView;
        private final TextView finesCountView;

        /**
         * The views are assigned shifted: idView holds the R.id.name view, numberView holds the
         * R.id.id view, and finesCountView holds the R.id.tvNumber view. So the id text lands in
         * the name view and the caption in the number view.
         */
        ViewHolder(ImageView iconView, TextView nameView, TextView idView, TextView numberView) {
            this.idView = nameView;
            this.numberView = idView;
            this.iconView = iconView;
            this.finesCountView = numberView;
        }

        public void bind(MyFinesDocument.Item document, boolean showCheckResult) {
            this.document = document;

            setIcon(document);
            setIdText(document);
            setNumberAndCaption(document);

            // Hidden when results are not wanted or the count is -1; INVISIBLE keeps the space
            // both views take in the layout.
            if (!showCheckResult || document.finesCount == -1) {
                MyFinesDocumentItemView.this.finesCountView.setVisibility(INVISIBLE);
                lastCheckView.setVisibility(INVISIBLE);
            } else {
                bindLastCheck(document);
                bindFinesCount(document);
            }
        }

        private void setIcon(MyFinesDocument.Item document) {
            if (document != null) {
                // Car gets the car icon; every other type, Driver included, gets the driver icon.
                iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), document.type == ServerApi.VehicleType.Car
                    ? R.drawable.icn_auto
                    : R.drawable.icn_driver));
            }
        }

        private void setSelectedIcon() {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icn_selected));
        }

        private void setIdText(MyFinesDocument.Item document) {
            idView.setText(document.id);
        }

        private void setNumberAndCaption(MyFinesDocument.Item document) {
            String numberStr = document.number;
            // A Car number shows as "СТС: " plus the number, and a Driver number as "ВУ: " plus
            // the number; any other type shows the bare number.
            if(document.type==ServerApi.VehicleType.Car){
                numberStr = "СТС: " + numberStr;
            }else if(document.type==ServerApi.VehicleType.Driver){
                numberStr = "ВУ: " + numberStr;
            }
            numberView.setText(numberStr);
            // A blank caption hides this view with GONE so it takes no space; otherwise the view
            // shows the caption.
            if (StringUtils.isBlank(document.caption)) {
                finesCountView.setVisibility(View.GONE);
            } else {
                finesCountView.setVisibility(VISIBLE);
                finesCountView.setText(document.caption);
            }
        }

        private void bindFinesCount(MyFinesDocument.Item document) {
            if (document.finesCount == -1) {
                MyFinesDocumentItemView.this.finesCountView.setVisibility(INVISIBLE);
                return;
            }

            String message;
            int textColor;
            // Zero shows the no-fines text in the last-check colour. Any other count is formatted
            // with the count and the plural word form StringUtils picks for it, in the counter
            // colour.
            if (document.finesCount == 0) {
                message = getContext().getString(R.string.my_fines_document_no_fines);
                textColor = R.color.my_fines_document_last_check;
            } else {
                String wordForm = StringUtils.getPlural(
                    document.finesCount,
                    new String[] {"штраф", "штрафа", "штрафов"});
                message = getContext().getString(
                    R.string.my_fines_document_fines_count,
                    document.finesCount,
                    wordForm);
                textColor = R.color.my_fines_document_fines_counter;
            }

            MyFinesDocumentItemView.this.finesCountView.setText(message);
            MyFinesDocumentItemView.this.finesCountView.setTextColor(ContextCompat.getColor(getContext(), textColor));
            MyFinesDocumentItemView.this.finesCountView.setVisibility(VISIBLE);
        }

        private void bindLastCheck(MyFinesDocument.Item document) {
            // Zero means there is no check time, so the date view is hidden.
            if (document.lastCheck == 0) {
                lastCheckView.setVisibility(INVISIBLE);
                return;
            }

            DateFormatter formatter = new DateFormatter(document.lastCheck);
            String lastCheckStr = formatter.format("dd.MM.yy");
            lastCheckView.setText(lastCheckStr);
            lastCheckView.setVisibility(VISIBLE);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist in the inflated layout; otherwise findViewById returns null and the
        // field stays null.
        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        idView = (TextView) findViewById(R.id.id);
        numberView = (TextView) findViewById(R.id.tvNumber);
        finesCountView = (TextView) findViewById(R.id.tvFinesCount);
        lastCheckView = (TextView)findViewById(R.id.tvLastCheck);
    }

    public ViewHolder getViewHolder() {
        // Created once and reused; if called before onFinishInflate, it would keep null views.
        if (viewHolder == null) {
            viewHolder = new ViewHolder(iconView, nameView, idView, numberView);
        }
        return viewHolder;
    }
}
