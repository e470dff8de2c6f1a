/*
 * Screen that shows phone numbers for a region passed in the intent as the parcelable "region"
 * extra. RegionAdapter supplies the expandable list. When the list has more than one group, every
 * group is expanded and pinned open, and tapping a child strips the number down to digits and plus
 * signs and opens the dialer. Otherwise the list is hidden in favour of a no-telephone message.
 * The region name is sent to SessionTracker on every creation.
 */
package org.fenromex.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import o.RegionAdapter;
import common.SessionTracker;

import org.fenromex.R;
import org.fenromex.activities.AnalyticsActivity;
import org.fenromex.data.items.koap.Region;

public class RegionDetailsForm extends AnalyticsActivity {

    // описываем текущий регион
    private Region region;
    /**
     * Package-visible so DialOnChildClick can read child numbers back through its form reference.
     */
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

        // Before any group is expanded, the flat row count equals the number of groups, so one
        // group or none leads to the no-information branch.
        int count = expLVRegions.getCount();
        if (count > 1) {
            for (int i1 = 0; i1 < count; i1++) expLVRegions.expandGroup(i1);

            // слушатель нажатий на группу (далаем неактивной ссылку)
            expLVRegions.setOnGroupClickListener(new KeepGroupsExpanded(this));

            // слушатель нажатий на дочерний элемент
            expLVRegions.setOnChildClickListener(new DialOnChildClick(this));
        } else {
            expLVRegions.setVisibility(View.GONE);
            tvNotTelephone.setVisibility(View.VISIBLE);
        }

        SessionTracker.trackRegion(region.name);
    }

    /**
     * Returning true consumes the group tap, so the groups expanded in onCreate cannot be
     * collapsed.
     */
    static final class KeepGroupsExpanded implements ExpandableListView.OnGroupClickListener {
        final RegionDetailsForm form;

        KeepGroupsExpanded(RegionDetailsForm form) {
            super();
            this.form = form;
        }

        // переопределяем обработчик
        @Override
        public final boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            // регистрируем обработчик событий по клике (чтобы ничего не происходило)
            return true;
        }
    }

    /**
     * Turns a tapped child into a dial intent; child text that reduces to no digits or plus signs
     * starts nothing.
     */
    static final class DialOnChildClick implements ExpandableListView.OnChildClickListener {
        final RegionDetailsForm form;

        DialOnChildClick(RegionDetailsForm form) {
            super();
            this.form = form;
        }

        @Override
        public final boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // получаем номер телефона (в виде строки)
            String phoneNumber = (String) form.adapter.getChild(groupPosition, childPosition);
            // локальная переменная, в которую будут "проглатываться" только цифры и +
            StringBuffer myTelephone = new StringBuffer();
            // начинаем перебор строки
            for (int i = 0; i < phoneNumber.length(); i++) {
                // определяем текущий символ
                char currentSymbol = phoneNumber.charAt(i);
                // проверка является ли он допустимым
                if ((currentSymbol >= '0' && currentSymbol <= '9') || '+' == currentSymbol)
                    // проглатываем его
                    myTelephone.append(currentSymbol);
            }

            // проверка на содержание информации в главной переменной
            if (myTelephone.length() != 0) {
                String telephone = myTelephone.toString();

                // проверка на +7
                if (telephone.length() > 3 && !telephone.startsWith("0") && !telephone.startsWith("+")) {
                    telephone = "+7" + telephone;
                }


                try {
                    // ACTION_DIAL only fills in the dialer without placing the call; if no app
                    // handles it, the exception is logged and the tap is still consumed.
                    form.startActivityForResult(new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + telephone)), 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
    }
}
