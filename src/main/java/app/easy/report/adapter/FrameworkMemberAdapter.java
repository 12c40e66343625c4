/*
 * Fills a grid with one cell per department member, showing the member's avatar and full name.
 * Cells are recycled and refilled from the same list on every call.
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
import app.easy.report.info.Employees;
import app.easy.report.utils.ImageUntil;

import java.util.List;

/**
 * 部门成员网格，每个位置对应一个成员
 */
public class FrameworkMemberAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so changes the caller makes show after the adapter is told the data
     * changed.
     */
    List<Employees> list;

    public FrameworkMemberAdapter(Context context, List<Employees> list) {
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
        // The position doubles as the item id, so ids are stable only while the list order is.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled cell is given; both views are refilled below for
            // every position.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_framework_member, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.member_image);
        TextView name = (TextView) convertView.findViewById(R.id.member_name_Txv);
        // The avatar value and the target view go to ImageUntil, which loads the picture into the
        // cell.
        ImageUntil.loadHeadImage(context, list.get(position).getAvatar(), image);
        name.setText(list.get(position).getFullName());
        return convertView;
    }
}
