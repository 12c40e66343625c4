/*
 * Shows a department hierarchy as an indented tree of inflated rows inside one LinearLayout. On
 * every start it fetches the department list for the stored enterprise and the given departmentId,
 * flattens the tree with getlists, and adds one row per entry through AddView. Tapping a row opens
 * FrameworkDetailActivity for that department; tapping its expand icon flips that department's
 * isExpanded flag and rebuilds every row from the cached departments field. getlists writes level
 * and position flags onto the shared Department objects and AddView reads them, so a flatten must
 * run before rows are built.
 */
package app.easy.report.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class FrameworkChangeActivity extends BaseActivity {

	LinearLayout addViewLL;
	ImageView homeImg;
	
	String departmentId;
	/**
	 * Root-level departments from the last successful reply; the expand handler re-flattens this
	 * same list, and rows only exist after it has been set.
	 */
	List<Department> departments = null;
	protected SharePreferenceUtil shareUtils=null;

	@Override
	protected void loadContentView() {
		this.setContentView(R.layout.activity_framework_xuan);
		mContext = this;

		// Read from the launching bundle and used as the last path segment of the request URL.
		departmentId = getExtraByBundle("departmentId");
	}

	@Override
	protected void initView() {
		addViewLL = (LinearLayout) this.findViewById(R.id.framework_addview);
		homeImg = (ImageView) this.findViewById(R.id.homeImg);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(new OnClickListener() {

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
		// Fetching here rather than in initData refreshes the tree each time the activity comes
		// back to the foreground.
		getDepartmentList();
		super.onStart();
	}

	private void getDepartmentList() {

		final Gson gson = new Gson();
		RequestParams params = new RequestParams();

		HttpUtil.get(mContext,
				"https://service.example/api/department/parentselectorlist/"
						+ SharePreferenceUtil.getParam("ENTERPRISE", "") + "/"
						+ departmentId, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals("0")) {

								// The whole reply is parsed into GetDepartmentList and only its
								// data list is kept as the tree roots.
								GetDepartmentList reply = gson.fromJson(jsonObj.toString(), GetDepartmentList.class);
								departments = reply.data;
								if(departments != null){
									// Old rows are cleared first so a refetch on a later onStart
									// does not append a second copy of the tree.
									addViewLL.removeAllViews();
									// Passing a null department sends getlists down its null
									// branch at every level, so every node with a non-empty
									// children list is listed and the first view shows the full
									// tree whatever isExpanded holds.
									List<Department> lists = getlists(departments, 0, false, null, true);
									for(int i = 0; i < lists.size(); i++){
										AddView(lists.get(i));
									}
								}
							} else {
								// Any errCode other than "0" shows the server's msg as a short
								// toast; exceptions from JSON access or parsing are caught and
								// printed.
								ToastUtil.ToastMsgShort(mContext,
										jsonObj.getString("msg"));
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

	private void AddView(final Department department) {
		
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View view = factory.inflate(R.layout.item_listview_tree, null);
		
		ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		ImageView zhankaiImg = (ImageView) view.findViewById(R.id.zhankaiImg);
		TextView tvText = (TextView) view.findViewById(R.id.tvText);

		LinearLayout framework_ll = (LinearLayout) view.findViewById(R.id.framework_ll);
		
		LinearLayout framework_1_1 = (LinearLayout) view.findViewById(R.id.framework_1_1);
		LinearLayout framework_1_2 = (LinearLayout) view.findViewById(R.id.framework_1_2);
		LinearLayout framework_2_1 = (LinearLayout) view.findViewById(R.id.framework_2_1);
		LinearLayout framework_2_2 = (LinearLayout) view.findViewById(R.id.framework_2_2);
		LinearLayout framework_3 = (LinearLayout) view.findViewById(R.id.framework_3);
		View farmework_view1 = view.findViewById(R.id.farmework_view1);
		view.findViewById(R.id.farmework_view1_1);
		View farmework_view2 = view.findViewById(R.id.farmework_view2);
		view.findViewById(R.id.farmework_view2_1);
		
		// Tapping anywhere on the row opens the detail screen for this department's id.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("departmentId", department.departmentId);
				startActivity(FrameworkDetailActivity.class, bundle);
			}
		});

		// toggle expansion and rebuild the whole tree
		zhankaiImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addViewLL.removeAllViews();
				department.isExpanded = !department.isExpanded;
				// Passing the toggled department sends getlists down its non-null branch, and each
				// recursive call passes its own node, so at every level only nodes whose
				// isExpanded is true have their children listed.
				List<Department> lists = getlists(departments, 0, false, department, true);
				for(int i = 0; i < lists.size(); i++){
					AddView(lists.get(i));
				}
			}
		});
		
		// The icon depends only on children being non-null, so a department with an empty children
		// list still shows it even though getlists lists nothing under it.
		if(department.children!=null){
			zhankaiImg.setVisibility(View.VISIBLE);
		}else{
			zhankaiImg.setVisibility(View.GONE);
		}
		
		if( department != null){
			// value is the depth set by getlists: 1 for roots, 2 for their children, 3 or more
			// below; each level shows one connector layout and hides the other four.
			if(department.value == 1){
				if(department.children!=null){
					if(department.isExpanded){
						framework_1_1.setVisibility(View.VISIBLE);
						framework_1_2.setVisibility(View.GONE);
						framework_2_1.setVisibility(View.GONE);
						framework_2_2.setVisibility(View.GONE);
						framework_3.setVisibility(View.GONE);
					}else{
						framework_1_1.setVisibility(View.GONE);
						framework_1_2.setVisibility(View.VISIBLE);
						framework_2_1.setVisibility(View.GONE);
						framework_2_2.setVisibility(View.GONE);
						framework_3.setVisibility(View.GONE);
					}
				}else{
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
				
			}else if(department.value == 2){

				// At level 2, isLast picks the closing connector framework_2_2 for the final
				// sibling and framework_2_1 for the others.
				if(department.isLast){
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.GONE);
					framework_2_2.setVisibility(View.VISIBLE);
					framework_3.setVisibility(View.GONE);
					if(department.children!=null){
						farmework_view2.setVisibility(View.GONE);
					}else{
						farmework_view2.setVisibility(View.VISIBLE);
					}
				}else{
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.VISIBLE);
					framework_2_2.setVisibility(View.GONE);
					framework_3.setVisibility(View.GONE);
					if(department.children!=null){
						farmework_view2.setVisibility(View.GONE);
					}else{
						farmework_view2.setVisibility(View.VISIBLE);
					}
				}
				
				tvText.setTextColor(getResources().getColor(R.color.black));
				framework_ll.setBackgroundColor(getResources().getColor(R.color.login_bg));
				farmework_view1.setVisibility(View.VISIBLE);
				
			}else{
				
				// Below level 2, isLastTwo is false only under the last child of a level-2 list;
				// INVISIBLE then hides framework_3 but keeps its space so the text stays aligned.
				if(department.isLastTwo){
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.GONE);
					framework_2_2.setVisibility(View.GONE);
					framework_3.setVisibility(View.VISIBLE);
				}else{
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.GONE);
					framework_2_2.setVisibility(View.GONE);
					framework_3.setVisibility(View.INVISIBLE);
				}
				
				tvText.setTextColor(getResources().getColor(R.color.hint));
				framework_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_white));
				farmework_view1.setVisibility(View.GONE);
				farmework_view2.setVisibility(View.GONE);
				// This check runs last, so farmework_view2 ends up visible only when the
				// department has no children list.
				if(department.children!=null){
					farmework_view2.setVisibility(View.GONE);
				}else{
					farmework_view2.setVisibility(View.VISIBLE);
				}
			}
			
			tvText.setText(department.departmentName);
			// Left padding grows by 60 per level, e.g. a level-3 department is indented 180
			// pixels.
			tvText.setPadding(department.value * 60, 3, 3, 3);
		}
		
		addViewLL.addView(view);
	}
	
	// flattens the department tree into display order, setting level and position flags
	private List<Department> getlists(List<Department> list, Integer value, boolean isLastThree, Department department, boolean isLastTwo) {
		
		// Each node is added before its descendants, giving a depth-first preorder that matches
		// the row order on screen.
		List<Department> departments = new ArrayList<Department>();
		for (int i = 0; i < list.size(); i++) {
			departments.add(list.get(i));
			// A node's level is its parent's level plus one; the top call passes 0, so roots get
			// 1.
			list.get(i).value = value + 1;
			// isLast marks only the final sibling in each children list.
			if(i == list.size() - 1){
				list.get(i).isLast = true;
			}else{
				list.get(i).isLast = false;
			}
			// isLastThree is stored only for levels 3 and deeper and forced to false above that.
			if(value + 1 > 2){
				list.get(i).isLastThree = isLastThree;
			}else{
				list.get(i).isLastThree = false;
			}
			list.get(i).isLastTwo = isLastTwo;
			if(department != null){
				if(list.get(i).departmentId.equals(department.departmentId)){
					// The node whose id matches the passed department takes that department's
					// isExpanded value.
					list.get(i).isExpanded = department.isExpanded;
				}
				if(list.get(i).isExpanded){
					if(list.get(i).children != null){
						if(list.get(i).children.size() != 0){
							// For the last sibling at level 2, its children are passed isLastTwo
							// false; the children of any other sibling, and of the last root, get
							// true. For example, under the last level-2 node the level-3 rows get
							// an invisible framework_3.
							if(i == list.size() - 1){
								if(list.get(i).value == 2){
									departments.addAll(getlists(list.get(i).children, list.get(i).value, true, list.get(i), false));
								}else{
									departments.addAll(getlists(list.get(i).children, list.get(i).value, true, list.get(i), true));
								}
							}else{
								departments.addAll(getlists(list.get(i).children, list.get(i).value, false, list.get(i), true));
							}
						}
					}
				}
			}else{
				if(list.get(i).children != null){
					if(list.get(i).children.size() != 0){
						if(i == list.size() - 1){
							if(list.get(i).value == 2){
								departments.addAll(getlists(list.get(i).children, list.get(i).value, true, null, false));
							}else{
								departments.addAll(getlists(list.get(i).children, list.get(i).value, true, null, true));
							}
						}else{
							departments.addAll(getlists(list.get(i).children, list.get(i).value, false, null, true));
						}
					}
				}
			}
		}

		return departments;
	}
}
