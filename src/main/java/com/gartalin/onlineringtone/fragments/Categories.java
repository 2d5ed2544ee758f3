/*
 * Fetches the category list once, shows each category's title in a plain list and hands a tapped
 * category to MainActivity. The list belongs to the fragment instance, so when the view is
 * recreated the same data is reused. The JSON listener fills the list and refreshes the adapter on
 * the UI thread.
 */
package com.gartalin.onlineringtone.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartalin.onlineringtone.MainActivity;
import com.gartalin.onlineringtone.jsonListener.GetJSONListener;
import com.gartalin.onlineringtone.jsonListener.JSONClient;
import com.gartalin.onlineringtone.model.Category;
import com.gartalin.onlineringtone.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the catalog's categories; a tap opens that category's tones.
 */
public class Categories extends ListFragment {
    ArrayList<Category> categoryList = new ArrayList<>();
    ArrayAdapter<Category> adapter;

    public static Categories newInstance() {
        return new Categories();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, categoryList);
        setListAdapter(adapter);
        // Only an empty list triggers a request; coming back to this fragment with categories
        // already loaded reuses them.
        if (categoryList.isEmpty()) {
            new JSONClient(getActivity(), categoryListener, "Get", null)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getCategoryURL + Config.token);
        }
    }

    GetJSONListener categoryListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                JSONArray array = new JSONArray(jsonFromNet);
                for (int i = 0; i < array.length(); i++) {
                    categoryList.add(new Category().initWithJsonObject(array.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((MainActivity) getActivity()).onCategoryClick(categoryList.get(position));
    }
}
