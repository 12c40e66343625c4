package app.easy.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.info.EnterpriseMember;
import app.easy.report.utils.ImageUntil;

import java.util.List;

/**
 * 成员网格列表，末尾附加"添加"和"删除"两项
 */
public class GridViewMemberAdapter extends BaseAdapter {


    Context context;

    List<EnterpriseMember> list;

    /**
     * The adapter keeps the caller's list reference. Changes to that list show after refresh().
     */
    public GridViewMemberAdapter(Context context, List<EnterpriseMember> list) {
        this.context = context;
        this.list = list;
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Two extra cells follow the members. Position list.size() is the add cell and list.size() + 1
     * is the delete cell, so three members give a count of 5.
     */
    @Override
    public int getCount() {
        if (list != null) {
            return list.size() + 2;
        } else {
            return 0;
        }
    }

    /**
     * Only member positions, those below list.size(), have a backing entry. The two trailing cells
     * do not.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_framework_member, null);
            holder = new ViewHolder();

            holder.myPhoto = (ImageView) convertView.findViewById(R.id.member_image);
            holder.nameTxv = (TextView) convertView.findViewById(R.id.member_name_Txv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are tested in order: the add cell, then the delete cell, then a member row.
        if (position == list.size()) {
            holder.myPhoto.setImageResource(R.drawable.add_member);
            holder.nameTxv.setText("");
        } else if (position == (list.size() + 1)) {
            holder.myPhoto.setImageResource(R.drawable.delete_member);
            holder.nameTxv.setText("");
        } else {
            if (position < list.size()) {
                ImageUntil.loadImage(context, list.get(position).avatar, holder.myPhoto);
                holder.nameTxv.setText(list.get(position).fullName);
            }
        }
        return convertView;
    }


    final class ViewHolder {

        ImageView delete;
        ImageView myPhoto;
        TextView nameTxv;
    }

}
