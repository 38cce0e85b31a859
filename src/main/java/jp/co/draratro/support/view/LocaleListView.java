/*
 * Shows the locales available for queries as a list of LocaleListItem rows. The locale list is
 * read from settings once, in the constructor, and LocaleAdapter serves it to the ListView. The
 * owner reaches the list view and adapter through the getters, for example to react to a tap on a
 * row.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.settings.SettingsHelper;

public class LocaleListView extends FrameLayout {

    private SettingsHelper settings;
    private ListView listView;
    private List<Locale> locales;
    private LocaleAdapter adapter;

    public LocaleListView(final Context context, final SettingsHelper settingsHelper) {
        super(context);

        settings = settingsHelper;

        // Read once here; the adapter serves this field for the life of the view.
        locales = settings.getQueryLocales();

        inflate(getContext(), R.layout.locale_list_view, this);
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new LocaleAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * @return the adapter
     */
    public LocaleAdapter getListAdapter() {
        return adapter;
    }

    /**
     * @return the listView
     */
    public ListView getListView() {
        return listView;
    }

    public class LocaleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return locales.size();
        }

        @Override
        public Locale getItem(final int position) {
            return locales.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The item id is the locale's hash code.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup viewParent) {
            // A new row is built only when none is recycled; the instanceof check guards the
            // binding.
            if (convertView == null) {
                convertView = new LocaleListItem(getContext(), settings);
            }
            if (convertView instanceof LocaleListItem) {
                ((LocaleListItem) convertView).setLocale(locales.get(pos));
            }
            return convertView;
        }
    }
}
