package app.easy.report.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.fragement.HomePageFragement;
import app.easy.report.info.Thing;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.BaseSwipeAdapter;
import app.easy.report.view.SwipeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Swipeable list of reports. A row's delete action is sent to HomePageFragement.handler instead of
 * changing the list here.
 */
public class HomeReportAdapter extends BaseSwipeAdapter {


    static int counter = 0;

    private Context context;
    private List<Thing> things;
    HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();

    public HomeReportAdapter(Context context, List<Thing> things) {
        this.context = context;
        this.things = new ArrayList<Thing>();
        this.things = things;

    }

    /**
     * Replaces the backing list reference rather than copying its contents.
     */
    public void refresh(List<Thing> things) {
        this.things = things;
        notifyDataSetChanged();
    }

    public void clearMap() {
        map.clear();
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return things == null ? 0 : things.size();
    }

    @Override
    public Object getItem(int position) {
        return things.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_new_processing_task, null);
    }

    /**
     * Runs on every bind. A fresh click listener is set each time, so it captures the row's
     * current position.
     */
    @Override
    public void fillValues(final int position, View view) {
        final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));

        TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
        TextView changeTxv = (TextView) view.findViewById(R.id.ll_menu_change);
        TextView delete = (TextView) view.findViewById(R.id.ll_menu_delete);

        delete.setText("删除");
        delete.setBackgroundColor(context.getResources().getColor(R.color.red));

        nameTxv.setText(things.get(position).summary);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 72*60*1000*60 = 259,200,000 ms, which is three days. A report created earlier
                // than that is refused, and only the swipe closes.
                if (new Date().getTime() - things.get(position).createTime.getTime() >72*60*1000*60){//时间大于三天后的提醒不能删除
                    ToastUtil.ToastMsgShort(context, "不能删除3天前的日报");
                    swipeLayout.close();
                } else {
                    // The handler receives what = 1 with the whole Thing as obj.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = things.get(position);
                    HomePageFragement.handler.sendMessage(message);
                    swipeLayout.close();
                }
            }
        });

    }


    public static class ViewHolder {

    }

}
