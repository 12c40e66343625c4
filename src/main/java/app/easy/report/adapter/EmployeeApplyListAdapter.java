/*
 * Lists enterprise invitations addressed to the user, each with the enterprise's avatar, name, id
 * and accept and decline buttons. Each button sends a GET request with the row's applyId. On
 * errCode "0" it shows a toast and posts an empty Message to the static
 * NewEnterpriseActivity.handler. Otherwise it shows the server's msg. The list is held by
 * reference, so a caller changes it and then calls refresh to redraw.
 */
package app.easy.report.adapter;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.activity.NewEnterpriseActivity;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.EnterpriseApply;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class EmployeeApplyListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Shared with the caller, not copied.
	 */
	List<EnterpriseApply> list;
	public EmployeeApplyListAdapter(Context context,List<EnterpriseApply> list) {
		super();
		this.context = context;
		this.list = list;
	}
	public void refresh(){
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list shows no rows.
		return list == null?0:list.size();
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
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_employeeapply, null);
			holder = new ViewHolder();
			holder.teamImageView = (CircleImageView) convertView.findViewById(R.id.change_enterprise_imageview);
			holder.teamName = (TextView) convertView.findViewById(R.id.change_enterprise_name);
			holder.teamId = (TextView) convertView.findViewById(R.id.change_enterprise_id);
			holder.yes = (TextView) convertView.findViewById(R.id.employeeapply_yes_text);
			holder.no = (TextView) convertView.findViewById(R.id.employeeapply_no_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageUntil.loadHeadImage(context, list.get(position).enterpriseAvatar, holder.teamImageView);
		holder.teamName.setText(list.get(position).enterpriseName+"邀请您的加入");
		holder.teamName.setTextColor(context.getResources().getColor(R.color.black));
		// Looks up the same two buttons already cached in the holder.
		holder.yes = (TextView) convertView.findViewById(R.id.employeeapply_yes_text);
		holder.no = (TextView) convertView.findViewById(R.id.employeeapply_no_text);
		holder.teamId.setText(list.get(position).enterpriseId+"");
		
		// Listeners are replaced on every bind, so a recycled row acts on its current position.
		holder.yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read at click time, so the applyId is whatever now sits at this
				// position.
				agreeinvite(list.get(position).applyId);
			}
		});
		holder.no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseinvite(list.get(position).applyId);
			}
		});
		
		return convertView;
	}
	static class ViewHolder {
		CircleImageView teamImageView;
		TextView teamName;
		TextView teamId;
		TextView yes;
		TextView no;
	}
	
	/**
	 * 接受企业员工邀请
	 * @param applyid  邀请码
	 */
	private void agreeinvite(String applyid){
        RequestParams params = new RequestParams();
        // The applyId is appended to the accept path; no query parameters are sent.
        HttpUtil.get(context, "https://api.service-host.example/api/enterprise/agreeinvite/"+applyid,
        		params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                	Log.i("LOG", jsonObj.toString());
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                    	ToastUtil.ToastMsgShort(context, "已经加入该企业");
                    	// The empty Message is posted to a static handler on
                    	// NewEnterpriseActivity, which must be non-null when the response arrives.
                    	Message message = new Message();
                		NewEnterpriseActivity.handler.sendMessage(message);
                    } else {
                    	ToastUtil.ToastMsgShort(context, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The base handler runs after the custom handling, even when that handling threw.
                super.onSuccess(statusCode, jsonObj);
            }
            @Override
            public void onFailure(Throwable error, JSONObject jsonObj) {
                super.onFailure(error, jsonObj);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
	}
	/**
	 * 拒绝企业员工邀请
	 * @param applyid  邀请码
	 */
	private void refuseinvite(String applyid){
        RequestParams params = new RequestParams();
        // Mirrors agreeinvite except for the refuse path and the toast text.
        HttpUtil.get(context, "https://api.service-host.example/api/enterprise/refuseinvite/"+applyid,
        		params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                	Log.i("LOG", jsonObj.toString());
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                    	ToastUtil.ToastMsgShort(context, "拒绝加入该企业");
                    	Message message = new Message();
                		// Sends the same empty Message as acceptance, so the receiving handler
                		// cannot tell the two outcomes apart.
                		NewEnterpriseActivity.handler.sendMessage(message);
                    } else {
                    	ToastUtil.ToastMsgShort(context, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, jsonObj);
            }
            @Override
            public void onFailure(Throwable error, JSONObject jsonObj) {
                super.onFailure(error, jsonObj);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
	}
	
}
