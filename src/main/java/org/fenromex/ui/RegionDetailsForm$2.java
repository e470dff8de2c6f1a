package org.fenromex.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

final class RegionDetailsForm$2 implements ExpandableListView.OnChildClickListener {
    final RegionDetailsForm RegionDetailsForm;

    RegionDetailsForm$2(RegionDetailsForm regiondetailsform) {
        super();
        RegionDetailsForm = regiondetailsform;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // получаем номер телефона (в виде строки)
        String phoneNumber = (String) RegionDetailsForm.adapter.getChild(groupPosition, childPosition);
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
                // ACTION_DIAL only fills in the dialer and does not place the call. Without a
                // dialer the exception is just logged.
                RegionDetailsForm.startActivityForResult(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + telephone)), 1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The click is always consumed, even when no digits were found.
        return true;
    }
}
