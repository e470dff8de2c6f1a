package o;

import java.util.HashMap;

/** A screen that hands its support-form parameters to the support screens. */
public interface FormParamsHolder {
    HashMap<String, String> getFormParams();
}
