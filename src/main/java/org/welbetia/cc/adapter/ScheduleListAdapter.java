/*
 * Renders schedule items as rows, each showing a localized title, a start and end time, an enabled
 * indicator and a delete area. getView fills each row from the item at that position. A click
 * anywhere on the delete area hands the item to the SettingListener set with setController. Items
 * are swapped in by reference through setItems, and the adapter itself never changes the list.
 */
package org.welbetia.cc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welbetia.cc.config.Languages;
import org.welbetia.cc.listeners.SettingListener;
import org.welbetia.cc.model.ScheduleItem;

import osg.halfcycle.cC.R;

public class ScheduleListAdapter extends BaseAdapter {

    private SettingListener controller;
    private List<ScheduleItem> items = new ArrayList<>();

    /**
     * Each bind sets a fresh listener, which replaces the one from a recycled row. A click
     * therefore deletes the item now shown, not the one the view held before.
     */
    private void bindClickListener(View view, final ScheduleItem item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is read at click time, so it may be set after binding but must be
                // non-null by the first click.
                getController().onDeleteSchedule(item);
            }
        });
    }

    public SettingListener getController() {
        return controller;
    }

    public ScheduleItem getProfile(int position) {
        return items.get(position);
    }

    /**
     * Keeps the given list itself; callers call notifyDataSetChanged to refresh the shown rows.
     */
    public void setItems(List<ScheduleItem> items) {
        this.items = items;
    }

    public void setController(SettingListener controller) {
        this.controller = controller;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // extract data
        ScheduleItem item = getProfile(position);
        int id = item.getId();

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.navigation_drawer_list_item, null);
        }

        ScheduleViewHolder viewHolder = new ScheduleViewHolder(convertView);
        // The item title is a format string, and the localized action_schedule text fills its
        // placeholder. For a title of "%s 2" and a resource reading "Schedule", the row shows
        // "Schedule 2".
        String title = Languages.formatString(parent.getContext(), item.getTitle(), R.string.action_schedule);
        viewHolder.titleView.setText(title);

        // set time details
        viewHolder.startTimeView.setText(item.getStartTime().toHHmmString());
        viewHolder.endTimeView.setText(item.getEndTime().toHHmmString());


        // Visibility is set on every bind so that a recycled view can't keep the states it had for
        // a previous row.
        viewHolder.infinityArea.setVisibility(View.GONE);
        viewHolder.scheduleArea.setVisibility(View.VISIBLE);
        viewHolder.deleteArea.setVisibility(View.VISIBLE);

        bindClickListener(viewHolder.deleteArea, item);

        if (item.isEnabled()) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so disabled rows stay
            // aligned with enabled ones.
            viewHolder.indicator.setVisibility(View.INVISIBLE);
        }

        // The row is tagged with the schedule id, not with its position.
        convertView.setTag(id);
        return convertView;
    }

    static class ScheduleViewHolder {
        TextView titleView, startTimeView, endTimeView;
        View scheduleArea, deleteArea, infinityArea;
        ImageView indicator;

        public ScheduleViewHolder(View view) {
            this.scheduleArea = view.findViewById(R.id.schedule_area);
            this.infinityArea = view.findViewById(R.id.infinity_area);
            this.titleView = view.findViewById(R.id.item_title);
            this.startTimeView = view.findViewById(R.id.start_time);
            this.endTimeView = view.findViewById(R.id.end_time);
            this.deleteArea = view.findViewById(R.id.delete_area);
            this.indicator = view.findViewById(R.id.item_indicator);
        }
    }
}
