/*
 * Turns JSON text into the AutoMark tree in two stages. parseMarks builds a fresh list of marks
 * with their years and model names. parseModels then takes that list plus a chosen AutoItem, finds
 * the matching model and fills its modification-to-price branches from a second JSON source.
 * parseModels changes the list it is given in place. It therefore needs a list from parseMarks and
 * an AutoItem whose mark, year and model strings equal the names in that list.
 */
package main.java.org.fenromex.data.kasco;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoParser {

    /**
     * Expects an object of mark keys, each mapping year keys to an array of model names. For
     * example, {"A":{"2010":["X","Y"]}} gives one AutoMark "A" holding Year "2010" with Models "X"
     * and "Y". List order follows the order the keys iterator yields. Returns null on any
     * malformed or wrongly shaped input, not a partial list.
     */
    public ArrayList<AutoMark> parseMarks(String source){
        ArrayList<AutoMark> resultList = new ArrayList<>();

        JSONObject json;
        try {
            json = new JSONObject(source);

            Iterator<String> keys1 = json.keys();
            if (keys1 != null) {
                while (keys1.hasNext()) {

                    AutoMark item = new AutoMark();
                    item.name = keys1.next().toString();
                    JSONObject jsonSecond = json.getJSONObject(item.name);

                    Iterator<String> keys2 = jsonSecond.keys();
                    if (keys2 != null) {
                        while (keys2.hasNext()) {

                            AutoMark.Year year = new AutoMark.Year();
                            year.name = keys2.next().toString();
                            JSONArray modelsArray = jsonSecond.getJSONArray(year.name);

                            for (int i = 0; i < modelsArray.length(); i++) {
                                AutoMark.Model model = new AutoMark.Model();
                                // Each array element is turned into a string with toString, so a
                                // numeric entry such as 3 becomes the model name "3".
                                model.name = modelsArray.get(i).toString();

                                year.modelList.add(model);
                            }

                            item.yearList.add(year);
                        }
                    }
                    resultList.add(item);

                }
            }

        } catch (JSONException e) {
            // Discards everything parsed so far. Callers must treat null as failure, distinct from
            // an empty list for an empty object.
            resultList = null;
        }

        return resultList;
    }

    /**
     * Walks mark, then year, then model, comparing names with exact, case-sensitive equals against
     * autoInfo. Null entries and entries with empty names are skipped. Returns true once the first
     * matching model has been filled. Returns false if no mark, year and model match, or if the
     * source is malformed. On a parse failure, any modifications already added stay in the model.
     */
    public boolean parseModels(ArrayList<AutoMark> markList, AutoItem autoInfo, String source){
        for(AutoMark itemMark:markList) {
            if (itemMark != null && !StringUtils.isEmpty(itemMark.name) && itemMark.name.equals(autoInfo.getMark())) {
                // mark find
                for (AutoMark.Year itemYear : itemMark.yearList) {
                    if (itemYear != null && !StringUtils.isEmpty(itemYear.name) && itemYear.name.equals(autoInfo.getYear())) {
                        // year find
                        for (AutoMark.Model itemModel : itemYear.modelList) {
                            // Runs for every model visited in the matching year up to and
                            // including the match. Models after the match are left untouched
                            // because the method returns inside the loop.
                            itemModel.modificationList.clear(); // separate model in any case - found or not we clear old model modifications
                            if (itemModel != null && !StringUtils.isEmpty(itemModel.name) && itemModel.name.equals(autoInfo.getModel())) {
                                // model find
                                try {
                                    JSONObject json = new JSONObject(source);

                                    Iterator<String> keys1 = json.keys();
                                    if (keys1 != null) {
                                        // Only the value under the first key the iterator yields
                                        // is used. Any other top-level keys in the source are
                                        // ignored.
                                        JSONObject jsonModifications = json.getJSONObject(keys1.next());
                                        Iterator<String> keys2 = jsonModifications.keys();
                                        if (keys2 != null) {
                                            // Each nested loop turns object keys into names and
                                            // descends one level. For example,
                                            // {"k":{"M1":{"AT":{"Petrol":{"Sedan":{"150":"900000"}}}}}}
                                            // yields Modification M1, then Transmission AT, then
                                            // Fuel Petrol, then Carbody Sedan, then Power "150"
                                            // priced "900000".
                                            while (keys2.hasNext()) {

                                                AutoMark.Modification modification = new AutoMark.Modification();
                                                modification.name = keys2.next().toString();
                                                JSONObject jsonTransmissions = jsonModifications.getJSONObject(modification.name);

                                                Iterator<String> keys3 = jsonTransmissions.keys();
                                                if (keys3 != null) {
                                                    while (keys3.hasNext()) {

                                                        AutoMark.Transmission transmission = new AutoMark.Transmission();
                                                        transmission.name = keys3.next().toString();
                                                        JSONObject jsonFuels = jsonTransmissions.getJSONObject(transmission.name);

                                                        Iterator<String> keys4 = jsonFuels.keys();
                                                        if (keys4 != null) {
                                                            while (keys4.hasNext()) {

                                                                AutoMark.Fuel fuel = new AutoMark.Fuel();
                                                                fuel.name = keys4.next().toString();
                                                                JSONObject jsonCarbodys = jsonFuels.getJSONObject(fuel.name);

                                                                Iterator<String> keys5 = jsonCarbodys.keys();
                                                                if (keys5 != null) {
                                                                    while (keys5.hasNext()) {

                                                                        AutoMark.Carbody carbody = new AutoMark.Carbody();
                                                                        carbody.name = keys5.next().toString();
                                                                        JSONObject jsonPowers = jsonCarbodys.getJSONObject(carbody.name);

                                                                        Iterator<String> keys6 = jsonPowers.keys();
                                                                        if (keys6 != null) {
                                                                            while (keys6.hasNext()) {

                                                                                AutoMark.Power power = new AutoMark.Power();
                                                                                power.name = keys6.next().toString();
                                                                                // optString converts a non-string value to text, so
                                                                                // a numeric price 900000 is stored as "900000".
                                                                                power.price = jsonPowers.optString(power.name);

                                                                                carbody.powerList.add(power);
                                                                            }
                                                                        }

                                                                        fuel.carBodyList.add(carbody);
                                                                    }
                                                                }

                                                                transmission.fuelList.add(fuel);
                                                            }
                                                        }

                                                        modification.transmissionList.add(transmission);
                                                    }
                                                }

                                                itemModel.modificationList.add(modification);
                                            }
                                        }
                                    }

                                    // Stops at the first matching model, even if a later model in
                                    // the same year has the same name.
                                    return true;

                                } catch (JSONException e) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
