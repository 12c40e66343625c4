package app.easy.report.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.activity.AddReportActivity;
import app.easy.report.info.Thing;
import app.easy.report.view.BaseSwipeAdapter;
import app.easy.report.view.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Swipeable list of reports being composed. The delete button doubles as a submission status
 * label.
 */
public class TaskReceivedAdapter extends BaseSwipeAdapter {


    static int counter = 0;
    private ViewGroup.LayoutParams fillParentLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private int index = -1;
    private String myId;
    private Context context;
    private List<Thing> things;
    HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();

    /**
     * The adapter keeps the caller's list reference, not a copy.
     */
    public TaskReceivedAdapter(Context context, List<Thing> things) {
        this.context = context;
        this.things = new ArrayList<Thing>();
        this.things = things;

    }

    /**
     * Swaps in a new list reference and redraws.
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

    @Override
    public void fillValues(final int position, View view) {
        final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));

        TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
        TextView changeTxv = (TextView) view.findViewById(R.id.ll_menu_change);
        TextView delete = (TextView) view.findViewById(R.id.ll_menu_delete);
        // A Thing without thingId counts as not yet submitted and is offered for deletion in red.
        // One with a thingId is labelled 已提交 in the login_bg colour.
        if (things.get(position).thingId == null) {
            delete.setText("删除");
            delete.setBackgroundColor(context.getResources().getColor(R.color.red));
        } else {
            delete.setText("已提交");
            delete.setBackgroundColor(context.getResources().getColor(R.color.login_bg));
        }

        nameTxv.setText(things.get(position).summary);

        // Both labels send the same message: what = 1 with the Thing's id, to
        // AddReportActivity.handler. The row then closes.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 1;
                message.obj = things.get(position).id;
                AddReportActivity.handler.sendMessage(message);
                swipeLayout.close();
            }
        });
    }


    public static class ViewHolder {

    }

}
