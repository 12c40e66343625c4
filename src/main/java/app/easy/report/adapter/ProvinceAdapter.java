/*
 * Lists provinces grouped by the first character of flag, showing that character above the first
 * row of each group. It reuses the item_city row layout. The constructor's sort makes every group
 * contiguous, which the header lookups rely on.
 */
package app.easy.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.info.Province;

import java.util.Collections;
import java.util.List;

/**
 * 省份列表，按首字母 flag 分组，每组第一行显示字母，供右侧 SideBar 定位
 */
public class ProvinceAdapter extends BaseAdapter implements SectionIndexer {

    Context context;
    /**
     * Held by reference and sorted in place, so click positions index the caller's list.
     */
    List<Province> list;

    /**
     * Sorts the caller's list in place by flag, since item clicks index that same list.
     */
    public ProvinceAdapter(Context context, List<Province> list) {
        this.context = context;
        this.list = list;
        // A full-string sort keeps flags with the same first character together. Each flag must be
        // non-null and non-empty, because charAt(0) is read.
        Collections.sort(list, (a, b) -> a.flag.compareTo(b.flag));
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
            // The city row layout is reused; a recycled row keeps the old header state until it is
            // set below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
        }
        TextView sideTxv = (TextView) convertView.findViewById(R.id.list_contact_side);
        TextView nameTxv = (TextView) convertView.findViewById(R.id.tvtext);
        // 该组首次出现的位置显示字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            sideTxv.setVisibility(View.VISIBLE);
            // With flags A, B, B: rows 0 and 1 show A and B, and row 2 hides the header.
            sideTxv.setText(list.get(position).flag);
        } else {
            sideTxv.setVisibility(View.GONE);
        }
        nameTxv.setText(list.get(position).provinceName);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section array: this list only provides the position lookups.
        return null;
    }

    /**
     * 该字母首次出现的位置，没有则返回 -1
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            // Returns the first matching row; the scan cost grows with list size for every row
            // drawn.
            if (list.get(i).flag.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The character code of the first character, e.g. 65 for "A".
        return list.get(position).flag.charAt(0);
    }
}
