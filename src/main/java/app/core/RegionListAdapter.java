/*
 * Backs a searchable list that mixes section headers, themes, fines, regions and help pages in one
 * adapter. The constructor adds a header, every theme, a second header and every fine, then copies
 * those rows into allItems. loadGroups later appends regions and help pages. getView and
 * getItemViewType choose by each item's class. On the first search ItemFilter snapshots the rows
 * and matches the query against text, words, keywords and help-page assets, inserting headers.
 * publishResults then makes the matches the shown rows.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenromex.R;
import org.fenromex.data.items.koap.Region;

public class RegionListAdapter extends ArrayAdapter {
    /**
     * Header rows by index: 0 for themes, 1 for fines, 2 for regions and 3 for help pages.
     * getViewTypeCount is derived from this array's length.
     */
    public static final String[] headers = new String[]{"", "", "", ""};
    public ItemFilter filter;
    /**
     * Null until the first filtering pass copies items into it. From then on, add appends here
     * instead of to items, and every later search filters this copy.
     */
    public ArrayList snapshot;
    /**
     * Monitor for add, getCount and the filter's copies of items and snapshot.
     */
    public final Object lock;
    /**
     * Rows the overridden getters read. publishResults replaces this list, possibly with null.
     */
    public List items;
    public Activity activity;
    public Context context;
    /**
     * Chooses what an empty query restores: the themes list when true, allItems otherwise.
     */
    public boolean showAllOnEmpty;
    public boolean loaded;
    /**
     * Copy of the rows as they stand at the end of the constructor: headers, themes and fines,
     * without anything loadGroups adds.
     */
    public List allItems;
    /**
     * Repository themes plus the all-fines entry built in the constructor, which is not added as a
     * row.
     */
    public List themes;
    /**
     * Receives the region header, each region, the help-page header and each help page from
     * loadGroups.
     */
    public List groupItems;

    public RegionListAdapter(Activity activity, boolean showAllOnEmpty) {
        // The base resource id is 0 because getView is overridden and inflates each row layout
        // itself.
        super(activity, 0);
        this.lock = new Object();
        this.items = new ArrayList();
        this.loaded = false;
        this.groupItems = new ArrayList();
        this.allItems = new ArrayList();
        this.themes = new ArrayList();
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.showAllOnEmpty = showAllOnEmpty;
        this.items = new ArrayList();
        // Initial row order: themes header, each repository theme, fines header, each fine.
        this.add(headers[0]);
        int themeCount = ThemeRepository.count();

        int index;
        Theme theme;
        for(index = 0; index < themeCount; ++index) {
            theme = ThemeRepository.get(index);
            this.add(theme);
            this.themes.add(theme);
        }

        // Extra entry that stands for all fines
        theme = new Theme();
        // Counts every fine. It joins themes but is never added as a row, so only an empty query
        // with showAllOnEmpty set shows it.
        theme.title = this.context.getString(R.string.theme_all);
        theme.count = FineRepository.count();
        theme.iconRes = R.drawable.ic_theme_all_svg;
        this.themes.add(theme);
        this.add(headers[1]);

        for(index = 0; index < FineRepository.count(); ++index) {
            this.add(FineRepository.get(index));
        }

        // Taken after every initial add, so an empty query can restore exactly these rows.
        this.allItems.addAll(this.items);
    }

    /**
     * Reuses convertView when given, otherwise inflates list_item. The root view itself is cast to
     * TextView and shows the page title.
     */
    public final View bindPlainView(HelpPage page, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        View view = convertView;
        if(convertView == null) {
            view = inflater.inflate(R.layout.list_item, parent, false);
        }

        ((TextView)view).setText(page.title);
        return view;
    }

    /**
     * Fills a fine row with a formatted title, a description and a punishment area. Each of text1,
     * text2, text3 and image1 must exist, or IllegalArgumentException is thrown.
     */
    public final View bindKoapView(Fine fine, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        View view = convertView;
        if(convertView == null) {
            view = inflater.inflate(R.layout.list_item_of_koap, parent, false);
        }

        TextView titleView = (TextView)view.findViewById(android.R.id.text1);
        if(titleView == null) {
            throw new IllegalArgumentException("No view with id text1 found");
        } else {
            titleView.setText(formatTitle(this.activity, fine.title));
            TextView descriptionView = (TextView)view.findViewById(android.R.id.text2);
            if(descriptionView == null) {
                throw new IllegalArgumentException("No view with id text2 found");
            } else {
                descriptionView.setText(fine.description);
                TextView punishmentView = (TextView)view.findViewById(R.id.text3);
                if(punishmentView == null) {
                    throw new IllegalArgumentException("No view with id text3 found");
                } else {
                    ImageView iconView = (ImageView)view.findViewById(R.id.image1);
                    if(iconView == null) {
                        throw new IllegalArgumentException("No view with id image1 found");
                    } else {
                        View punishmentLayout = view.findViewById(R.id.punishmentLayout);
                        Punishment punishment = fine.getPunishment();
                        // A Punishment object takes priority over penaltyText. 0 is View.VISIBLE
                        // and 8 is View.GONE. resolveIcon gets the punishment text view along with
                        // the activity.
                        if(punishment != null) {
                            iconView.setVisibility(0);
                            iconView.setImageResource(punishment.resolveIcon(this.activity, punishmentView, false));
                            punishmentView.setText(punishment.label);
                            punishmentLayout.setVisibility(0);
                        } else if(StringUtils.isEmpty(fine.penaltyText)) {
                            punishmentLayout.setVisibility(8);
                        } else {
                            iconView.setVisibility(0);
                            iconView.setImageResource(R.drawable.icon_grey);
                            punishmentView.setText(fine.penaltyText);
                            punishmentLayout.setVisibility(0);
                        }

                        return view;
                    }
                }
            }
        }
    }

    /**
     * Shows region code and name in text1 and text2. Unlike the fine binder, a missing view is
     * skipped rather than thrown on.
     */
    public final View bindRegionView(Region region, View convertView, ViewGroup parent, int position) {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        View view = convertView;
        if(convertView == null) {
            view = inflater.inflate(R.layout.list_item_region, parent, false);
        }

        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        if(textView != null) {
            textView.setText(region.code);
        }

        textView = (TextView)view.findViewById(android.R.id.text2);
        if(textView != null) {
            textView.setText(region.name);
        }

        view.setClickable(false);
        return view;
    }

    /**
     * Shows the theme title, a count subtitle and an icon, skipping any view the layout lacks. The
     * title and icon ids come from a different R class than the subtitle id.
     */
    public final View bindThemeView(Theme theme, View convertView, ViewGroup parent, int position) {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        View view = convertView;
        if(convertView == null) {
            view = inflater.inflate(R.layout.list_item_theme, parent, false);
        }

        TextView titleView = (TextView)view.findViewById(com.appsflyer.R.id.title);
        if(titleView != null) {
            titleView.setText(theme.title);
        }

        TextView subtitleView = (TextView)view.findViewById(R.id.subtitle);
        if(subtitleView != null) {
            // pluralForm picks one of three word forms by count. The subtitle is the count, a
            // space, then that form.
            String countLabel = StringUtils.pluralForm(theme.count, new String[]{"", "", ""});
            subtitleView.setText(theme.count + " " + countLabel);
        }

        ImageView iconView = (ImageView)view.findViewById(com.appsflyer.R.id.icon);
        if(iconView != null) {
            iconView.setImageResource(theme.iconRes);
            iconView.setBackgroundResource("".equals(theme.id) ? R.drawable.icon_circle_yellow : R.drawable.icon_circle);
        }

        view.setClickable(false);
        return view;
    }

    // Puts the leading part of the title on its own bold line, the rest is coloured
    public static SpannableStringBuilder formatTitle(Context context, String title) {
        int splitIndex = title.length();
        byte noSplit = 0;
        // start is one past the first dot, or 0 when the title has none. A split happens only if
        // another dot follows start.
        int start = title.indexOf('.') + 1;
        int secondDot = title.indexOf('.', start);
        int index;
        if(secondDot > 0) {
            // With a space after start, the split falls at the first code point 1095 after start.
            // If there is none, it falls at 0, which leaves the first line empty.
            int space = title.indexOf(' ', start);
            int letterIndex = title.indexOf(1095, start);
            index = noSplit;
            if(space != -1) {
                if(letterIndex == -1) {
                    index = 0;
                } else {
                    index = letterIndex;
                }
            }

            splitIndex = index;
            // Without a space the split is at the second dot. Example: "1.2.3" gives start 2 and
            // secondDot 3. The title becomes "1.2", a newline and ".3", with bold over 0..3.
            if(space == -1) {
                splitIndex = secondDot - 0;
            }

            title = title.substring(0, splitIndex).trim() + "\n" + title.substring(splitIndex).trim();
        }

        // Without a split, splitIndex stays at the full length, so the whole title is bold and the
        // colour span is empty.
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // StyleSpan(1) is bold. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE and 17 is
        // SPAN_INCLUSIVE_EXCLUSIVE.
        builder.setSpan(new StyleSpan(1), 0, splitIndex, 33);
        builder.setSpan(new ForegroundColorSpan(ContextColors.getColor(context, R.color.blueLight)), splitIndex, title.length(), 17);
        return builder;
    }

    /**
     * Also adds to the base adapter's own list, which the overridden getters do not read. After a
     * filter has run, new items go to snapshot and appear only after the next filter pass.
     */
    @Override
    public void add(Object item) {
        super.add(item);
        synchronized(this.lock) {
            if(this.snapshot != null) {
                this.snapshot.add(item);
            } else {
                this.items.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        synchronized(this.lock) {
            int count;
            if(this.items != null) {
                count = this.items.size();
            } else {
                count = 0;
            }

            return count;
        }
    }

    @Override
    public Filter getFilter() {
        if(this.filter == null) {
            this.filter = new ItemFilter();
        }

        return this.filter;
    }

    /**
     * Reads items, so positions refer to the currently shown rows.
     */
    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Type 0 covers headers and unknown classes, 1 themes, 2 fines, 4 regions and 5 help pages.
     * Every value must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = this.getItem(position);
        if(item instanceof Theme) {
            position = 1;
        } else if(item instanceof Fine) {
            position = 2;
        } else if(item instanceof String) {
            position = 0;
        } else if(item instanceof Region) {
            position = 4;
        } else if(item instanceof HelpPage) {
            position = 5;
        } else {
            position = 0;
        }

        return position;
    }

    @Override
    public int getPosition(Object item) {
        return this.items.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = this.getItem(position);
        Object result = null;
        if(item instanceof Theme) {
            result = this.bindThemeView((Theme)item, convertView, parent, position);
        } else if(item instanceof Fine) {
            result = this.bindKoapView((Fine)item, convertView, parent);
        } else if(item instanceof Region) {
            result = this.bindRegionView((Region)item, convertView, parent, position);
        } else if(item instanceof String) {
            result = this.bindHeaderView((String)item, true, convertView, parent);
        } else if(item instanceof HelpPage) {
            result = this.bindPlainView((HelpPage)item, convertView, parent);
        }

        return (View)result;
    }

    /**
     * Four headers plus four gives 8, above the largest type 5 that getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return headers.length + 4;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Appends a region header, every region and every help page as rows, and records them in
     * groupItems. allItems is not updated, so an empty query with showAllOnEmpty false drops these
     * rows again. If a filter already ran, add sends them to snapshot.
     */
    public void loadGroups() {
        this.add(headers[2]);
        this.groupItems.add(headers[2]);

        int index;
        for(index = 0; index < RegionRepository.count(); ++index) {
            this.add(RegionRepository.get(index));
            this.groupItems.add(RegionRepository.get(index));
        }

        this.groupItems.add(headers[3]);

        for(index = 0; index < HelpPageRepository.count(this.context); ++index) {
            this.add(HelpPageRepository.get(index));
            this.groupItems.add(HelpPageRepository.get(index));
        }

        this.loaded = true;
    }

    /**
     * Inflates list_group for new rows and requires a text1 view, throwing
     * IllegalArgumentException when it is missing.
     */
    public View bindHeaderView(String title, boolean enabled, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        View view = convertView;
        if(convertView == null) {
            view = inflater.inflate(R.layout.list_group, parent, false);
        }

        TextView titleView = (TextView)view.findViewById(android.R.id.text1);
        if(titleView == null) {
            throw new IllegalArgumentException("No view with id text1 found");
        } else {
            if(titleView.getText() != null) {
                titleView.setText(title);
            }

            return view;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * Per the Filter contract, performFiltering runs on a worker thread and publishResults on the
     * UI thread. Shared lists are copied under lock before the worker reads them.
     */
    public class ItemFilter extends Filter {
        public ItemFilter() {
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The first search copies the current rows. Later searches start from that copy, so
            // widening a query brings back rows a narrower one removed.
            if(RegionListAdapter.this.snapshot == null) {
                synchronized(RegionListAdapter.this.lock) {
                    RegionListAdapter.this.snapshot = new ArrayList(RegionListAdapter.this.items);
                }
            }

            // A null or empty query skips matching and restores themes or allItems.
            if(constraint != null && constraint.length() != 0) {
                String query = constraint.toString().toLowerCase();
                ArrayList source;
                synchronized(RegionListAdapter.this.lock) {
                    source = new ArrayList(RegionListAdapter.this.snapshot);
                }

                ArrayList matches = new ArrayList();
                for(Object item : source) {
                    String text = item.toString().toLowerCase();
                    // Whole-text prefix match on the lowercased toString; for example, query "sp"
                    // matches "speeding". It adds the item and skips the remaining checks.
                    if(text.startsWith(query)) {
                        if(item instanceof Theme) {
                            // The theme header goes to index 0, so themes stay above other
                            // sections. Fine and region headers are appended before their first
                            // match. Help pages matched here get no header.
                            if(!matches.contains(RegionListAdapter.headers[0])) {
                                matches.add(0, RegionListAdapter.headers[0]);
                            }
                        } else if(item instanceof Fine) {
                            if(!matches.contains(RegionListAdapter.headers[1])) {
                                matches.add(RegionListAdapter.headers[1]);
                            }
                        } else if(item instanceof Region && !matches.contains(RegionListAdapter.headers[2])) {
                            matches.add(RegionListAdapter.headers[2]);
                        }

                        matches.add(item);
                        continue;
                    }

                    // A word match adds the item, but the checks below still run
                    String[] words = text.split(" ");
                    // The first word starting with the query adds the item; for example, "sp"
                    // matches "over speed".
                    for(String word : words) {
                        if(word.startsWith(query)) {
                            if(item instanceof Theme) {
                                if(!matches.contains(RegionListAdapter.headers[0])) {
                                    matches.add(0, RegionListAdapter.headers[0]);
                                }
                            } else if(item instanceof Fine) {
                                if(!matches.contains(RegionListAdapter.headers[1])) {
                                    matches.add(RegionListAdapter.headers[1]);
                                }
                            } else if(item instanceof Region && !matches.contains(RegionListAdapter.headers[2])) {
                                matches.add(RegionListAdapter.headers[2]);
                            }

                            matches.add(item);
                            break;
                        }
                    }

                    if(item instanceof Fine) {
                        // Fine keywords match both ways: query "speed limit" hits keyword "speed",
                        // and so does query "spe". The guards skip a fine already in matches.
                        for(String keyword : ((Fine)item).getKeywords()) {
                            if(keyword.contains(query) || query.contains(keyword)) {
                                if(!matches.contains(RegionListAdapter.headers[1])) {
                                    matches.add(RegionListAdapter.headers[1]);
                                }

                                if(!matches.contains(item)) {
                                    matches.add(item);
                                }
                            }
                        }
                    }

                    if(item instanceof Region) {
                        // Region keywords match only when the keyword contains the query, for
                        // example keyword "north" for query "nor".
                        for(String keyword : (List<String>)((Region)item).keywords) {
                            if(keyword.contains(query)) {
                                if(!matches.contains(RegionListAdapter.headers[2])) {
                                    matches.add(RegionListAdapter.headers[2]);
                                }

                                if(!matches.contains(item)) {
                                    matches.add(item);
                                }
                            }
                        }
                    }

                    if(item instanceof HelpPage) {
                        boolean foundInPage;
                        // Searches the page text from the assets first, then its title
                        try {
                            // Reads the asset at httppages/ plus the page's fileName into a buffer
                            // sized by available(), decodes it with the default charset and
                            // lowercases it.
                            InputStream stream = RegionListAdapter.this.context.getAssets().open("httppages/" + ((HelpPage)item).fileName);
                            byte[] bytes = new byte[stream.available()];
                            stream.read(bytes);
                            String content = (new String(bytes)).toLowerCase();
                            stream.close();
                            // A content match adds the page under the help-page header and skips
                            // the title checks. Either way, the query is then stored in the page's
                            // highlight field.
                            if(content.contains(query)) {
                                if(!matches.contains(RegionListAdapter.headers[3])) {
                                    matches.add(RegionListAdapter.headers[3]);
                                }

                                matches.add(item);
                                foundInPage = true;
                            } else {
                                foundInPage = false;
                            }

                            ((HelpPage)item).highlight = query;
                        } catch (IOException e) {
                            // An unreadable asset counts as no content match, so the title checks
                            // still run.
                            e.printStackTrace();
                            foundInPage = false;
                        }

                        if(!foundInPage) {
                            String pageTitle = ((HelpPage)item).title.toLowerCase();
                            // A title prefix match adds the page with its header. A title word
                            // match below adds it without one.
                            if(pageTitle.startsWith(query)) {
                                if(!matches.contains(RegionListAdapter.headers[3])) {
                                    matches.add(RegionListAdapter.headers[3]);
                                }

                                matches.add(item);
                                continue;
                            }

                            String[] titleWords = pageTitle.split(" ");
                            for(String titleWord : titleWords) {
                                if(titleWord.startsWith(query)) {
                                    matches.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }

                results.values = matches;
                results.count = matches.size();
            } else {
                if(RegionListAdapter.this.showAllOnEmpty) {
                    results.values = RegionListAdapter.this.themes;
                    results.count = RegionListAdapter.this.themes.size();
                } else {
                    results.values = RegionListAdapter.this.allItems;
                    results.count = RegionListAdapter.this.allItems.size();
                }
            }

            // A non-null query that ends with zero results is reported with its text. Null queries
            // are not reported.
            if(constraint != null && results.count == 0) {
                ArticleStorage.reportSearchNoResults(constraint.toString());
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            List filtered;
            if(results.values != null) {
                filtered = (ArrayList)results.values;
            } else {
                filtered = null;
            }

            // items refers to the published list itself, so after an empty query it is the same
            // object as themes or allItems.
            RegionListAdapter.this.items = filtered;
            // A non-empty result refreshes the list; an empty one invalidates it instead.
            if(results.count > 0) {
                RegionListAdapter.this.notifyDataSetChanged();
            } else {
                RegionListAdapter.this.notifyDataSetInvalidated();
            }

        }
    }
}
