/*
 * An AutoCompleteTextView that offers email completions from a fixed array of domain suffixes. The
 * text watcher set up in init calls loadSuggestions on every edit. That method rewrites the
 * adapter's shared suggestions list in place, then refreshes the adapter and opens the drop-down
 * unless fromInit is raised. fromInit is a one-shot flag: init, setFrominit(true) and setText with
 * non-empty text raise it, and the next loadSuggestions call builds the list silently and lowers
 * it. The text, hint and drop-down colours come from the current theme.
 */
package psdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import org.velreren.context.mode.ModeContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.R;

/**
 * 显示邮箱后缀补全的输入框
 */
@SuppressWarnings("all")
public class EAC extends AutoCompleteTextView {

    /**
     * Each entry starts with "@". The array is chosen once in init by the mode check, and
     * loadSuggestions walks it in array order, so that order is the order of the rows.
     */
    private String[] suffixes;
    /**
     * While true, the next loadSuggestions call fills the list but neither notifies the adapter
     * nor shows the drop-down, then sets the flag back to false.
     */
    private boolean fromInit = false;

    public EAC(Context context) {
        super(context);
        init(context, true);
    }

    /**
     * Any exception from init goes to ErrorReporter instead of propagating out of layout
     * inflation.
     */
    public EAC(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            init(context, true);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public void setFrominit(boolean fromInit) {
        this.fromInit = fromInit;
    }

    /**
     * Any cursor position above 0 closes the drop-down; position 0 leaves it as it is.
     */
    @Override
    public void setSelection(int i) {
        super.setSelection(i);
        if (i > 0) {
            dismissDropDown();
        }
    }

    /**
     * The flag is raised only after the superclass has set the text, and only for non-null,
     * non-empty text.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text != null && !StringUtils2.isEmpty(text.toString())) {
            fromInit = true;
        }
    }

    /**
     * Runs once per instance, from the constructors, with fromInit true, so the first text change
     * after construction shows nothing.
     */
    private void init(final Context context, boolean fromInit) {
        if (ModeContext.isTaiwanMode()) {
            suffixes = new String[]{"@yahoo.com.tw", "@hotmail.com", "@gmail.com", "@qq.com",
                    "@126.com", "@163.com", "@vip.163.com", "@sina.com", "@sina.cn", "@foxmail.com", "@139.com", "@tom.com",
                    "@188.com"};
        } else {
            suffixes
            = new String[]{"@qq.com", "@126.com", "@163.com", "@vip.163.com", "@sina.com", "@sina.cn", "@hotmail.com", "@gmail.com", "@foxmail.com", "@yahoo.com", "@yahoo.com.cn", "@yahoo.cn", "@139.com", "@tom.com",
                    "@188.com"};
        }

        this.fromInit = fromInit;
        setDropDownBackgroundResource(R.drawable.psdk_phone_autocomplete_input_bg);
        final GoogleAdapter adapter = new GoogleAdapter(context);
        setAdapter(adapter);
        addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                loadSuggestions(context, s.toString(), adapter);
            }
        });
        // A threshold of 1 lets the drop-down work from the first typed character.
        setThreshold(1);

        LightColors colors = ThemeManager.getInstance().getColors();
        ColorDrawable background = new ColorDrawable();
        background.setColor(StringUtils2.parseColorOrZero(colors.statusBarColor));
        // This drawable replaces the resource background set above, so the drop-down uses the
        // theme's status bar colour.
        setDropDownBackgroundDrawable(background);
        setTextColor(StringUtils2.parseColorOrZero(colors.primaryTextColor));
        setHintTextColor(StringUtils2.parseColorOrZero(colors.hintTextColor));
    }

    /**
     * Puts the raw text first, then one completion per suffix. Without "@", every suffix is
     * appended, so "ab" gives "ab" plus one row per suffix. With "@", only suffixes that contain
     * the text after the first "@" are kept, joined to the part before it. For example, "ab@" has
     * an empty tail, which every suffix contains, so all suffixes are offered. Empty text leaves
     * only the empty raw entry.
     */
    private void loadSuggestions(Context context, String value, GoogleAdapter adapter) {
        if (adapter.suggestions != null) {
            adapter.suggestions.clear();
            adapter.suggestions.add(value);
        }
        if (value.length() > 0) {
            for (String suffix : suffixes) {
                if (value.contains("@")) {// "s@yaho"
                    if (suffix.contains(value.substring(value.indexOf("@") + 1, value.length()))) {
                        String completed = value.substring(0, value.indexOf("@")) + suffix;
                        adapter.suggestions.add(completed);
                    }
                } else {//"s"
                    String complete = value + suffix;
                    adapter.suggestions.add(complete);
                }

            }
            // Only a list of exactly two entries is checked. When the one completion equals the
            // raw text, both rows would be identical, so the list is emptied.
            if (adapter.suggestions != null && adapter.suggestions.size() == 2) {//解决输入完整邮件地址后显示两行相同邮件地址的问题
                if (adapter.suggestions.get(0).equals(adapter.suggestions.get(1))) {
                    adapter.suggestions.clear();
                }
            }
        }

        // context is the one captured by the watcher in init.
        if (context != null && !fromInit) {
            adapter.notifyDataSetChanged();
            this.showDropDown();
        }
        // Lowered whether or not the drop-down was shown, so suppression lasts for one text change
        // only.
        fromInit = false;
    }

    /**
     * Serves the list that loadSuggestions edits in place; nothing is copied into or out of the
     * adapter.
     */
    class GoogleAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private SuggestFilter filter;
        /**
         * Package-private so EAC can fill it directly; getCount and getItem treat null as an empty
         * list.
         */
        List<String> suggestions;

        public GoogleAdapter(Context context) {
            super();
            this.context = context;
            suggestions = new ArrayList<String>();
        }

        public int getCount() {
            if (suggestions == null) {
                return 0;
            }
            return suggestions.size();
        }

        public Object getItem(int position) {
            return suggestions == null ? null : suggestions.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are plain TextViews created in code and reused through convertView; only their text
         * changes per position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(context);
                ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.psdk_a3_text));
                ((TextView) convertView).setTextSize(14);
                ((TextView) convertView).setPadding(3, 20, 0, 20);
            }
            ((TextView) convertView).setText(suggestions.get(position));
            return convertView;
        }

        public Filter getFilter() {
            if (filter == null) {
                filter = new SuggestFilter();
            }
            return filter;
        }

        /**
         * Filters nothing. It hands back the list already built by loadSuggestions, so the rows
         * the watcher computed are the rows shown.
         */
        private class SuggestFilter extends Filter {

            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (suggestions == null) {
                    suggestions = new ArrayList<String>();
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }

            /**
             * A count of 0 invalidates the data set, which empties the drop-down; otherwise the
             * adapter only refreshes.
             */
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
