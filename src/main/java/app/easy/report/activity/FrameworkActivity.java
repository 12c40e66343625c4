/*
 * Shows an enterprise's department tree as a flat, indented list of rows, and lets admins open the
 * create screen. Each time the screen starts, it fetches the department tree. getlists then
 * flattens the tree depth-first and stamps each node with its depth and sibling-position flags.
 * AddView inflates one row per node and picks connector and background views from those flags. The
 * expand buttons flip a node's isExpanded flag and rebuild the whole list from the shared
 * departments tree, which is why the flags live on the Department objects themselves.
 */
package app.easy.report.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetDepartmentList;
import app.easy.report.http.ApiUtils;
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

public class FrameworkActivity extends BaseActivity {

    /**
     * Container that receives one inflated row per visible department; it is cleared before every
     * rebuild.
     */
    LinearLayout addViewLL;
    ImageView homeImg;
    TextView create;
    /**
     * Root departments from the last successful fetch. The expand handlers re-flatten this tree,
     * so rows can only be toggled after a fetch has filled it.
     */
    List<Department> departments = null;

    protected SharePreferenceUtil shareUtils = null;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_framework);
        mContext = this;
        shareUtils = new SharePreferenceUtil(mContext);
    }

    @Override
    protected void initView() {
        addViewLL = (LinearLayout) findViewById(R.id.framework_addview);
        homeImg = (ImageView) findViewById(R.id.homeImg);
        create = (TextView) findViewById(R.id.create);

        // A global admin flag decides whether the create button appears; INVISIBLE rather than
        // GONE keeps its space in the header layout.
        if (ApiUtils.ISADDMIN) {
            create.setVisibility(View.VISIBLE);
        } else {
            create.setVisibility(View.INVISIBLE);
        }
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

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CreateFrameworkActivity.class);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        // Fetching in onStart rather than onCreate reloads the tree each time the screen becomes
        // visible again, for example after returning from CreateFrameworkActivity, so newly
        // created departments show up.
        getDepartmentList();
        super.onStart();
    }

    private void getDepartmentList() {
        final Gson gson = new Gson();
        RequestParams params = new RequestParams();
        // The enterprise id stored in preferences is appended to the request path; the request
        // runs asynchronously and the handler below rebuilds the rows when the reply arrives.
        HttpUtil.get(mContext, "https://portal.example/api/department/list/" + SharePreferenceUtil.getParam("ENTERPRISE", ""), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    // Only errCode "0" counts as success; any other code shows the server's msg as
                    // a toast. Exceptions from missing keys or parsing are caught and printed.
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        GetDepartmentList reply = gson.fromJson(jsonObj.toString(), GetDepartmentList.class);
                        departments = reply.data;
                        if (departments != null) {
                            addViewLL.removeAllViews();
                            // Passing null as the department puts getlists in load mode, where
                            // every node with children has them appended regardless of isExpanded,
                            // so the first render lists the whole tree.
                            List<Department> lists = getlists(departments, 0, false, null, true);
                            for (int i = 0; i < lists.size(); i++) {
                                AddView(lists.get(i));
                            }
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
     * Builds one row for a department and appends it to addViewLL. The row's look depends on the
     * depth (value) and sibling flags that getlists stamped on the node, so it is meant for nodes
     * that came out of getlists.
     */
    private void AddView(final Department department) {
        LayoutInflater factory = LayoutInflater.from(mContext);
        View view = factory.inflate(R.layout.item_listview_tree, null);

        ImageView iview = (ImageView) view.findViewById(R.id.ivIcon);
        final ImageView zhankaiImg = (ImageView) view.findViewById(R.id.zhankaiImg);
        final TextView tvText = (TextView) view.findViewById(R.id.tvText);
        final LinearLayout framework_ll = (LinearLayout) view.findViewById(R.id.framework_ll);
        final LinearLayout framework_1_1 = (LinearLayout) view.findViewById(R.id.framework_1_1);
        final LinearLayout framework_1_2 = (LinearLayout) view.findViewById(R.id.framework_1_2);
        final LinearLayout framework_2_1 = (LinearLayout) view.findViewById(R.id.framework_2_1);
        final LinearLayout framework_2_2 = (LinearLayout) view.findViewById(R.id.framework_2_2);
        final LinearLayout framework_3 = (LinearLayout) view.findViewById(R.id.framework_3);
        final View farmework_view1 = (View) view.findViewById(R.id.farmework_view1);
        final View farmework_view1_1 = (View) view.findViewById(R.id.farmework_view1_1);
        final View farmework_view2 = (View) view.findViewById(R.id.farmework_view2);
        final View farmework_view2_1 = (View) view.findViewById(R.id.farmework_view2_1);

        // Tapping the row body opens the detail screen, passing this department's id in the
        // bundle.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("departmentId", department.departmentId);
                startActivity(FrameworkDetailActivity.class, bundle);
            }
        });

        zhankaiImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling rebuilds every row, not just this one. The flag is flipped on the
                // shared tree node and getlists reruns in filter mode (non-null department), where
                // only nodes whose isExpanded is true have their children appended.
                addViewLL.removeAllViews();
                department.isExpanded = !department.isExpanded;
                List<Department> lists = getlists(departments, 0, false, department, true);
                for (int i = 0; i < lists.size(); i++) {
                    AddView(lists.get(i));
                }
            }
        });

        // The expand button shows for any node whose children list is non-null, even if that list
        // is empty.
        if (department.children != null) {
            zhankaiImg.setVisibility(View.VISIBLE);
        } else {
            zhankaiImg.setVisibility(View.GONE);
        }

        if (department != null) {
            // Depth 1 rows show framework_1_1 when the node has children and is expanded, and
            // framework_1_2 in every other case; the text is blue and both divider views are
            // shown.
            if (department.value == 1) {
                if (department.children != null) {
                    //展开状态
                    if (department.isExpanded) {
                        framework_1_1.setVisibility(View.VISIBLE);
                        framework_1_2.setVisibility(View.GONE);
                        framework_2_1.setVisibility(View.GONE);
                        framework_2_2.setVisibility(View.GONE);
                        framework_3.setVisibility(View.GONE);
                    } else {
                        framework_1_1.setVisibility(View.GONE);
                        framework_1_2.setVisibility(View.VISIBLE);
                        framework_2_1.setVisibility(View.GONE);
                        framework_2_2.setVisibility(View.GONE);
                        framework_3.setVisibility(View.GONE);
                    }
                } else {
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
            } else if (department.value == 2) {
                // Depth 2 rows: the last sibling gets framework_2_2 and the others get
                // framework_2_1. In both cases farmework_view2 shows only for nodes without
                // children.
                if (department.isLast) {
                    framework_1_1.setVisibility(View.GONE);
                    framework_1_2.setVisibility(View.GONE);
                    framework_2_1.setVisibility(View.GONE);
                    framework_2_2.setVisibility(View.VISIBLE);
                    framework_3.setVisibility(View.GONE);
                    if (department.children != null) {
                        farmework_view2.setVisibility(View.GONE);
                    } else {
                        farmework_view2.setVisibility(View.VISIBLE);
                    }
                } else {
                    framework_1_1.setVisibility(View.GONE);
                    framework_1_2.setVisibility(View.GONE);
                    framework_2_1.setVisibility(View.VISIBLE);
                    framework_2_2.setVisibility(View.GONE);
                    framework_3.setVisibility(View.GONE);
                    if (department.children != null) {
                        farmework_view2.setVisibility(View.GONE);
                    } else {
                        farmework_view2.setVisibility(View.VISIBLE);
                    }
                }

                tvText.setTextColor(getResources().getColor(R.color.black));
                framework_ll.setBackgroundColor(getResources().getColor(R.color.login_bg));
                farmework_view1.setVisibility(View.VISIBLE);
            } else {
                // At depth 3 and below, framework_3 is shown when isLastTwo is set, and made
                // INVISIBLE otherwise, which hides it but keeps its layout space. isLastTwo is
                // false only for children of the last depth 2 sibling.
                if (department.isLastTwo) {
                    framework_1_1.setVisibility(View.GONE);
                    framework_1_2.setVisibility(View.GONE);
                    framework_2_1.setVisibility(View.GONE);
                    framework_2_2.setVisibility(View.GONE);
                    framework_3.setVisibility(View.VISIBLE);
                } else {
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

                // This overrides the GONE set just above, so farmework_view2 ends up visible
                // exactly when the node has no children.
                if (department.children != null) {
                    farmework_view2.setVisibility(View.GONE);
                } else {
                    farmework_view2.setVisibility(View.VISIBLE);
                }

            }
            tvText.setText(department.departmentName);
            // Indent grows by 60 px per level: a depth 1 row gets 60 px of left padding, a depth 3
            // row 180 px.
            tvText.setPadding(department.value * 60, 3, 3, 3);
        }
        addViewLL.addView(view);
    }

    /**
     * Flattens list depth-first into display order, each node followed by its included
     * descendants, and mutates every node it visits. value becomes the parent's value plus one,
     * isLast marks the final sibling, and isLastTwo copies isTwo. Example: root A with children B
     * and C, and C with child D, yields A(1), B(2), C(2, isLast), D(3, isLastThree true, isLastTwo
     * false).
     */
    private List<Department> getlists(List<Department> list, Integer value, boolean isLastThree, Department department, boolean isTwo) {
        List<Department> departments = new ArrayList<Department>();
        for (int i = 0; i < list.size(); i++) {

            departments.add(list.get(i));

            list.get(i).value = value + 1;
            if (i == (list.size() - 1)) {
                list.get(i).isLast = true;
            } else {
                list.get(i).isLast = false;
            }

            // Depths 1 and 2 always get isLastThree false; deeper nodes get true when their parent
            // was the last of its siblings.
            if ((value + 1) > 2) {
                list.get(i).isLastThree = isLastThree;
            } else {
                list.get(i).isLastThree = false;
            }
            list.get(i).isLastTwo = isTwo;

            // A non-null department means filter mode. On recursion the argument is replaced by
            // the current node, so filter mode carries all the way down.
            if (department != null) {
                // Copies the toggled flag onto the node with the same id, so the flag carries over
                // even when the toggled object and this tree node are different instances.
                if (list.get(i).departmentId.equals(department.departmentId)) {
                    list.get(i).isExpanded = department.isExpanded;
                }

                if (list.get(i).isExpanded && list.get(i).children != null && list.get(i).children.size() != 0) {
                    // Children of the last depth 2 sibling are passed isTwo false, and every other
                    // child list gets true; isLastThree is passed true whenever the parent is the
                    // last sibling.
                    if (i == (list.size() - 1)) {
                        if (list.get(i).value == 2) {
                            departments.addAll(getlists(list.get(i).children, list.get(i).value, true, list.get(i), false));
                        } else {
                            departments.addAll(getlists(list.get(i).children, list.get(i).value, true, list.get(i), true));
                        }
                    } else {
                        departments.addAll(getlists(list.get(i).children, list.get(i).value, false, list.get(i), true));
                    }
                }
            } else {
                // Load mode appends children whenever they are present, using the same flag rules
                // as filter mode.
                if (list.get(i).children != null && list.get(i).children.size() != 0) {
                    if (i == (list.size() - 1)) {
                        if (list.get(i).value == 2) {
                            departments.addAll(getlists(list.get(i).children, list.get(i).value, true, null, false));
                        } else {
                            departments.addAll(getlists(list.get(i).children, list.get(i).value, true, null, true));
                        }
                    } else {
                        departments.addAll(getlists(list.get(i).children, list.get(i).value, false, null, true));
                    }
                }
            }
        }
        return departments;
    }
}
