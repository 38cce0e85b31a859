/*
 * Lets the user pick a server. The constructor fills servers once with every SolutionsServer value
 * that is not a debug server, and the list does not change after that. A tap stores the chosen
 * server in SettingsHelper and refreshes the rows. Each ServerListItem then rechecks its radio
 * button against settings, so the check mark moves to the tapped row. ServerAdapter is an inner
 * class and reads the outer servers list, settings and context directly.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.R;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.server.SolutionsServer;

public class ServerListView extends FrameLayout {

    private ListView serverList;
    List<SolutionsServer> servers = new ArrayList<>();
    private SettingsHelper settings;
    private ServerAdapter adapter;


    /**
     * Not static, because it needs the outer view's servers, settings and getContext().
     */
    public class ServerAdapter extends BaseAdapter {

        private ServerAdapter() {
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return servers.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int index) {
            return getObject(index);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // Row ids come from the server's hashCode, which stays the same for a given enum
            // constant within a process.
            return getObject(position).hashCode();
        }

        public SolutionsServer getObject(int index) {
            return servers.get(index);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. A new ServerListItem is built only when the list has no
            // view to recycle.
            if (convertView == null) {
                convertView = new ServerListItem(getContext(), settings);
            }
            // Binds only views of this row type, so any other recycled view is returned without
            // being changed.
            if (convertView instanceof ServerListItem) {
                ((ServerListItem) convertView).setServer(servers.get(position));
            }

            return convertView;
        }
    }

    public ServerListView(Context context, SettingsHelper settings) {
        super(context);
        this.settings = settings;
        inflate(getContext(), R.layout.server_list_view, this);
        serverList = (ListView) findViewById(android.R.id.list);

        // Rows follow the enum's declaration order, with debug servers left out.
        for (SolutionsServer server:SolutionsServer.values()) {
            if (!server.isDebugServer()) {
                servers.add(server);
            }
        }
        adapter = new ServerAdapter();
        serverList.setAdapter(adapter);

        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged makes the list rebind the visible rows, and each row then
                // recomputes its radio button against the newly saved server.
                settings.setServer(servers.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }
}
