/*
 * Shows the enterprise's department tree as an indented list so the user can pick a department,
 * then hands the choice back to EnterpriseMembersDetailActivity. Every onStart fetches the tree
 * for the stored enterprise and the departmentId passed in. getlists flattens it into display
 * order and writes depth and sibling flags into each node. AddView inflates one row per node and
 * uses those flags to pick connector graphics. Tapping a row's expand icon flips that node's
 * isExpanded and rebuilds every row from the root list kept in departments.
 */
package app.easy.report.activity;

import android.os.Message;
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

public class EmployeeFrameworkChangeActivity extends BaseActivity {

	
	LinearLayout addViewLL;  // 所有视图的容器
	ImageView homeImg;
	/**
	 * Department id read from the launching bundle; it is added to the request path after the
	 * enterprise id.
	 */
	String departmentId;
	
	/**
	 * Root level of the last fetched tree. The expand toggle re-flattens from this list, and
	 * getlists changes flags on these same node objects in place.
	 */
	List<Department> departments = null;
	protected SharePreferenceUtil shareUtils = null;
	
	@Override
	protected void loadContentView() {
		setContentView(R.layout.activity_change_framework_xuan);
		mContext = this;
		departmentId = getExtraByBundle("departmentId");
		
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
		// Runs on every onStart, so the tree is fetched again each time the screen comes back into
		// view.
		getDepartmentList();
		super.onStart();
	}
	
	
	private void getDepartmentList() {
		final Gson gson = new Gson();
		RequestParams params = new RequestParams();
			HttpUtil.get(
					mContext,
					"https://server.example/api/department/parentselectorlist/"
							+ SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+departmentId, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
	
							try {
								// Only errCode "0" counts as success; any other code shows the
								// server's msg as a toast and leaves the current rows in place.
								if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
									GetDepartmentList reply=gson.fromJson(jsonObj.toString(), GetDepartmentList.class);
									departments=reply.data;
									 if (departments!=null) {
										 // The rows are cleared before adding new ones, so a
										 // repeated fetch from onStart does not show each
										 // department twice.
										 addViewLL.removeAllViews();
										 // Passing a null department puts getlists in its ungated
										 // mode, which adds every descendant whatever its
										 // isExpanded value, so the first render lists the whole
										 // tree.
										 List<Department> lists =getlists(departments, 0,false ,null,true);
										 for (int i = 0; i <lists.size() ; i++) {
											AddView(lists.get(i));
										}
									}
								}else {
									ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
								}
							} catch (Exception e) {
								
								// Parse or view errors are only printed, and the screen keeps
								// whatever rows it already had.
								e.printStackTrace();
							}
							
							super.onSuccess(statusCode, jsonObj);
							
						}
                       		 
						@Override
						public void onFailure(Throwable e, JSONObject jsonObj) {
							super.onFailure(e, jsonObj);
						}

