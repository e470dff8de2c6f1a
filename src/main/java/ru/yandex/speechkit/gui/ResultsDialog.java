/*
 * Lists recognition results in an AlertDialog. Tapping a row or its button marks resultSelected,
 * dismisses the dialog and passes that string to onRecognitionDoneInternal. Any other stop reports
 * ERROR_CANCELED from onStop, whether through Cancel, back or dismiss. ResultsAdapter reuses rows,
 * and a Holder in each row's tag keeps the row's current position so that the shared click
 * listeners can look up the item.
 */
package ru.yandex.speechkit.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ResultsDialog extends AlertDialog {
    private final RecognizerActivity recognizerActivity;
    private final ResourceRegistery R;
    /**
     * Set by the click listeners before they dismiss, so onStop can tell a pick from a cancel.
     */
    private boolean resultSelected;

    public ResultsDialog(Context context, RecognizerActivity activity, List<String> results) {
        super(context);
        recognizerActivity = activity;
        R = ResourceRegistery.getInstance();

        setTitle(R.__("string", "bro_common_speech_dialog_title"));
        setInverseBackgroundForced(true);
        setIcon(0);

        View view = View.inflate(context, R.__("layout", "bro_common_speech_search_list"), null);

        Button cancel = (Button)view.findViewById(R.__("id", "bro_common_speech_cancel"));
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed to dismiss, so onStop reports ERROR_CANCELED.
                onBackPressed();
            }
        };
        cancel.setOnClickListener(ocl);

        ListView listView = (ListView)view.findViewById(R.__("id", "bro_common_speech_list"));
        ResultsAdapter adapter = new ResultsAdapter(getContext(), R.__("layout", "bro_common_speech_search_list_item"), results);
        listView.setAdapter(adapter);

        setView(view);
    }

    @Override
    public void onStop() {
        if (!resultSelected) {
            recognizerActivity.onErrorInternal(ru.yandex.speechkit.Error.ERROR_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    class ResultsAdapter extends ArrayAdapter<String> {
        public ResultsAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        class Holder {
            int position;
            TextView textView;
            ImageButton button;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view = convertView;
            // A new row is inflated and wired once. The same Holder is tagged on both the row and
            // its button, so either listener can read the position.
            if (view == null) {
                view = View.inflate(getContext(), R.__("layout", "bro_common_speech_search_list_item"), null);
                view.setOnClickListener(itemClickListener);

                holder = new Holder();
                holder.textView = (TextView) view.findViewById(R.__("id", "bro_common_speech_text"));
                holder.button = (ImageButton) view.findViewById(R.__("id", "bro_common_speech_button"));
                holder.button.setTag(holder);
                holder.button.setFocusable(true);
                holder.button.setClickable(true);

                holder.button.setOnClickListener(tapAheadClickListener);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // The position is updated on every bind because reused rows move between positions.
            // The listeners read it only at click time.
            holder.position = position;
            holder.textView.setText(getItem(position));

            view.setOnClickListener(itemClickListener);

            return view;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before dismiss because onStop checks it when the dialog stops.
                resultSelected = true;
                dismiss();
                // The row's tag holds the Holder, whose position picks the string passed on.
                recognizerActivity.onRecognitionDoneInternal(getItem(((Holder) view.getTag()).position));
            }
        };

        private View.OnClickListener tapAheadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultSelected = true;
                dismiss();
                // The button's tag is the same Holder as the row's, so both listeners pass the
                // same item.
                String query = getItem(((Holder) view.getTag()).position);
                recognizerActivity.onRecognitionDoneInternal(query);
            }
        };
    }
}
