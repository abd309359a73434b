/*
 * Shows a list of key and value pairs where each row displays only the value, in both the normal
 * rows and the drop-down rows. Both kinds of row go through bindView, which reuses or inflates a
 * layout and fills its one text view. The list is swapped in by reference through setItems.
 */
package org.welbetia.cc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welbetia.cc.model.KeyValuePair;

import osg.halfcycle.cC.R;

public class LanguageAdapter extends BaseAdapter {

    private List<KeyValuePair> items = new ArrayList<>();

    /**
     * Reuses the given view when there is one, else inflates layoutResource. Either layout must
     * contain a TextView with id localization_text, and the view is tagged with the row position.
     */
    private View bindView(int position, View view, ViewGroup parent, int layoutResource) {

        KeyValuePair language = getLanguage(position);
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layoutResource, null);
        }

        LanguageViewHolder viewHolder = new LanguageViewHolder(view);
        viewHolder.label.setText(language.getValue());
        view.setTag(position);
        return view;
    }


    public KeyValuePair getLanguage(int position) {
        return items.get(position);
    }

    /**
     * Keeps the caller's list itself, not a copy. notifyDataSetChanged isn't called here, so
     * callers must call it for a shown list to refresh.
     */
    public void setItems(List<KeyValuePair> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.view_localization_dropdown);
    }

    @Override
    public Object getItem(int position) {
        return getLanguage(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.view_localization_item);
    }

    static class LanguageViewHolder {
        TextView label;

        public LanguageViewHolder(View view) {
            this.label = view.findViewById(R.id.localization_text);
        }
    }
}
