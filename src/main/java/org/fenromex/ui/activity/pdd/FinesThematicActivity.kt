/*
 * Lists the fines whose ids arrive in the "finesId" extra, in that order. A row click opens
 * FinesForm, forwarding all of this activity's extras together with the clicked row's index as
 * "position".
 */
package org.fenromex.ui.activity.pdd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Fine
import app.core.FineRepository
import app.core.FinesAdapter
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity

class FinesThematicActivity : AnimationActivity(), View.OnClickListener {
    private lateinit var listView: RecyclerView

    override fun onClick(v: View) {
        val i = Intent(this@FinesThematicActivity, FinesForm::class.java)
        i.putExtras(intent)
        // getChildAdapterPosition maps the clicked row view back to its adapter position, so the
        // third row gives 2.
        i.putExtra("position", listView.getChildAdapterPosition(v))
        startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fines_thematic)
        setupToolbarWithTitle(intent.getStringExtra("thematicNAme"))

        // The repository is initialised before any getFine call. The "finesId" extra is required,
        // since the non-null assertion below rejects its absence.
        FineRepository.init(applicationContext)
        val finesId = intent.getIntegerArrayListExtra("finesId")
        val fines = ArrayList<Fine>(finesId!!.size)
        for (finId in finesId) {
            val fine = FineRepository.getFine(finId)
            fines.add(fine)
        }
        listView = findViewById(R.id.fines)
        listView.setLayoutManager(LinearLayoutManager(this))
        listView.setAdapter(FinesAdapter(applicationContext, fines, this))

        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    companion object
}
