/*
 * Lets the user pick a parent department from the enterprise's department tree and passes the
 * choice back through static fields of CreateFrameworkActivity before closing. Each onStart
 * fetches the tree from the server for the enterprise id stored in shared preferences, flattens it
 * depth-first with getlists, and inflates one row per department into a single LinearLayout with
 * AddView. getlists writes depth, last-sibling and connector flags onto the shared Department
 * objects, and AddView reads them to choose which connector layout each row shows. Tapping a row's
 * expand icon toggles that node, clears the container and rebuilds every row from the stored
 * departments list.
 */
package app.easy.report.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetDepartmentList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Department;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择上级部门
 * 
 */
public class FrameworkXuanzeActivity extends BaseActivity {
	LinearLayout addViewLL;
	ImageView homeImg;
	/**
	 * Root departments from the last successful response; the expand handler re-flattens this same
	 * list, so it must be set before any row exists.
	 */
	List<Department> departments = null;//数据
	protected SharePreferenceUtil shareUtils = null;

	@Override
	protected void loadContentView() {
		setContentView(R.layout.activity_framework_xuan);
		mContext = this;
		shareUtils = new SharePreferenceUtil(mContext);
	}

	@Override
	protected void initView() {
		addViewLL = (LinearLayout) findViewById(R.id.framework_addview);
		homeImg = (ImageView) findViewById(R.id.homeImg);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onStart() {
		// Runs on every start, so coming back to this screen reloads the tree and rebuilds its
		// rows.
		getDepartmentList();
		super.onStart();
	}

	private void getDepartmentList() {
		final  Gson gson =   new Gson(); 
		RequestParams params =   new   RequestParams();
		// The enterprise id from shared preferences is appended as the last path segment; an empty
		// value gives a URL ending in a slash.
		HttpUtil.get(mContext, "https://web.sample-host.example/api/department/parentselectorlist/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params,new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								// Only errCode "0" counts as success; any other code shows the
								// server's msg text as a toast.
								if (jsonObj!=null&&jsonObj.getString("errCode").equals("0")) {
									GetDepartmentList reply=gson.fromJson(jsonObj.toString(),   GetDepartmentList.class);
									departments=reply.data;
									if (departments!=null) {
										// Rows are cleared before re-adding so a repeated response
										// does not duplicate them.
										addViewLL.removeAllViews();
										// Passing null as the toggled department makes getlists
										// descend into every node with children, so the first
										// render shows the whole tree whatever isExpanded holds.
										List<Department> lists=getlists(departments, 0,false, null,true);
										//按顺序添加
										for (int i = 0; i < lists.size(); i++) {
											AddView(lists.get(i));
										}
									}
								}else {
									ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						@Override
						public void onFailure(Throwable throwable, JSONObject errorResponse) {
							super.onFailure(throwable, errorResponse);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		
	}

	/**
	 * 拼部门布局
	 */
	private void AddView(final Department department) {
		// Rows are appended to addViewLL in call order, so callers must pass departments in
		// display order; each call inflates a fresh row view.
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_listview_tree, null);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		ImageView zhankaiImg = (ImageView) view.findViewById(R.id.zhankaiImg);
		TextView tvText = (TextView) view.findViewById(R.id.tvText);
		final LinearLayout framework_ll=(LinearLayout) view.findViewById(R.id.framework_ll);
		final LinearLayout framework_1_1=(LinearLayout) view.findViewById(R.id.framework_1_1);
		final LinearLayout framework_1_2=(LinearLayout) view.findViewById(R.id.framework_1_2);
		final LinearLayout framework_2_1=(LinearLayout) view.findViewById(R.id.framework_2_1);
		final LinearLayout framework_2_2=(LinearLayout) view.findViewById(R.id.framework_2_2);
		final LinearLayout framework_3=(LinearLayout) view.findViewById(R.id.framework_3);
		final View farmework_view1=view.findViewById(R.id.farmework_view1);
		final View farmework_view1_1=view.findViewById(R.id.farmework_view1_1);
		final View farmework_view2=view.findViewById(R.id.farmework_view2);
		final View farmework_view2_1=view.findViewById(R.id.farmework_view2_1);
		
		//选择该部门
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateFrameworkActivity.parentId=department.departmentId+"";
				CreateFrameworkActivity.parentName=department.departmentName+"";
				finish();
			}
		});
		//展开
		zhankaiImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重新绘制
				addViewLL.removeAllViews();
				// The flag is flipped on this object and getlists copies it onto the node with the
				// same id; once a department is passed, getlists descends only into expanded
				// nodes, so collapsed branches drop out of the rebuilt list.
				department.isExpanded=!department.isExpanded;
				List<Department> lists=getlists(departments, 0,false, department,true);
				//按顺序添加
				for (int i = 0; i < lists.size(); i++) {
					AddView(lists.get(i));
				}
			}
		});
		
		// The icon shows for any non-null children list, even an empty one, though getlists never
		// descends into an empty list.
		if (department.children!=null) { //有下级时显示展开按钮
			zhankaiImg.setVisibility(View.VISIBLE);
		}else {
			zhankaiImg.setVisibility(View.GONE);
		}
		/********************************设置值*********************************/
		if (department!=null) {
			// value is the depth set by getlists: 1 for roots, 2 for their children, and 3 or
			// deeper all share the last branch. A first-level row uses framework_1_1 only when it
			// has children and is expanded, otherwise framework_1_2.
			if (department.value==1) { //第一级
				if (department.children!=null) {
					if (department.isExpanded) { //展开上拆分布局
						framework_1_1.setVisibility(View.VISIBLE);
						framework_1_2.setVisibility(View.GONE);
						framework_2_1.setVisibility(View.GONE);
						framework_2_2.setVisibility(View.GONE);
						framework_3.setVisibility(View.GONE);
					}else {
						framework_1_1.setVisibility(View.GONE);
						framework_1_2.setVisibility(View.VISIBLE);
						framework_2_1.setVisibility(View.GONE);
						framework_2_2.setVisibility(View.GONE);
						framework_3.setVisibility(View.GONE);
					}
				}else { //合拆分布局
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.VISIBLE);
					framework_2_1.setVisibility(View.GONE);
					framework_2_2.setVisibility(View.GONE);
					framework_3.setVisibility(View.GONE);
				}
				tvText.setTextColor(getResources().getColor(R.color.blue)); 
				framework_ll.setBackgroundColor(getResources().getColor(R.color.login_bg)); 
				farmework_view1.setVisibility(View.VISIBLE);
				farmework_view2.setVisibility(View.VISIBLE);
			}else if(department.value==2) { //第二级
				// Second-level rows use framework_2_2 for the last sibling and framework_2_1
				// otherwise; the farmework_view2 line is hidden when the row has a children list.
				if (department.isLast) { //是二级最后一个
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.GONE);
					framework_2_2.setVisibility(View.VISIBLE);
					framework_3.setVisibility(View.GONE);
					if (department.children!=null) {
						farmework_view2.setVisibility(View.GONE);
					}else {
						farmework_view2.setVisibility(View.VISIBLE);
					}
				}else {
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.VISIBLE);
					framework_2_2.setVisibility(View.GONE);
					framework_3.setVisibility(View.GONE);
					if (department.children!=null) {
						farmework_view2.setVisibility(View.GONE);
					}else {
						farmework_view2.setVisibility(View.VISIBLE);
					}
				}
				tvText.setTextColor(getResources().getColor(R.color.black)); 
				framework_ll.setBackgroundColor(getResources().getColor(R.color.login_bg)); 
				farmework_view1.setVisibility(View.VISIBLE);
			}else { //其他级
				// isLastTwo is false only for the children of the last second-level sibling; those
				// rows keep framework_3 INVISIBLE, which holds its space without drawing it.
				if (department.isLastTwo) {
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.GONE);
					framework_2_2.setVisibility(View.GONE);
					framework_3.setVisibility(View.VISIBLE);
					
				}else {
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.GONE);
					framework_2_2.setVisibility(View.GONE);
					framework_3.setVisibility(View.INVISIBLE);
				}
				tvText.setTextColor(getResources().getColor(R.color.textcolor)); 
				framework_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_white)); 
				farmework_view1.setVisibility(View.GONE);
				farmework_view2.setVisibility(View.GONE);
				// For deeper levels the farmework_view2 line ends up visible only on rows without
				// a children list.
				if (department.children!=null) {
					farmework_view2.setVisibility(View.GONE);
				}else {
					farmework_view2.setVisibility(View.VISIBLE);
				}
			}
			tvText.setText(department.departmentName);
			// Indent grows by 60 px per level: a root gets 60 px of left padding, a third-level
			// row 180.
			tvText.setPadding(department.value*60, 3, 3, 3);
		}
		addViewLL.addView(view);
	}
	/**
	 * Depth-first flattening: each department is followed at once by its flattened subtree, so [A
	 * with children B1, B2, where B2 has child C1] yields A, B1, B2, C1. value is the parent's
	 * depth, so children get value+1 and the top call with 0 makes roots depth 1. The flags are
	 * written into the Department objects themselves and persist between calls. department is the
	 * toggled node on an expand call or null for a full render; isLastThree and isLastTwo are what
	 * the parent hands down.
	 */
	private List<Department> getlists(List<Department> children,Integer value,boolean isLastThree,Department department,boolean isLastTwo){
		List<Department> list=new ArrayList<Department>();
		for (int i = 0; i < children.size(); i++) {
			list.add(children.get(i));
			//设置层级数
			children.get(i).value=value+1;
			//设置是否是同级别中的最后
			if (i==children.size()-1) {
				children.get(i).isLast=true;
			}else {
				children.get(i).isLast=false;
			}
			//设置最后几个
			if ((value+1)>2) {
				children.get(i).isLastThree=isLastThree;
			}else {
				children.get(i).isLastThree=false;
			}
			children.get(i).isLastTwo=isLastTwo;
			//展开后向里拼接
			if (department!=null) {
				//找到展开的
				if (children.get(i).departmentId.equals(department.departmentId)) {
					children.get(i).isExpanded=department.isExpanded;
				}
				if (children.get(i).isExpanded) {
					if (children.get(i).children!=null&&children.get(i).children.size()!=0) {
						//如果是最后的
						if (i==children.size()-1) {
							if ((children.get(i).value)==2) {
								list.addAll(getlists(children.get(i).children, children.get(i).value,true, children.get(i),false));
							}else {
								list.addAll(getlists(children.get(i).children, children.get(i).value,true, children.get(i),true));
							}
						}else {
							list.addAll(getlists(children.get(i).children, children.get(i).value,false, children.get(i),true));
						}
					}
				}
			}else {
				// Without a toggled department every non-empty subtree is included regardless of
				// isExpanded; the flags handed to children follow the same rules as above.
				if (children.get(i).children!=null&&children.get(i).children.size()!=0) {
					//如果是最后的
					if (i==children.size()-1) {
						if ((children.get(i).value)==2) {
							list.addAll(getlists(children.get(i).children, children.get(i).value,true, null,false));
						}else {
							list.addAll(getlists(children.get(i).children, children.get(i).value,true, null,true));
						}
						
					}else {
						list.addAll(getlists(children.get(i).children, children.get(i).value,false, null,true));
					}
				}
			}
			
		}
		return list;
	}
}
