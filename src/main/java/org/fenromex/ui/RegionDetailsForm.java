package org.fenromex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import o.RegionAdapter;
import common.SessionTracker;

import org.fenromex.R;
import org.fenromex.activities.AnalyticsActivity;
import org.fenromex.data.items.koap.Region;

/**
 * Shows the phone numbers of one region as an expandable list.
 */
public class RegionDetailsForm extends AnalyticsActivity {

    // описываем текущий регион
    private Region region;
    RegionAdapter adapter;


    @Override
    public final String getScreenName() {
        return "Region details";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // получение данных из интента
        Intent i = getIntent();
        // получение записи
        region = i.getParcelableExtra("region");
        setContentView(R.layout.fragment_region_telephone);

        // находим элементы
        ExpandableListView expLVRegions = (ExpandableListView) findViewById(R.id.expLVRegions);
        // создаем адаптер
        adapter = new RegionAdapter(this, region);
        expLVRegions.setAdapter(adapter);
        // работа с эелментом если нет информации
        TextView tvNotTelephone = (TextView) findViewById(R.id.tvNotTelephone);

        // Before any group is expanded, the count equals the number of groups, and the loop
        // expands each of them. One group or none shows the no-phone text instead.
        int count = expLVRegions.getCount();
        if (count > 1) {
            for (int i1 = 0; i1 < count; i1++) expLVRegions.expandGroup(i1);

            // слушатель нажатий на группу (далаем неактивной ссылку)
            expLVRegions.setOnGroupClickListener(new RegionDetailsForm$1(this));

            // слушатель нажатий на дочерний элемент
            expLVRegions.setOnChildClickListener(new RegionDetailsForm$2(this));
        } else {
            expLVRegions.setVisibility(View.GONE);
            tvNotTelephone.setVisibility(View.VISIBLE);
        }

        SessionTracker.trackRegion(region.name);
    }
}
