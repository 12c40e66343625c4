package app.easy.report.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.info.Account;
import app.easy.report.info.Project;
import app.easy.report.info.ProjectTime;
import app.easy.report.utils.CommonUtil;
import app.easy.report.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Project list showing the last submission time, today's submitters, a theme-coloured initial and
 * a red dot for unseen submissions.
 */
public class PorjectAdapterNew extends BaseAdapter {


    Context context;
    List<Project> list;
    Account account;

    public PorjectAdapterNew(Context context, List<Project> list) {
        this.context = context;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_porject_new, null);
            holder = new ViewHolder();
            holder.nametxv = (TextView) convertView.findViewById(R.id.porject_nametxv);
            holder.txv = (TextView) convertView.findViewById(R.id.porject_txv);
            holder.timetxv = (TextView) convertView.findViewById(R.id.time);
            holder.tishiTxv = (TextView) convertView.findViewById(R.id.tishiTxv);
            holder.redImg = (ImageView) convertView.findViewById(R.id.redImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The first character of the name becomes the icon text. projectName must be non-null and
        // non-empty, or substring throws.
        holder.txv.setText(list.get(position).projectName.substring(0, 1));
        // 上次提交日报的时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        // Any exception from the lookup or formatting is only logged, so the row still receives
        // its submitter summary and name below.
        try {
            if (list.get(position).latelySubmitedTime != null) {
                Date date = list.get(position).latelySubmitedTime;
                // One query per bound row, keyed by the current account and this project.
                ProjectTime projectTime = DataHelper.get(context).getProjectTimeDao().queryBuilder().where().eq("accountId", account.getAccountId()).and().eq("projectId",list.get(position).projectId).queryForFirst();
                if (projectTime != null){
                    // 项目有比上次查看更新的提交时显示红点
                    if (projectTime.getLatelySubmitedTime() < date.getTime()){
                        holder.redImg.setVisibility(View.VISIBLE);
                    }else {
                        holder.redImg.setVisibility(View.GONE);
                    }
                } else {
                    // 从未查看过的项目有提交时显示红点
                    holder.redImg.setVisibility(View.VISIBLE);
                }

                holder.timetxv.setText(StringUtils.friendly_date(date));
            }else {
                holder.redImg.setVisibility(View.GONE);
                holder.timetxv.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer buffer = new StringBuffer();
        // At most two names are listed, then the total. Submitters A, B and C give
        // "A,B等3人今日已提交报告", and a single submitter A gives "A等1人今日已提交报告". submitedMembers must be
        // non-null.
        if (list.get(position).submitedMembers.size() > 0) {
            buffer.append(list.get(position).submitedMembers.get(0).getFullName());
            if (list.get(position).submitedMembers.size() > 1) {
                buffer.append("," + list.get(position).submitedMembers.get(1).getFullName());
            }
            buffer.append("等" + list.get(position).submitedMembers.size() + "人今日已提交报告");
        } else {
            buffer.append("今日暂无提交报告");
        }
        holder.tishiTxv.setText(buffer.toString());
        holder.nametxv.setText(list.get(position).projectName);

        if (list.get(position).themeColor!=null){
            // A new 120x120 bitmap filled with the theme RGB is made on every bind. It is passed
            // to CommonUtil.toRoundCorner with 15 and becomes the icon background.
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(list.get(position).themeColor.R,list.get(position).themeColor.G,list.get(position).themeColor.B));

            BitmapDrawable badge = new BitmapDrawable(CommonUtil.toRoundCorner(bitmap, 15));
            holder.txv.setBackgroundDrawable(badge);
        }

        return convertView;
    }

    static class ViewHolder {

        TextView txv;
        TextView timetxv;
        TextView nametxv;
        TextView tishiTxv;
        ImageView redImg;

    }

}
