/*
 * Robolectric smoke test of the build. The application context must have the expected package and
 * a label equal to app_name. A DocInfo written to a Parcel and read back must equal the original
 * and keep its name.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.fenromex.data.items.doc_info.DocInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build: the app's code, manifest and aapt-made resources load together under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appCodeAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("org.fenromex", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());

        DocInfo doc = new DocInfo(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина");
        Parcel parcel = Parcel.obtain();
        doc.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        DocInfo read = DocInfo.CREATOR.createFromParcel(parcel);
        assertEquals(doc, read);
        assertEquals("Моя машина", read.getName());
    }
}
