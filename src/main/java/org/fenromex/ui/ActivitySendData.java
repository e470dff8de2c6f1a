/*
 * Computes a total of fines and the earliest check time across saved cars and driver licences, and
 * returns them as the activity result. summarize walks one document list and, for each document
 * number, chooses between a cached server count and a locally counted one by comparing their
 * times. getSummary runs it for cars and then drivers, carrying the running totals forward.
 * onCreate arms a delayed close, computes the summary on the main thread, sets the result and
 * finishes; onDestroy cancels the delayed close.
 */
package org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.core.StringUtils;

import org.fenromex.data.CacheUserData;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;

public class ActivitySendData extends Activity {

    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable closeTask;

    /**
     * Running totals: fineCount adds the positive per-document counts; timestamp is the smallest
     * non-zero time, or 0 when there is none.
     */
    public static class SendSummary {
        public int fineCount;
        public long timestamp;

        public SendSummary(int fineCount, long timestamp) {
            this.fineCount = fineCount;
            this.timestamp = timestamp;
        }
    }

    public static SendSummary summarize(Context ctx, boolean driverLicense, int fineCount, long timestamp) {
        List<String> keys = new ArrayList<>();
        // Both lists hold DocInfoAdv entries (loadCar and loadDriver build them).
        List<DocInfo> list = driverLicense
                ? MyFinesUserData.loadDrivers(ctx)
                : MyFinesUserData.loadCars(ctx);
        for (DocInfo docInfo : list) {
            DocInfoAdv docInfoAdv = (DocInfoAdv) docInfo;
            String key = docInfoAdv.getNumber();
            // Documents with no number are skipped, and a repeated number is counted once within
            // one call.
            if (!StringUtils.isEmpty(key) && !keys.contains(key)) {
                keys.add(key);
                int i = docInfoAdv.getIndex();
                long sdd = driverLicense
                        ? CacheUserData.getDriverGisTime(ctx, i)
                        : CacheUserData.getCarGisTime(ctx, i);
                // The server time is multiplied by 1000 so it is compared on the same scale as
                // sdd.
                long server = ( driverLicense
                        ? CacheUserData.getDriverServerTime(ctx, key)
                        : CacheUserData.getCarServerTime(ctx, key)) * 1000L;
                int s;
                // The newer source wins. When the server time is not older, its cached count is
                // used and sdd takes the server time; a cached count of -1 falls back to the GIS
                // count with its own time. Example: server time 100 becomes 100000, sdd is 90000,
                // and a server count of 3 gives s 3 and sdd 100000.
                if (server >= sdd) {
                    s = driverLicense
                            ? CacheUserData.getDriverServerCount(ctx, key)
                            : CacheUserData.getCarServerCount(ctx, key);
                    if (s == -1) {
                        s = MyFinesUserData.countGisUnpaidFines(ctx, i, key, driverLicense);
                    } else {
                        sdd = server;
                    }
                } else {
                    // GIS data is newer here; if it yields -1, the cached server count and the
                    // server time are used instead.
                    s = MyFinesUserData.countGisUnpaidFines(ctx, i, key, driverLicense);
                    if (s ==-1){
                        s = (driverLicense
                                ? CacheUserData.getDriverServerCount(ctx,key)
                                : CacheUserData.getCarServerCount(ctx,key));
                        sdd = server;
                    }
                }
                // A -1 that remains after both sources is ignored rather than subtracted.
                if (s > 0) {
                    fineCount+=s;
                }
                // Keeps the earliest non-zero time; an input timestamp of 0 means no time has been
                // seen yet.
                if (sdd > 0 && (timestamp == 0 || timestamp > sdd)) {
                    timestamp = sdd;
                }
            }
        }
        return new SendSummary(fineCount, timestamp);
    }

    public static SendSummary getSummary(Context context) {
        SendSummary s1 = summarize(context, false, 0, 0);
        // The keys list is local to each call, so a number present among both cars and drivers
        // counts in each pass.
        SendSummary s2 = summarize(context, true, s1.fineCount, s1.timestamp);

        return new SendSummary(s2.fineCount, s2.timestamp);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getApplicationContext();

        this.closeTask = new Runnable() {
            @Override
            public void run() {
                ActivitySendData.this.setResult(0);
                ActivitySendData.this.finish();
            }
        };

        // Fallback close after CloseActivityTime milliseconds (default 3000), with result 0.
        this.handler.postDelayed(this.closeTask,
                this.getIntent().getIntExtra("CloseActivityTime", 3000));

        final SendSummary li = ActivitySendData.getSummary(context);

        Intent intent = new Intent();
        intent.putExtra("FinesCount", li.fineCount);
        // Returned divided by 1000; for example, 100000 becomes 100.
        intent.putExtra("FinesTimestamp", li.timestamp / 1000);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending close task so it does not run after the activity is destroyed.
        if (handler != null && closeTask != null)
            handler.removeCallbacks(closeTask);
    }
}
