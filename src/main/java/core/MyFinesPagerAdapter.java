/*
 * Feeds a ViewPager two fixed pages, each created in getItem as a Page fragment whose arguments
 * carry that page's fines and the one message chosen for it. The adapter holds both lists and the
 * three error strings for its lifetime. Page reads only its arguments, so the fragment manager can
 * rebuild it without the adapter's fields.
 */
package core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.StringUtils;
import org.fenromex.R;
import org.fenromex.data.items.fine.MyFineInfo;

/**
 * The two pages of the older fines list: the GIBDD base's fines and the GIS GMP's unpaid fines.
 * A page shows the server's error when there is one, else its own base's error, else "no unpaid
 * fines" when it has none; its fines are listed below.
 */
public class MyFinesPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<MyFineInfo> gibddFines;
    private final List<MyFineInfo> gisFines;
    private final String gibddError;
    private final String gisError;
    private final String serverError;

    public MyFinesPagerAdapter(Context context, FragmentManager manager, List<MyFineInfo> gibddFines,
                               List<MyFineInfo> gisFines, String gibddError, String gisError,
                               String serverError, int carPosition) {
        // With this behaviour only the visible page is resumed, and the other page stays started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.gibddFines = gibddFines;
        this.gisFines = gisFines;
        this.gibddError = gibddError;
        this.gisError = gisError;
        this.serverError = serverError;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is the GIBDD tab; any other position gets the GIS title.
        return context.getString(position == 0 ? R.string.my_fines_tab_gibdd : R.string.my_fines_tab_gis);
    }

    @Override
    public Fragment getItem(int position) {
        List<MyFineInfo> fines = position == 0 ? gibddFines : gisFines;
        // Example: serverError is empty, gibddError is "x", and there are no GIBDD fines, so page
        // 0 shows "x". Page 1, with no gisError and no fines, shows the no-unpaid-fines text. With
        // fines and no error, the message stays empty and Page hides it.
        String message = !StringUtils.isEmpty(serverError) ? serverError : position == 0 ? gibddError : gisError;
        if (StringUtils.isEmpty(message) && fines.isEmpty()) {
            message = context.getString(R.string.my_fines_no_unpaid_fines);
        }
        Bundle arguments = new Bundle();
        // The list is copied into an ArrayList because the bundle stores only ArrayList, which
        // also requires MyFineInfo to be Parcelable.
        arguments.putParcelableArrayList("fines", new ArrayList<>(fines));
        arguments.putString("message", message);
        Page page = new Page();
        page.setArguments(arguments);
        return page;
    }

    /** One page: its message, and its fines by description with the amount. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is inflated without attaching, since the pager adds the page view itself.
            View view = inflater.inflate(R.layout.my_fines_page, container, false);
            String message = requireArguments().getString("message");
            TextView messageView = view.findViewById(R.id.tvFinesMessage);
            messageView.setText(message);
            messageView.setVisibility(StringUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            // The list comes from the arguments written in getItem, so a recreated page still has
            // its fines.
            final List<MyFineInfo> fines = requireArguments().getParcelableArrayList("fines");
            ((ListView) view.findViewById(R.id.finesList)).setAdapter(
                    new ArrayAdapter<MyFineInfo>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, fines) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // super.getView inflates or reuses simple_list_item_2 and sets text1
                            // from the item's toString. The lines below overwrite text1 with the
                            // description and fill text2, which ArrayAdapter leaves untouched,
                            // using Page's getString for the amount format.
                            View row = super.getView(position, convertView, parent);
                            MyFineInfo fine = getItem(position);
                            ((TextView) row.findViewById(android.R.id.text1)).setText(fine.getArticleDescription());
                            ((TextView) row.findViewById(android.R.id.text2)).setText(
                                    getString(R.string.my_fines_currency_format, fine.getAmount()));
                            return row;
                        }
                    });
            return view;
        }
    }
}
