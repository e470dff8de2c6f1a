/*
 * Holds sharing texts, support contacts and other remote settings and flags, including an
 * OsagoConfig and a no-fines banner, parsed from a JSON string by fromJson. fromJson returns null
 * for null or blank input and for any exception during parsing, so one malformed nested value
 * discards the whole object. Missing keys take the default given in each opt call, a missing osago
 * object leaves a no-argument OsagoConfig, and a missing banner object leaves the banner null.
 */
package app.core;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenromex.data.nofinebanner.FBanner;
import org.fenromex.data.nofinebanner.FButton;

public class SharingData {

    public ArrayList shareTexts;
    public String shareUrl;
    public String emailSubject;
    public String emailText;
    public String smsText;
    public String supportPhone;
    public String whatsNewUrl;
    public OsagoConfig osagoConfig;
    public boolean sendFinesToSd;
    public int whatsNewId;
    public String whatsNewIdJs;
    public long inAppUpdatesTimeInterval;
    public boolean disableSupportChatV2;
    public boolean disableCheckPaySsl;
    public int supportChatFromVer;
    public boolean hideStories;
    public FBanner noFinesBanner;

    /**
     * Takes values positionally in field order; after the list come six consecutive String
     * parameters, so a swapped argument still compiles, and fromJson passes them in this order.
     */
    public SharingData(ArrayList arraylist, String s, String s1, String s2, String s3, String s4, String s5, OsagoConfig osagoconfig, boolean flag, int i, 
            String s6, long l, boolean flag1, boolean flag2, int j, boolean flag3, FBanner fbanner) {
        shareTexts = new ArrayList();
        shareTexts = arraylist;
        shareUrl = s;
        emailSubject = s1;
        emailText = s2;
        smsText = s3;
        supportPhone = s4;
        whatsNewUrl = s5;
        osagoConfig = osagoconfig;
        sendFinesToSd = flag;
        whatsNewId = i;
        whatsNewIdJs = s6;
        inAppUpdatesTimeInterval = l;
        disableSupportChatV2 = flag1;
        disableCheckPaySsl = flag2;
        supportChatFromVer = j;
        hideStories = flag3;
        noFinesBanner = fbanner;
    }

