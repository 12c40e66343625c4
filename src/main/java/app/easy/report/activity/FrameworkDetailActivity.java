/*
 * Shows one department's details, fetched by its id, and lets an admin edit the name, description
 * and leader or delete the department. loadContentView reads the departmentId extra, and initData
 * starts the fetch and creates the static handler. The fetch callback fills the views and stores
 * the parsed Department, which every later edit and the delete prompt read. Editor screens post to
 * the static handler: what 1 carries a new name, 2 a new description, and 3 asks to save the
 * leader held in the static leader fields. Each edit reposts the whole profile with one field
 * changed, and updates the view and the Department only when errCode is "0".
 */
package app.easy.report.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.adapter.FrameworkMemberAdapter;
import app.easy.report.data.GetDepartment;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Department;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.GridViewForScrollView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameworkDetailActivity extends BaseActivity {
	LinearLayout frameworkNamell;
	TextView frameworkNameTxv;
	LinearLayout frameworkLeaderll;
	CircleImageView frameworkLeaderImg;
	TextView frameworkLeaderTxv;
	LinearLayout frameworkSuperiorll;
	TextView frameworkSuperiorTxv;
	TextView frameworkMemberTxv;
	LinearLayout frameworkDescriptionsll;
	TextView frameworkDescriptionsTxv;
	GridViewForScrollView gridViewForScrollView;
	LinearLayout frameworkMemberLL;
	TextView frameworkStateTxv;
	LinearLayout frameworkStatell;
	ImageView homeImg, image1, image2, image3, image4, deleteImg;
	FrameworkMemberAdapter adapter;
	String departmentId;
	Department department;
	PopupWindow popupWindow = null;
	/**
	 * Static so that other screens, such as FrameworkSetDetailActivity, can post edits to
	 * whichever instance last ran initData; it stays null until then.
	 */
	public static Handler handler;
	/**
	 * Static leader values; setFrameworkLeader reads leaderId, leaderName and leaderAvatar, so
	 * they must hold the chosen leader before message 3 is posted.
	 */
	static String leaderId = "", leaderName = "", leaderAvatar = "", parentId = "", parentName = "";

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_framework_detail);
		// Path segment shared by the info, modify and remove requests; all of their URLs append
		// it.
		departmentId = getExtraByBundle("departmentId");
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		deleteImg = (ImageView) findViewById(R.id.deleteImg);
		frameworkNamell = (LinearLayout) findViewById(R.id.frameworkNamell);
		frameworkNameTxv = (TextView) findViewById(R.id.frameworkNameTxv);
		frameworkLeaderll = (LinearLayout) findViewById(R.id.frameworkLeaderll);
		frameworkLeaderImg = (CircleImageView) findViewById(R.id.frameworkLeaderImg);
		frameworkLeaderTxv = (TextView) findViewById(R.id.frameworkLeaderTxv);
		frameworkSuperiorll = (LinearLayout) findViewById(R.id.frameworkSuperiorll);
		frameworkSuperiorTxv = (TextView) findViewById(R.id.frameworkSuperiorTxv);
		frameworkMemberTxv = (TextView) findViewById(R.id.frameworkMemberTxv);
		frameworkDescriptionsll = (LinearLayout) findViewById(R.id.frameworkDescriptionsll);
		frameworkDescriptionsTxv = (TextView) findViewById(R.id.frameworkDescriptionsTxv);
		gridViewForScrollView = (GridViewForScrollView) findViewById(R.id.member_detail_gridview);
	}

	@Override
	protected void initData() {
		// The request is asynchronous, so department stays null until its success callback runs;
		// handler messages, member clicks and the delete prompt all read department and need that
		// callback to have set it.
		getFrameworkDetail();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// For cases 1 and 2 msg.obj must be a String; case 3 takes its values from the
				// static leader fields. Any other code only reaches the default handling below.
				switch (msg.what) {
				case 1:
					setFrameworkName((String) msg.obj);
					break;
				case 2:
					setFrameworkDescription((String) msg.obj);
					break;
				case 3:
					setFrameworkLeader();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		deleteImg.setOnClickListener(this);
		frameworkNamell.setOnClickListener(this);
		frameworkLeaderll.setOnClickListener(this);
		frameworkSuperiorll.setOnClickListener(this);
		frameworkDescriptionsll.setOnClickListener(this);
		gridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// position indexes department.employees directly, which is the same list the
				// adapter was given in the fetch callback.
				bundle.putString("AccountId", department.employees.get(position).getAccountId());
				startActivity(EnterpriseMembersDetailActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		case R.id.deleteImg:
			show(mContext, deleteImg);
			break;
		case R.id.frameworkNamell:
			bundle = new Bundle();
			// The title string decides which field FrameworkSetDetailActivity edits and so which
			// message code it posts back; this title maps to code 1, the name.
			bundle.putString("title", "部门名称");
			bundle.putString("body", frameworkNameTxv.getText().toString());
			startActivity(FrameworkSetDetailActivity.class, bundle);
			break;
		case R.id.frameworkLeaderll:
			bundle = new Bundle();
			bundle.putString("title", "项目负责人");
			// Only a title is passed; the leader screen gets no current value or department id
			// from here.
			startActivity(FrameworkAdminsActivity.class, bundle);
			break;
		case R.id.frameworkSuperiorll:
			bundle = new Bundle();
			bundle.putString("departmentId", departmentId);
			startActivity(FrameworkChangeActivity.class, bundle);
			break;
		case R.id.frameworkDescriptionsll:
			bundle = new Bundle();
			// This title maps to message code 2, so the edited text comes back to
			// setFrameworkDescription.
			bundle.putString("title", "部门描述");
			bundle.putString("body", frameworkDescriptionsTxv.getText().toString());
			startActivity(FrameworkSetDetailActivity.class, bundle);
			break;
		}
	}

	private void getFrameworkDetail() {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext, "https://web.deptapi.example/api/department/info/" + departmentId, params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("log", jsonObj.toString());
					// errCode is compared as the string "0"; any other value shows the server's
					// msg as a toast. An exception anywhere below is caught and only printed, so
					// the views can end up partly filled.
					if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
						GetDepartment info = gson.fromJson(jsonObj.toString(), GetDepartment.class);
						if (info.data != null) {
							department = info.data;
							// Non-admins get all four editable rows disabled and three indicator
							// images hidden; image3 and the superior row are disabled for every
							// user just below.
							if (!ApiUtils.ISADDMIN) {
								image1.setVisibility(View.INVISIBLE);
								image2.setVisibility(View.INVISIBLE);
								image4.setVisibility(View.INVISIBLE);
								frameworkNamell.setEnabled(false);
								frameworkNamell.setFocusable(false);
								frameworkLeaderll.setEnabled(false);
								frameworkLeaderll.setFocusable(false);
								frameworkSuperiorll.setEnabled(false);
								frameworkSuperiorll.setFocusable(false);
								frameworkDescriptionsll.setEnabled(false);
								frameworkDescriptionsll.setFocusable(false);
							}
							image3.setVisibility(View.INVISIBLE);
							frameworkSuperiorll.setEnabled(false);
							frameworkSuperiorll.setFocusable(false);
							frameworkNameTxv.setText(department.departmentName);
							// Only a department with a parentId gets a visible delete button; one
							// without a parent keeps it hidden.
							if (department.parentId != null) {
								deleteImg.setVisibility(View.VISIBLE);
							} else {
								deleteImg.setVisibility(View.INVISIBLE);
							}
							// The avatar loads only when a leader is set, while the leader name
							// text is set either way, even when it is null.
							if (department.leaderId != null) {
								ImageUntil.loadHeadImage(getApplicationContext(), department.leaderAvatar,
										frameworkLeaderImg);
							}
							frameworkLeaderTxv.setText(department.leaderName);
							frameworkSuperiorTxv.setText(department.parentName);
							// The member count is the list size, or "0" when the list is null or
							// empty. The grid adapter is attached only for a non-empty list; for
							// example, three employees give an adapter of three and the text "3".
							if (department.employees != null) {
								if (department.employees.size() > 0) {
									adapter = new FrameworkMemberAdapter(mContext, department.employees);
									gridViewForScrollView.setAdapter(adapter);
									frameworkMemberTxv.setText(department.employees.size() + "");
								} else {
									frameworkMemberTxv.setText("0");
								}
							} else {
								frameworkMemberTxv.setText("0");
							}
							frameworkDescriptionsTxv.setText(department.description);
						}
					} else {
						ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, jsonObj);
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObj) {
				super.onFailure(throwable, jsonObj);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Sends every profile field, taking the new name from the argument and the rest from
	 * department, so the other fields go out at their current values.
	 */
	private void setFrameworkName(final String name) {
		JSONObject params = new JSONObject();
		try {
			// The enterprise id comes from shared preferences and defaults to an empty string.
			params.put("enterpriseId", SharePreferenceUtil.getParam("ENTERPRISE", ""));
			params.put("departmentName", name);
			params.put("description", department.description);
			params.put("leaderId", department.leaderId);
			params.put("parentId", department.parentId);
			HttpUtil.post(mContext, "https://web.deptapi.example/api/department/modifyprofile/" + departmentId, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("log", jsonObj.toString());
								if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
									// The view and department change only after the server
									// accepts, so a rejected save keeps the old name shown, and
									// later edits resend the old name.
									frameworkNameTxv.setText(name);
									department.departmentName = name;
								} else {
									ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						@Override
						public void onFailure(Throwable throwable, JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same full-profile post as setFrameworkName, but the description comes from the argument and
	 * the name from department.
	 */
	private void setFrameworkDescription(final String description) {
		JSONObject params = new JSONObject();
		try {
			params.put("enterpriseId", SharePreferenceUtil.getParam("ENTERPRISE", ""));
			params.put("departmentName", department.departmentName);
			params.put("description", description);
			params.put("leaderId", department.leaderId);
			params.put("parentId", department.parentId);
			HttpUtil.post(mContext, "https://web.deptapi.example/api/department/modifyprofile/" + departmentId, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("log", jsonObj.toString());
								if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
									// Updating department too means that a later name or leader
									// edit resends this new description.
									frameworkDescriptionsTxv.setText(description);
									department.description = description;
								} else {
									ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						@Override
						public void onFailure(Throwable throwable, JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same full-profile post, but with leaderId taken from the static field instead of department.
	 */
	private void setFrameworkLeader() {
		JSONObject params = new JSONObject();
		try {
			params.put("enterpriseId", SharePreferenceUtil.getParam("ENTERPRISE", ""));
			params.put("departmentName", department.departmentName);
			params.put("description", department.description);
			params.put("leaderId", leaderId);
			params.put("parentId", department.parentId);
			HttpUtil.post(mContext, "https://web.deptapi.example/api/department/modifyprofile/" + departmentId, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("log", jsonObj.toString());
								if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
									// On success the shown avatar and name come from the static
									// fields, while department records only the new leaderId,
									// which later name and description edits resend.
									ImageUntil.loadHeadImage(getApplicationContext(), leaderAvatar, frameworkLeaderImg);
									frameworkLeaderTxv.setText(leaderName);
									department.leaderId = leaderId;
								} else {
									ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						@Override
						public void onFailure(Throwable throwable, JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The enterprise id and the department id go in as path segments. On errCode "0" the activity
	 * closes; otherwise the server message is shown as a toast.
	 */
	private void delete() {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext, "https://web.deptapi.example/api/department/remove/"
				+ SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + departmentId,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("log", jsonObj.toString());
							if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
								finish();
							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, jsonObj);
					}

					@Override
					public void onFailure(Throwable throwable, JSONObject jsonObj) {
						super.onFailure(throwable, jsonObj);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Builds the popup only on the first tap and reuses it afterwards; it fills the screen and is
	 * anchored below the passed view. The empty BitmapDrawable background is what lets outside
	 * touches dismiss it on older platform versions.
	 */
	private void show(Context context, View v) {
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_delete, null);
			TextView delete = (TextView) view.findViewById(R.id.delete);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			view.setFocusableInTouchMode(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prompt text includes department.departmentName, so it needs the fetch to
					// have finished.
					confirmDelete(mContext, "确定要移除 " + department.departmentName + "部门吗？");
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.showAsDropDown(v, 0, 0);
	}

	/**
	 * Yes runs delete and then closes the dialog; No or a touch outside only closes it.
	 */
	public void confirmDelete(Context context, String title) {
		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_yes_no);
		TextView title_Txv = (TextView) dialog.findViewById(R.id.title);
		TextView yes_Txv = (TextView) dialog.findViewById(R.id.yes);
		TextView no_Txv = (TextView) dialog.findViewById(R.id.no);
		title_Txv.setText(title);
		yes_Txv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// delete is asynchronous, so the dialog closes without waiting for the reply, and
				// the activity closes later if the server accepts.
				delete();
				dialog.dismiss();
			}
		});
		no_Txv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
