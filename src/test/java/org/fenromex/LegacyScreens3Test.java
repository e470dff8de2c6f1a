package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import org.fenromex.data.items.koap.Region;
import org.fenromex.ui.RegionDetailsForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Older screens that have no current twin (the region details form), each opened with the input its intent takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyScreens3Test {

    private static Region region(String gibdd, String dover) {
        Region region = new Region();
        region.code = "77";
        region.name = "Москва";
        region.fullName = "г. Москва";
        region.gibddPhone = gibdd;
        region.doverPhone = dover;
        return region;
    }

    private static RegionDetailsForm open(Region region) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionDetailsForm.class)
                .putExtra("region", region);
        RegionDetailsForm form = Robolectric.buildActivity(RegionDetailsForm.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return form;
    }

    @Test
    public void regionPhonesAreListedAndATapDialsTheNumber() {
        RegionDetailsForm form = open(region("(495) 623-78-92\n(495) 694-92-29", "(495) 637-46-56"));
        ExpandableListView list = form.findViewById(R.id.expLVRegions);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tvNotTelephone).getVisibility());
        // name, duty phones with two numbers, trust line with one: all groups open
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(6, list.getCount());
        assertEquals("(495) 694-92-29", list.getItemAtPosition(3));

        // a group tap is swallowed, the groups stay open
        list.performItemClick(null, 1, 1);
        assertEquals(6, list.getCount());

        list.performItemClick(null, 5, 0);
        Intent dial = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74956374656", dial.getDataString());
    }

    @Test
    public void aNumberInInternationalFormIsDialedAsItIs() {
        RegionDetailsForm form = open(region("+7 (495) 623-78-92", null));
        ((ExpandableListView) form.findViewById(R.id.expLVRegions)).performItemClick(null, 2, 0);
        assertEquals("tel:+74956237892", shadowOf(form).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRegionWithoutPhonesSaysSo() {
        RegionDetailsForm form = open(region(null, " \n"));
        assertEquals(View.GONE, form.findViewById(R.id.expLVRegions).getVisibility());
        TextView none = form.findViewById(R.id.tvNotTelephone);
        assertEquals(View.VISIBLE, none.getVisibility());
    }
}
