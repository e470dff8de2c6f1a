/*
 * Gives the STS tip link the request button's click behaviour, all inherited from
 * RequestClickListener.
 */
package common;

import main.java.org.reactivephone.ui.MyFinesAddCarActivity;

/**
 * The older add-car form's "where is the STS number" link: passes the tap to the form's onClick,
 * as its request button does.
 */
public class StsTipClickListener extends RequestClickListener {

    public StsTipClickListener(MyFinesAddCarActivity activity) {
        super(activity);
    }
}