    public static SharingData fromJson(String s) {
        // Both null and whitespace-only input return null without logging; only failures inside
        // the try are logged.
        if (s != null && s.trim().length() != 0) {
            SharingData sharingData;
            try {
                JsonMap json = new JsonMap(s);
                JsonArrayWrapper shareTextsJson = json.optJSONArray("shareSocialTexts");
                ArrayList texts = new ArrayList<>();
                // When the array is absent a single default share text is used; when it is present
                // but empty the list stays empty.
                if (shareTextsJson == null) {
                    texts.add("\u0423\u0437\u043d\u0430\u0439 \u0441\u0432\u043e\u0438 \u0448\u0442\u0440\u0430\u0444\u044b \u0413\u0418\u0411\u0414\u0414");
                } else {
                    for (int i = 0; i < shareTextsJson.length(); i++) {
                        texts.add(shareTextsJson.getString(i));
                    }
                }
                // The share and message defaults are fixed fallbacks used only when their keys are
                // absent.
                String shareUrl = json.optString("shareUrl", "https://redirect.appmetrica.yandex.com/serve/SHARE_LINK_ID");
                String emailSubject = json.optString("emailSubject",
                        "\u0421\u043a\u0430\u0447\u0430\u0439 \u00ab\u0420\u044d\u0439 \u0428\u0442\u0440\u0430\u0444\u044b \u041f\u0414\u0414\u00bb");
                String emailText = json.optString("emailText",
                        "\u0421\u043a\u0430\u0447\u0430\u0439 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u00ab\u0420\u044d\u0439 \u0428\u0442\u0440\u0430\u0444\u044b \u041f\u0414\u0414\u00bb \u043d\u0430 \u0441\u0432\u043e\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0438\u043b\u0438 \u043f\u043b\u0430\u043d\u0448\u0435\u0442");
                String smsText = json.optString("smsText",
                        "\u0421\u043a\u0430\u0447\u0430\u0439 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u00ab\u0420\u044d\u0439 \u0428\u0442\u0440\u0430\u0444\u044b \u041f\u0414\u0414\u00bb \u043d\u0430 \u0441\u0432\u043e\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0438\u043b\u0438 \u043f\u043b\u0430\u043d\u0448\u0435\u0442");
                String supportPhone = json.optString("supportPhone", "");
                // Replaced below only when an osago object exists; otherwise this no-argument
                // config is kept.
                OsagoConfig osagoconfig = new OsagoConfig();
                JsonMap osagoJson = json.optJSONObject("osago");
                if (osagoJson != null) {
                    // Contest fields default to empty strings and -1 for begin and end, both when
                    // the contest object is missing and for each missing key inside it.
                    OsagoContest contest = new OsagoContest("", -1L, -1L, "");
                    JsonMap contestJson = osagoJson.optJSONObject("contest");
                    if (contestJson != null) {
                        contest.setId(contestJson.optString("id", ""));
                        contest.setBegin(contestJson.optLong("begin", -1L));
                        contest.setEnd(contestJson.optLong("end", -1L));
                        contest.setWinnerUrl(contestJson.optString("winnerURL", ""));
                    }
                    JsonMap companiesJson = osagoJson.optJSONObject("companiesId");
                    HashMap emptyCompanies = new HashMap<>();
                    // Gson parses the companies object into a raw HashMap; under Gson's default
                    // mapping, JSON numbers come back as Double and nested objects as maps.
                    HashMap companies = companiesJson != null
                            ? (HashMap) new Gson().fromJson(companiesJson.toString(), HashMap.class)
                            : emptyCompanies;
                    // clearTimestamp defaults to 3600, and the three boxed Boolean arguments
                    // default to true like onlyMoscow.
                    osagoconfig = new OsagoConfig(osagoJson.optBoolean("disabled", false), osagoJson.optLong("clearTimestamp", 3600L),
                            osagoJson.optString("kbmUrl", "https://dkbm-web.autoins.ru/dkbm-web-1.0/kbm.htm"),
                            osagoJson.optBoolean("onlyMoscow", true), Boolean.valueOf(osagoJson.optBoolean("canSkippingTO", true)),
                            contest, osagoJson.optString("provider", "sravni"), companies, osagoJson.optString("autoDataSource", ""),
                            Boolean.valueOf(osagoJson.optBoolean("previousPolicy", true)),
                            Boolean.valueOf(osagoJson.optBoolean("checkOsagoInfo", true)));
                }
                boolean flag;
                // Only the integer 1 turns sending on; 0, a missing key or any other number such
                // as 2 gives false.
                if (json.optInt("sendFinesToSd", 0) == 1)
                    flag = true;
                else
                    flag = false;
                String whatsNewUrl = json.optString("whatsNewUrl",
                        "https://docs.google.com/document/u/0/d/WHATS_NEW_DOC_ID/pub?embedded=true");
                int whatsNewId = json.optInt("whatsNewId", 0);
                String whatsNewIdJs = json.optString("whatsNewIdJS", "");
                long inAppUpdatesTimeInterval = json.optLong("inAppUpdatesTimeInterval", 0L);
                // The key is spelled with a lowercase v, unlike the field name; a JSON key spelled
                // disableSupportChatV2 is not read.
                boolean disableSupportChatV2 = json.optBoolean("disableSupportChatv2", false);
                // Defaults to false, so the check stays on unless the key is present and true.
                boolean disableCheckPaySsl = json.optBoolean("disableCheckPaySsl", false);
                int supportChatFromVer = json.optInt("supportChatFromVer", 25);
                boolean hideStories = json.optBoolean("hideStories", false);
                JsonMap bannerJson = json.optJSONObject("noFinesBanner");
                FBanner fbanner;
                if (bannerJson != null) {
                    JsonMap buttonJson = bannerJson.optJSONObject("button");
                    String buttonText;
                    FButton button;
                    // A button is built only when the button object exists and its text is
                    // non-blank; otherwise the banner is still created, with a null button.
                    if (buttonJson != null && !StringUtils.isBlank(buttonText = buttonJson.optString("text", ""))) {
                        ArrayList<String> colors = new ArrayList<>();
                        JsonArrayWrapper colorsJson = buttonJson.optJSONArray("backgroundColors");
                        if (colorsJson != null) {
                            for (int i = 0; i < colorsJson.length(); i++) {
                                // Each colour entry is cast to String; a non-string entry throws
                                // ClassCastException, which the outer catch turns into a null
                                // result for the whole object.
                                colors.add((String) colorsJson.get(i));
                            }
                        }
                        // Text colour defaults to FFFFFF, and the colour list stays empty when the
                        // array is missing.
                        button = new FButton(buttonText, buttonJson.optString("textColor", "FFFFFF"), colors,
                                buttonJson.optString("action", ""));
                    } else {
                        button = null;
                    }
                    // Banner text defaults to empty and both text colours to 000000.
                    fbanner = new FBanner(bannerJson.optString("icon", ""), button, bannerJson.optString("text", ""),
                            bannerJson.optString("textColor", "000000"), bannerJson.optString("textSelectionColor", "000000"));
                } else {
                    fbanner = null;
                }
                sharingData = new SharingData(texts, shareUrl, emailSubject, emailText, smsText, supportPhone, whatsNewUrl,
                        osagoconfig, flag, whatsNewId, whatsNewIdJs, inAppUpdatesTimeInterval, disableSupportChatV2,
                        disableCheckPaySsl, supportChatFromVer, hideStories, fbanner);
            } catch (Exception e) {
                // Catches failures from any nested step too, after which the method returns null.
                Logger.error("SharingDataModel", "getFromJSON()", e);
                sharingData = null;
            }
            return sharingData;
        }
        return null;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailText() {
        return emailText;
    }

    public long getInAppUpdatesTimeInterval() {
        return inAppUpdatesTimeInterval;
    }

    public OsagoConfig getOsagoConfig() {
        return osagoConfig;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getSupportChatFromVer() {
        return supportChatFromVer;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getWhatsNewUrl() {
        return whatsNewUrl;
    }

    public FBanner getNoFinesBanner() {
        return noFinesBanner;
    }

    public boolean isDisableCheckPaySsl() {
        return disableCheckPaySsl;
    }

    public boolean isDisableSupportChatV2() {
        return disableSupportChatV2;
    }

    public boolean isHideStories() {
        return hideStories;
    }

    public boolean isSendFinesToSd() {
        return sendFinesToSd;
    }
}