						public void onFinish() {
							super.onFinish();
						};

					});

	}
	
	

	/**
	 * Inflates one row for a node that getlists has already flagged and appends it to addViewLL.
	 * getlists must run first, because value, isLast and isLastTwo decide which connector pieces
	 * show.
	 */
	private void AddView(Department department){
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View view = factory.inflate(R.layout.item_listview_tree, null);// 当前的动态视图，该视图与具体xml中对应
		ImageView view1 =(ImageView) view.findViewById(R.id.ivIcon);
		ImageView zhankaiImg =(ImageView) view.findViewById(R.id.zhankaiImg);//展开和收缩
		TextView tvText =(TextView) view.findViewById(R.id.tvText);  //名称
		LinearLayout framework_ll =(LinearLayout) view.findViewById(R.id.framework_ll);
		
		LinearLayout framework_1_1=(LinearLayout) view.findViewById(R.id.framework_1_1);
		LinearLayout framework_1_2=(LinearLayout) view.findViewById(R.id.framework_1_2);
		LinearLayout framework_2_1=(LinearLayout) view.findViewById(R.id.framework_2_1);
		LinearLayout framework_2_2=(LinearLayout) view.findViewById(R.id.framework_2_2);
		LinearLayout framework_3=(LinearLayout) view.findViewById(R.id.framework_3);
		
		View farmework_view1 =(View) view.findViewById(R.id.farmework_view1);
		@SuppressWarnings("unused")
		View farmework_view1_1 =(View) view.findViewById(R.id.farmework_view1_1);
		View farmework_view2 =(View) view.findViewById(R.id.farmework_view2);
		@SuppressWarnings("unused")
		View farmework_view2_1 =(View) view.findViewById(R.id.farmework_view2_1);
		
		//点击返回选择的部门数据
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection goes back through static fields on the other activity. Both fields
				// are set before the what=1 message is sent, so its handler reads the new id and
				// name.
				EnterpriseMembersDetailActivity.departmentId=department.departmentId+"";
				EnterpriseMembersDetailActivity.departmentName=department.departmentName+"";
				Message message=new Message();
				message.what=1;
				EnterpriseMembersDetailActivity.handler.sendMessage(message);
				finish();
			}
		});
		
		//展开收缩
		zhankaiImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds every row from the root. The flip changes the same node object that
				// sits in the tree. Passing that node makes getlists switch to gated mode, and
				// after that only nodes whose isExpanded is true show their children.
				addViewLL.removeAllViews();
				department.isExpanded=!department.isExpanded; 
				List<Department> lists=getlists(departments, 0, false ,department,true);
				 for (int i = 0; i <lists.size() ; i++) {
					AddView(lists.get(i));
				}
			}
		});
		
		// The expand icon appears whenever children is non-null, even for an empty list, while
		// getlists only descends into non-empty lists.
		if (department.children!=null) {
			zhankaiImg.setVisibility(View.VISIBLE);
		}else {
			zhankaiImg.setVisibility(View.GONE);
		}
		
		if (department!=null) {
			// Depth 1 (a root): blue text and both connector views. framework_1_1 shows only when
			// the node has children and is expanded; otherwise framework_1_2 shows.
			if (department.value==1) {
				//开始
				if (department.children!=null) {
					if (department.isExpanded) {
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
				}else {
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
				
				
			}
			else if (department.value==2) {
				//第二层
				if (department.isLast) {
					//是否为同层级的最后一个以及有没有箭头
					framework_1_1.setVisibility(View.GONE);
					framework_1_2.setVisibility(View.GONE);
					framework_2_1.setVisibility(View.GONE);
					// For depth 2, the last sibling uses framework_2_2 and the other siblings use
					// framework_2_1. In both cases farmework_view2 shows only on rows without
					// children.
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
				
			}else {
				// isLastTwo is false only below the last depth-2 sibling. INVISIBLE hides
				// framework_3 but keeps its space, so the text still lines up with the rows drawn
				// with the line.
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
				tvText.setTextColor(getResources().getColor(R.color.hint));
				framework_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_white));
				farmework_view1.setVisibility(View.GONE);
				farmework_view2.setVisibility(View.GONE);
				// This overrides the GONE set just above, so farmework_view2 ends up visible only
				// on rows without children.
				if (department.children!=null) {
					farmework_view2.setVisibility(View.GONE);
				}else {
					farmework_view2.setVisibility(View.VISIBLE);
				}
			}
			tvText.setText(department.departmentName);
			// Indentation grows with depth: a depth-3 row gets 3*60 = 180 px of left padding.
			tvText.setPadding(department.value*60, 3,3 ,3);
			
		}
		addViewLL.addView(view);
}
	
	/**
	 所有子项
	 */
	private List<Department> getlists(List<Department> departments,Integer num,boolean isLastThree,Department department ,boolean isTwo){
		// Walks one sibling level and adds each node to the result, followed right after by its
		// flattened children (pre-order). num is the parent's depth, and 0 for roots.
		List<Department> departments2=new ArrayList<Department>();
		 for (int i = 0; i <departments.size(); i++) {
			    departments2.add(departments.get(i));
			 	// value is the node's 1-based depth. Roots passed num 0 get 1, and their children
			 	// get 2.
			 	departments.get(i).value=num+1;
			 	if (i==departments.size()-1) {
			 		departments.get(i).isLast=true;
				}else {
					departments.get(i).isLast=false;
				}
			 	
			 	// isLastThree is kept only from depth 3 down. It is true when the parent was the
			 	// last of its own siblings.
			 	if (num+1>2) {
			 		departments.get(i).isLastThree=isLastThree;
				}else {
					departments.get(i).isLastThree=false;
				}
			 	
			 	// Example: root A has children B and C, and C has child D. C is the last depth-2
			 	// sibling, so D gets isTwo false, and AddView hides D's framework_3 line.
			 	departments.get(i).isLastTwo=isTwo;
			 	
			 	// Gated mode: a non-null department means a toggle caused this call, and children
			 	// are included only under expanded nodes.
			 	if (department!=null) {
			 		// At the top call, department is the toggled node. In deeper calls it is the
			 		// parent node, so this copy only matters when ids match.
			 		if (departments.get(i).departmentId.equals(department.departmentId)) {
			 			departments.get(i).isExpanded=department.isExpanded;
					}
			 		
			 		if (departments.get(i).isExpanded) {//展开
			 			 if (departments.get(i).children!=null&&departments.get(i).children.size()!=0) {//有孩子节点
			 				 // The children of a last sibling get isLastThree true. If that last
			 				 // sibling is at depth 2, its children also get isTwo false.
			 				 if (i==departments.size()-1) {
			 					if (departments.get(i).value==2) {
			 						departments2.addAll(getlists(departments.get(i).children,departments.get(i).value,true,departments.get(i),false));
								}else {
			 					    departments2.addAll(getlists(departments.get(i).children,departments.get(i).value,true,departments.get(i),true));
								}
			 				 }else {
			 					departments2.addAll(getlists(departments.get(i).children,departments.get(i).value,false,departments.get(i),true));
			 				 }
						}
			 			
					}
				}else {
					 // Ungated mode passes null down again, so every level of the tree is
					 // included.
					 if (departments.get(i).children!=null&&departments.get(i).children.size()!=0) {//有孩子节点
						 if (i==departments.size()-1) {
							 if (departments.get(i).value==2) {
			 						departments2.addAll(getlists(departments.get(i).children,departments.get(i).value,true,null,false));
								}else {
			 					    departments2.addAll(getlists(departments.get(i).children,departments.get(i).value,true,null,true));
								}
		 				 }else {
		 					departments2.addAll(getlists(departments.get(i).children,departments.get(i).value,false,null,true));
		 				 }
					}
				}
		}
		
		// For the example above, the result is A, B, C, D, with values 1, 2, 2, 3.
		return departments2;
	}
}
