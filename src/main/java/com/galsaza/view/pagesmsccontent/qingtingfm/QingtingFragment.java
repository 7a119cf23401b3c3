/*
 * Shows category names in a plain list built in code, with a new list and adapter on every view
 * creation. The saved access token is read, the categories URL is built with it, and the URL is
 * fetched asynchronously. The response body is parsed as UTF-8 JSON, and each entry of its data
 * array adds its name.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.qingting.QingtingAuthManager;
import com.galsaza.action.qingting.QingtingUrls;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Qingting FM home page: the categories of the open API, read with the saved access token.
 */
public class QingtingFragment extends Fragment {
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        loadCategories();
        return listView;
    }

    private void loadCategories() {
        // The token is read each time the page is made, so a newly saved token is used on the next
        // visit.
        String token = QingtingAuthManager.getInstance().loadToken().accessToken;
        PlainHttpClient.getInstance().getAsync(QingtingUrls.getCategoriesUrl(token), new HttpClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                List<String> names = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(new String(((HttpResult) result).body, "UTF-8")).optJSONArray("data");
                    // A missing data array gives an empty list rather than an error.
                    for (int i = 0; data != null && i < data.length(); i++)
                        names.add(data.getJSONObject(i).optString("name"));
                } catch (Exception e) {
                    // A parse error drops the names already read, so the list is either complete
                    // or empty; a bad third entry, for example, leaves no rows.
                    names.clear();
                }
                adapter.clear();
                adapter.addAll(names);
            }

            @Override
            public void onFailure(Exception error) {
                // A failed request leaves the page with no rows and no message.
                adapter.clear();
            }
        });
    }
}
