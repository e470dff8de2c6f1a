/*
 * A bordered icon field that holds a City. Binding stores the city, shows its screen name through
 * the value-change path and installs the icon click listener. Later updates only replace the city
 * and its displayed text.
 */
package main.java.org.fenromex.ui.views.border;

import android.content.Context;
import android.util.AttributeSet;

import org.fenromex.ui.views.TextInputEditTextWithIcon;
import org.fenromex.ui.views.TextInputLayoutSis;
import org.fenromex.ui.views.border.BorderLayoutIcon;
import main.java.org.fenromex.utils.osago.city.City;

public class BorderLayoutCity extends BorderLayoutIcon {

    public City city;


    public BorderLayoutCity(Context context) {
        super(context);
    }

    public BorderLayoutCity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderLayoutCity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindCity(int callbackId, City city, TextInputLayoutSis.ValueChangeListener layoutListener, TextInputEditTextWithIcon.IconClickListener iconClickListener) {
        this.city = city;
        // The city must not be null here, because getScreenName is called on it directly.
        setValueWithListener(callbackId, city.getScreenName(), layoutListener);
        this.iconListener = iconClickListener;
    }

    public void updateCity(City city){
        // A null update is ignored, keeping the previous city and text; otherwise the name goes
        // straight into valueView and the label is made visible.
        if(city!=null){
            this.city = city;
            valueView.setText(city.getScreenName());
            labelView.setVisibility(VISIBLE);
        }
    }

    public City getCity(){
        return city;
    }
}
