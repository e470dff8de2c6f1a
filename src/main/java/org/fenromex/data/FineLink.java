/*
 * Reads a JSON list of fine links from a raw resource once, keeps it in a static cache, and picks
 * the entry whose koaps list holds a given code. get searches that cached list and falls back to a
 * "default" entry. getKoapLink instead searches the koap list of the info from MailRuInfoProvider
 * and falls back to its koaps_default.
 */
package main.java.org.fenromex.data;

import android.content.Context;

import java.util.List;

import main.java.org.fenromex.data.items.MailRuInfo;

import common.Json;
import common.MailRuInfoProvider;
import common.ResourceReader;
import common.TypeToken;

import org.fenromex.R;

public class FineLink {
    String title;
    String link;
    /**
     * Filled only by JSON parsing: the constructor sets title and link alone, leaving koaps and
     * text null.
     */
    List<String> koaps;
    String text;

    public FineLink(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public List<String> getKoaps() {
        return koaps;
    }

    private static List<FineLink> linksForFines;

    public static List<FineLink> getLinks(Context context) {
        // The first call parses and caches the list; later calls return that same list, whatever
        // context they pass.
        if (linksForFines == null) {
            String json = ResourceReader.readRaw(context, R.raw.fines_links, "[]");
            Json json1 = new Json();
            // The anonymous subclass keeps the full generic type List<FineLink>, so the parser
            // knows the element type.
            linksForFines = json1.fromJson(json, new TypeToken<List<FineLink>>() {
            }.getType());
        }
        return linksForFines;
    }

    public static FineLink get(Context context, String koap) {
        List<FineLink> links = getLinks(context);
        FineLink result = null;
        // The first entry that lists the code is returned at once; otherwise the last "default"
        // entry seen is returned, or null if there is none. With [A{default}, B{12.9}], get(ctx,
        // "12.9") gives B and get(ctx, "1.1") gives A.
        for (FineLink link : links) {
            if (link.getKoaps().contains("default"))
                result = link;
            if (link.getKoaps().contains(koap))
                return link;
        }
        return result;
    }
    
    public static FineLink getKoapLink(Context context, String koap)
    {
        MailRuInfoProvider infoProvider = MailRuInfoProvider.get(context);
        MailRuInfo info = infoProvider.getInfo();
        
        if (info != null && info.koap != null) {            
            for (FineLink i : info.koap) {
                if (i.getKoaps() != null && i.getKoaps().contains(koap)) {
                    return i;
                }
            }
            
            // Info exists but no entry lists the code, so its koaps_default is returned instead.
            return info.koaps_default;
        }
        
        return null;
    }
}
