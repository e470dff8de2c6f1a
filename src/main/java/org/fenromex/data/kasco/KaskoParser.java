/*
 * Turns a JSON response into a KaskoResult made of the top-level request_id and one KaskoCompany
 * per accepted program. A company's program may be a single object or an array of objects, and
 * each one goes through setProgramInfo. Any JSONException makes parseJSON return null rather than
 * a partial result.
 */
package main.java.org.fenromex.data.kasco;

import main.java.org.fenromex.data.kasco.item.KaskoCompany;
import main.java.org.fenromex.data.kasco.item.KaskoResult;

import common.RateFormatter;
import app.core.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaskoParser {

    public KaskoResult parseJSON(String toParse) {
        KaskoResult result = new KaskoResult();
        try {
            JSONObject json = new JSONObject(toParse);
            // request_id and company are required: getString and getJSONArray throw when they are
            // missing, which ends in the null return below.
            result.setRequestId(json.getString("request_id"));
            JSONArray companyJSON = json.getJSONArray("company");

            for (int i = 0; i < companyJSON.length(); i++) {
                JSONObject companyObj = companyJSON.getJSONObject(i);
                String companyName = companyObj.optString("company_name", "");
                // optJSONArray gives null when program is missing or is an object, so the object
                // form is tried next; a company with neither adds nothing.
                JSONArray array = companyObj.optJSONArray("program");
                if (array == null) {
                    JSONObject programItem = companyObj.optJSONObject("program");
                    if (programItem != null) {
                        setProgramInfo(companyName, result, programItem);
                    }
                } else {
                    for (int j = 0; j < array.length(); j++) {
                        // getJSONObject throws if an array element is not an object, which
                        // discards the whole result.
                        JSONObject programItem = array.getJSONObject(j);
                        setProgramInfo(companyName, result, programItem);
                    }
                }
            }

        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    public void setProgramInfo(String companyName, KaskoResult result, JSONObject programItem) {
        String kaskoValue = programItem.optString("kasko_value", "");

        // A program is skipped silently when its value is empty or starts with "0" or "["; for
        // example "0.00" and "[]" are dropped, and "45000" is kept.
        if (!StringUtils.isEmpty(kaskoValue)&&!kaskoValue.startsWith("0")&&!kaskoValue.startsWith("[")) {

            KaskoCompany company = new KaskoCompany();
            company.setCompanyName(companyName);
            company.setServiceProgram(programItem.optString("service_program", ""));
            company.setKaskoValue(kaskoValue);
            // Missing rates reach RateFormatter as empty strings.
            company.setKaskoRate(RateFormatter.format(programItem.optString("kasko_rate", "")));

            company.setDamageValue(programItem.optString("damage_value", ""));
            company.setDamageRate(RateFormatter.format(programItem.optString("damage_rate", "")));
            company.setHintConditions(programItem.optString("hint_conditions", ""));
            result.getKaskoCompanies().add(company);
        }

    }
}
