/*
 * Round-trips two NewOrderResponse objects, one successful and one failed, through a Bundle
 * written to a Parcel and read back.
 */
package ru.fenromex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.fenromex.analytics.purchases.network.backend.models.NewOrderResponse;

@RunWith(RobolectricTestRunner.class)
public class PurchaseModelsTest {
    /** A missing error code travels as a 0 flag and comes back null; Android finds the companion CREATOR. */
    @Test
    public void orderResponseKeepsAbsentErrorCodeThroughAParcel() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ok", new NewOrderResponse("order-1", null, null));
        bundle.putParcelable("failed", new NewOrderResponse(null, 404L, "not found"));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start; read from the write position, the parcel would yield no bundle.
        parcel.setDataPosition(0);
        // The model's class loader lets the bundle rebuild the parcelables when they are read.
        Bundle read = parcel.readBundle(NewOrderResponse.class.getClassLoader());

        NewOrderResponse ok = read.getParcelable("ok");
        assertEquals("order-1", ok.getOrderId());
        assertNull(ok.getErrorCode());
        NewOrderResponse failed = read.getParcelable("failed");
        // The boxed Long keeps 404 apart from the null of the successful response.
        assertEquals(Long.valueOf(404L), failed.getErrorCode());
        assertEquals("not found", failed.getErrorMessage());
    }
}
