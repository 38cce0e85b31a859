package com.draratro.sel.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.sel.observer.AsyncErrorObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The paging adapter over a data source whose pages the test completes by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedListAdapterTest {

    static class Item implements Parcelable {
        final int position;

        Item(int position) {
            this.position = position;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    static class Source extends BaseAsyncDataSource<Item> {
        final List<Loader> started = new ArrayList<>();

        @Override
        protected DataLoader getNewLoader(int start, int count) {
            return new Loader(start, count);
        }

        class Loader extends BaseAsyncDataSource<Item>.DataLoader {
            Loader(int start, int count) {
                super(start, count);
            }

            @Override
            public void load() {
                started.add(this);
            }

            void answer(int total) {
                List<Item> items = new ArrayList<>();
                for (int i = getStartIndex(); i < getStartIndex() + getCount() && i < total; i++) {
                    items.add(new Item(i));
                }
                notifyDataLoaded(items, total);
            }
        }
    }

    static class Adapter extends AsyncListAdapter<Item> {
        private final Context context = RuntimeEnvironment.getApplication();

        Adapter(Source source) {
            super(source, 10);
        }

        private View text(String text) {
            TextView view = new TextView(context);
            view.setText(text);
            return view;
        }

        protected View getItemView(int position, View convertView, ViewGroup parent, Item item) {
            return text("item " + item.position);
        }

        protected View getLoadingView(int position, View convertView, ViewGroup parent) {
            return text("loading");
        }

        protected View getNoItemsView(int position, View convertView, ViewGroup parent) {
            return text("none");
        }

        protected View getClearedView(int position, View convertView, ViewGroup parent) {
            return text("cleared");
        }

        protected View getErrorView(int position, View convertView, ViewGroup parent, Throwable error) {
            return text("error");
        }
    }

    private static String shown(Adapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()))).getText().toString();
    }

    @Test
    public void loadsTheNextPageWhenTheListReachesItsEnd() {
        Source source = new Source();
        Adapter adapter = new Adapter(source);
        adapter.load();
        source.started.remove(0).answer(25);
        assertEquals(25, adapter.getCount());
        assertEquals("item 9", shown(adapter, 9));

        assertEquals("loading", shown(adapter, 10));
        Source.Loader next = source.started.remove(0);
        assertEquals(10, next.getStartIndex());
        assertEquals(10, next.getCount());
        // The row asked again while its page loads starts no second load.
        shown(adapter, 11);
        assertEquals(0, source.started.size());
        next.answer(25);
        assertEquals("item 19", shown(adapter, 19));

        // The last page is cut at the total.
        shown(adapter, 22);
        assertEquals(5, source.started.get(0).getCount());
    }

    @Test
    public void reportsALoadErrorToItsErrorObservers() {
        Source source = new Source();
        Adapter adapter = new Adapter(source);
        final List<Throwable> seen = new ArrayList<>();
        adapter.getErrorObservers().add(new AsyncErrorObserver() {
            public void onError(Throwable error) {
                seen.add(error);
            }
        });
        adapter.load();
        Exception failure = new Exception("no server");
        source.started.remove(0).notifyError(failure);

        assertSame(failure, seen.get(0));
        assertEquals(0, adapter.getActualCount());
        assertEquals("error", shown(adapter, 0));
    }
}
