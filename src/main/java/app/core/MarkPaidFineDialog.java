/*
 * Bottom-sheet dialog with a paid button for a fine, using road texts when the fine is a toll
 * road. show2 stores the fine and the close-activity flag in the fragment arguments, and
 * onCreateView reads them back, picks texts and wires the help link and the paid button. The
 * button posts a PaidStatusEvent and, when requested, a second event after dismissing.
 */
package app.core;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.fenromex.R;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.dialogs.BottomSheetDialogBase;

public class MarkPaidFineDialog extends BottomSheetDialogBase {
    public MyFineInfo fineInfo;
    public boolean closeActivity = false;

    public MarkPaidFineDialog() {
    }

    /**
     * Opens fine details for the current fine with an empty map, a fixed numeric argument and a
     * fixed label. It is reached only through the help link's click listener.
     */
    private void logPaidFineDialog(View view) {
        FineSupportHelper.showFineDetailsDefault(getActivity(), fineInfo, new HashMap<>(), 42475L, "Диалог оплаченного штрафа");
    }

    /** The same as {@link #show2}. */
    public static void show(AppCompatActivity activity, MyFineInfo fineInfo, boolean closeActivity) {
        show2(activity, fineInfo, closeActivity);
    }

    public static void show2(final AppCompatActivity activity, MyFineInfo fineInfo, boolean closeActivity) {
        // Nothing happens when there is no live activity, or when a fragment with the same tag is
        // already attached. So at most one of these dialogs is added through this method.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentPaidFine");
        if (fragment != null) {
            return;
        }
        // Keeping the values in arguments rather than in fields lets them survive fragment
        // recreation.
        Bundle bundle = new Bundle();
        bundle.putParcelable("fine_info", fineInfo);
        bundle.putBoolean("close_activity", closeActivity);
        MarkPaidFineDialog df = new MarkPaidFineDialog();
        df.setArguments(bundle);
        df.show(activity.getSupportFragmentManager(), "DialogFragmentPaidFine");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must come from show2 or an equivalent bundle. Without them getArguments() is
        // null, and a missing fine_info makes isTollRoad throw.
        fineInfo = getArguments().getParcelable("fine_info");
        closeActivity = getArguments().getBoolean("close_activity");

        View contentView = View.inflate(getContext(), R.layout.dialog_fragment_mark_paid, null);

        final boolean toll = fineInfo.isTollRoad();

        final TextView tvLinkHelp = (TextView) contentView.findViewById(R.id.tvLinkHelp);
        // For toll roads the help link is hidden and the title and message are replaced with road
        // texts. Otherwise the layout's texts stay and the link is underlined.
        if (toll) {
            tvLinkHelp.setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.tvPaidTitle)).setText(R.string.DialogPaidRoadTitle);
            ((TextView) contentView.findViewById(R.id.tvPaidMessage)).setText(R.string.DialogPaidRoadMessage);
        } else {
            tvLinkHelp.setOnClickListener(this::logPaidFineDialog);
            tvLinkHelp.setPaintFlags(tvLinkHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        // Toast and payment event go out before dismiss(); the close-activity event is posted last and
        // only when requested.
        contentView.findViewById(R.id.btnPaid).setOnClickListener((v) -> {
            Toast.makeText(getActivity(), toll ? R.string.DialogPaidRoadMarkPaidFin : R.string.DialogPaidFineMarkPaidFin , Toast.LENGTH_SHORT).show();
            EventDispatcher.getDefault().post(new PaidStatusEvent());
            dismiss();
            if (closeActivity) {
                EventDispatcher.getDefault().post(new core.EventMessage());
            }
        });

        // Reported on every view creation, including after recreation.
        ArticleStorage.reportFinesPaidDialog();

        return contentView;
    }
}
