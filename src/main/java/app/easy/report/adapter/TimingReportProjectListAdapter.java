/*
 * Shows each selectable project for a timing report as one row with its name.
 */
package app.easy.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.info.Project;

import java.util.List;

/**
 * 定时报告可选的项目列表
 */
public class TimingReportProjectListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference; the caller's later edits show after a data-change notification.
     */
    List<Project> list;

    public TimingReportProjectListAdapter(Context context, List<Project> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is given; the name is set again on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timing_report_projectlist, null);
        }
        ((TextView) convertView.findViewById(R.id.porject_name_Txv)).setText(list.get(position).projectName);
        // getItem returns the Project at the same position for click handling.
        return convertView;
    }
}
