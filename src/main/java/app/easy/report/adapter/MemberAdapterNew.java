package app.easy.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.info.Account;
import app.easy.report.info.Employees;
import app.easy.report.info.MemberTime;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Employee list with each member's latest submission. A red dot shows when the submission is newer
 * than the time stored in MemberTime for the current account, or when no time is stored yet.
 */
public class MemberAdapterNew extends BaseAdapter {


    Context context;
    List<Employees> list;
    Account account;


    public MemberAdapterNew(Context context, List<Employees> list) {
        this.context = context;
        this.list = list;
        // The account is read once, at construction. Its id keys every MemberTime lookup in
        // getView.
        account = DataHelper.get(context).getAccount();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_new, null);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.member_image);
            holder.redImg = (ImageView) convertView.findViewById(R.id.redImg);
            holder.name = (TextView) convertView.findViewById(R.id.member_name_Txv);
            holder.timeTxv = (TextView) convertView.findViewById(R.id.time);
            holder.tishiTxv = (TextView) convertView.findViewById(R.id.tishiTxv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getIsSubmited() must be non-null. Only the string "1" counts as submitted.
        if (list.get(position).getIsSubmited().equals("1")) {
            holder.timeTxv.setText(StringUtils.friendly_date(list.get(position).getSubmitTime()));
            holder.tishiTxv.setText(list.get(position).getSubmitSummary());
        } else {
            holder.timeTxv.setText("");
            holder.tishiTxv.setText("今日暂无提交报告");
        }


        holder.name.setText(list.get(position).getFullName());
        ImageUntil.loadHeadImage(context, list.get(position).getAvatar(), holder.image);
        // Without a submit time there is nothing new to flag, so the dot is hidden.
        if (list.get(position).getSubmitTime() != null){
            MemberTime memberTime = null;
            try {
                // One database query runs per bound row, matching both the current account and
                // this member. An SQLException is only logged and leaves memberTime null.
                memberTime = DataHelper.get(context).getMemberTimeDao().queryBuilder().where().eq("accountId", account.getAccountId()).and().eq("memberId",list.get(position).getAccountId()).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (memberTime != null){
                // 成员有比上次查看更新的提交时显示红点
                if (memberTime.getLatelySubmitedTime() < list.get(position).getSubmitTime().getTime()){
                    holder.redImg.setVisibility(View.VISIBLE);
                }else {
                    holder.redImg.setVisibility(View.GONE);
                }
            } else {
                // 从未查看过的成员有提交时显示红点
                holder.redImg.setVisibility(View.VISIBLE);
            }
        }else {
            holder.redImg.setVisibility(View.GONE);
        }



        return convertView;
    }

    static class ViewHolder {

        ImageView image;
        TextView name;
        TextView timeTxv;
        TextView tishiTxv;
        ImageView redImg;

    }

}
