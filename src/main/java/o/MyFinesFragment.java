/*
 * Shows one car's fines list as a child fragment inside a FrameLayout this fragment creates
 * itself. The car arrives through the fragment arguments. onViewCreated turns them into the
 * child's arguments, on first creation only. onStart creates the AdController that refreshAds uses
 * later.
 */
package o;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import common.AdController;
import common.AdsStatus;
import org.fenromex.R;
import org.fenromex.data.extra.ExtraFineCarInfo;
import org.fenromex.data.extra.ExtraFineDocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.ui.fragments.MyFinesCarListFragment;

/**
 * The fines of one stored car for the oldest fines request screen: the current car fines list
 * (MyFinesCarListFragment, which checks the car on the fines server) shown inside it, given the
 * car as the current documents list gives it. Its ad banner is refreshed as ActivityWithAds
 * refreshes its own.
 */
public class MyFinesFragment extends Fragment {
    private AdController adController;

    /**
     * The system needs this empty constructor to re-create the fragment; its arguments come back
     * from the saved state.
     */
    public MyFinesFragment() {
    }

    public MyFinesFragment(DocInfoAdv carInfo, int carIndex) {
        // Keeping the car in the arguments bundle rather than in fields lets it survive
        // re-creation through the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putInt("carIndex", carIndex);
        arguments.putParcelable("carInfo", carInfo);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The child transaction adds the list into this id, and the restored child uses it to find
        // its container again.
        frame.setId(R.id.myFinesCarFragment);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored screen gets its list back from the child fragment manager.
        if (savedInstanceState == null) {
            // requireArguments throws if the fragment was made with the empty constructor and
            // never given arguments.
            DocInfoAdv carInfo = requireArguments().getParcelable("carInfo");
            Bundle arguments = new Bundle();
            arguments.putParcelable("doc_info", new ExtraFineDocInfo());
            arguments.putParcelable("new_car_name",
                    new ExtraFineCarInfo(requireArguments().getInt("carIndex"), carInfo.getNumber()));
            MyFinesCarListFragment fragment = new MyFinesCarListFragment();
            fragment.setArguments(arguments);
            getChildFragmentManager().beginTransaction().add(R.id.myFinesCarFragment, fragment).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adController == null) {
            // The controller is created once, on the first onStart, with the host activity; later
            // starts reuse it.
            adController = new AdController(requireActivity());
        }
    }

    /** Nothing is refreshed before the first onStart or while ads are disabled. */
    public void refreshAds() {
        if (adController != null && AdsStatus.isAdsEnabled(requireContext())) {
            adController.refresh();
        }
    }
}
