/*
 * Shows each Timingreport as a row with its reportName, a label chosen by reportRule.mode and an
 * image chosen by statusCode, and reuses row views through ViewHolder tags.
 */
package app.easy.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.info.Timingreport;

import java.util.List;

public class TimingReportAdapter extends BaseAdapter {
    Context context;
    List<Timingreport> list;

    /**
     * The list is kept by reference, not copied, so its changes show after notifyDataSetChanged.
     * It must be non-null, because getCount does not check for null.
     */
    public TimingReportAdapter(Context context, List<Timingreport> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timing_report, null);
            holder = new ViewHolder();
            holder.nameTxv = (TextView) convertView.findViewById(R.id.reportNameTxv);
            holder.modeTxv = (TextView) convertView.findViewById(R.id.timing_report_modeTxv);
            holder.statusCodeImg = (ImageView) convertView.findViewById(R.id.timing_report_statusCodeImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each entry needs a non-null reportRule, because its mode is read directly.
        holder.nameTxv.setText(list.get(position).reportName);
        // Modes 1, 2 and 3 each map to a fixed label string.
        if (list.get(position).reportRule.mode == 1) {
            holder.modeTxv.setText("周报");
        } else if (list.get(position).reportRule.mode == 2) {
            holder.modeTxv.setText("每天");
        } else if (list.get(position).reportRule.mode == 3) {
            holder.modeTxv.setText("项目总结");
        }

        // A statusCode of 0 picks the timing_teport_guan drawable, and any other value picks
        // timing_teport_kai.
        if (list.get(position).statusCode == 0) {
            holder.statusCodeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.timing_teport_guan));
        } else {
            holder.statusCodeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.timing_teport_kai));
        }

        return convertView;
    }

    /**
     * Holds the three child views, which are looked up once for each inflated row.
     */
    static class ViewHolder {
        TextView nameTxv;
        TextView modeTxv;
        ImageView statusCodeImg;

    }
}
