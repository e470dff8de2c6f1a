/*
 * Shows a list of fines chosen by the integer ids in the launch intent, titled by the
 * "thematicNAme" extra, and opens FinesForm for the tapped row. onCreate resolves each id through
 * FineCatalog in order and hands the list to FinesAdapter with this activity as the click
 * listener. onClick forwards the incoming extras plus the row position.
 */
package main.java.org.fenromex.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.ui.activity.AnimationActivity;

import o.FineCatalog;
import o.Fine;
import o.FinesAdapter;

import org.fenromex.R;

public final class FinesThematicActivity extends AnimationActivity implements View.OnClickListener {
	public String getScreenTitle() {
		return "Тематика";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fines_thematic);
		setScreenName(getScreenTitle());
		setTitle(getIntent().getStringExtra("thematicNAme"));
		// The "finesId" extra must be present. The list keeps the ids' order, so fines[i] is the
		// fine for finesId[i].
		ArrayList<Integer> finesId = getIntent().getIntegerArrayListExtra("finesId");
		List<Fine> fines = new ArrayList<Fine>(finesId.size());
		for (int i = 0; i < finesId.size(); i++) {
			fines.add(FineCatalog.getFine(finesId.get(i)));
		}
		recyclerView = (RecyclerView) findViewById(R.id.fines);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new FinesAdapter(fines, this));
		// Скрываем клавиатуру при открытии активити
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private RecyclerView recyclerView;

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, FinesForm.class);
		// Copies every extra of the launching intent, so FinesForm receives the same "finesId"
		// list alongside "position".
		intent.putExtras(getIntent());
		// Adapter position of the tapped view; for a view that is not attached as a row this is
		// RecyclerView.NO_POSITION (-1).
		intent.putExtra("position", recyclerView.getChildAdapterPosition(view));
		startActivity(intent);
	}
}
