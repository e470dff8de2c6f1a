/*
 * Answers any broadcast it receives by sending UPDATE_FINES with the fine count and the summary
 * timestamp divided by 1000, both taken from ActivitySendData.
 */
package main.java.org.fenromex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.fenromex.ui.ActivitySendData

class FinesInfoReceiver: BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val info = ActivitySendData.getSummary(context)
    val uIntent = Intent("com.smartdriver.antiradar.UPDATE_FINES")
    uIntent.putExtra("FinesCount", info.fineCount)
    uIntent.putExtra("FinesTimestamp", info.timestamp / 1000)
    context.sendBroadcast(uIntent)
  }
}
