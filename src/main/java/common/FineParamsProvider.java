/*
 * Screens implement this single getter so that others can read their parameters as a map from Long
 * ids to strings.
 */
package common;

import java.util.HashMap;

/**
 * A fines screen that holds the support parameters of what it shows (keys are the
 * FineSupportHelper ARG_ ids), for the support questions and the fine screens it opens.
 */
public interface FineParamsProvider {
    HashMap<Long, String> getParams();
}
