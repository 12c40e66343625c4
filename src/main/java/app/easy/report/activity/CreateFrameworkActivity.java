/*
 * Collects a new department's name, description, chosen manager and parent department, and posts
 * them to the server to create it. The manager and parent are kept in public static fields that
 * initData clears and onStart reads each time the screen comes to the front, so a value set there
 * while the screens opened from the two rows are showing appears on return. The create button
 * requires a parent and a non-blank name before createFramework builds the JSON body. A reply with
 * errCode "0" closes the screen, and any other reply shows the server's msg.
 */
package app.easy.report.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFrameworkActivity extends BaseActivity {
    /**
     * 头部返回按钮
     */
    ImageView homeImg;
    /**
     * 上级部门和管理员的View，点击响应事件类型
     */
    LinearLayout addminLL;
    TextView createFramnorkText;
    LinearLayout superiorLL;
    TextView superiorText;
    EditText nameEd;
    EditText descriptionEdv;
    TextView addminText;
    //    接收列表中选择Admin和部门的Id，
    public static String leaderId = "";
    public static String parentId = "";

    /**
     * Display names paired with leaderId and parentId. onStart shows a name only when its id is
     * non-empty, so a name set without its id is never displayed.
     */
    public static String leaderName = "";
    public static String parentName = "";
    protected SharePreferenceUtil shareUtils = null;


    /**
     * Every click handler here is an anonymous listener set in setListener, so this method has no
     * work.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void loadContentView() {
        // homeImg is looked up here rather than in initView with the other views. setListener
        // dereferences it, so it must be found before listeners are set.
        setContentView(R.layout.activity_create_frmework);
        mContext = this;
        shareUtils = new SharePreferenceUtil(mContext);
        homeImg= (ImageView) findViewById(R.id.homeImg);
    }

    @Override
    protected void initView() {
        /*
        从Xml文件中获得相应控件
         */
        addminLL = (LinearLayout) findViewById(R.id.framework_name_addmin_ll);
        createFramnorkText = ((TextView) findViewById(R.id.create_framnork_text));
        superiorLL = (LinearLayout) findViewById(R.id.framework_name_superior_ll);
        nameEd = (EditText) findViewById(R.id.framework_name_ed);
        descriptionEdv = (EditText) findViewById(R.id.descriptionEdv);
        //    将添加的管理员和上级部门显示在界面上
        addminText = (TextView) findViewById(R.id.framework_name_addmin_text);
        superiorText = (TextView) findViewById(R.id.framework_name_superior_text);
    }

    @Override
    protected void initData() {
        // The fields are static and outlive any one instance of this screen, so without this reset
        // a manager or parent from an earlier visit would still count as chosen.
        leaderId = "";
        leaderName = "";
        parentId = "";
        parentName = "";
    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*
        部门管理员的选择事件
         */
        addminLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateFrameworkActivity.this, FrameworkAdminsActivity.class);
                startActivity(intent);
            }
        });
        /*
        创建组织接口
         */
        createFramnorkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                判断上级部门有无选择，无选择做出ToastUtils并提示
                 */
                if (!parentId.equals("")) {
                    /*
                    判断组织名称是否存在，无则做出ToastUtils并提示
                     */
                    if (!nameEd.getText().toString().trim().equals("")) {
                        createFramework();
                    } else ToastUtil.ToastMsgShort(mContext, "请填写部门名称");

                } else ToastUtil.ToastMsgShort(mContext, "请上级部门");
            }
        });
        /*
        上级部门的选择事件
         */
        superiorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateFrameworkActivity.this, FrameworkXuanzeActivity.class);
                startActivity(intent);
            }
        });

    }
//在界面生成前做处理，将在管理员和上级部门显示在界面

    @Override
    protected void onStart() {
        // A row turns black only once its id is set. An empty id leaves whatever text and color
        // the layout gave it.
        if (!leaderId.equals("")) {
            addminText.setText(leaderName);
            addminText.setTextColor(getResources().getColor(R.color.black));
        }
        if (!parentId.equals("")) {
            superiorText.setText(parentName);
            superiorText.setTextColor(getResources().getColor(R.color.black));
        }
        super.onStart();
    }

    private void createFramework() {
        JSONObject object = new JSONObject();

        try {
            object.put("departmentName", nameEd.getText().toString());
            object.put("description", descriptionEdv.getText().toString());
            object.put("leaderId", leaderId);
            object.put("parentId", parentId);
            // The request path ends with the enterprise id kept in shared preferences under
            // ENTERPRISE.
            HttpUtil.post(mContext, "https://web.teamdesk.example/api/department/create/" +
                    SharePreferenceUtil.getParam("ENTERPRISE", ""), object, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {

                    try {
                        // An exception while reading the reply, such as a missing errCode or msg
                        // key, is caught below and only printed, and the screen stays open.
                        if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                            /*
                            当接口完成时，关闭掉此Activity
                             */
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
                public void onFailure(Throwable error, JSONObject jsonObj) {
                    super.onFailure(error, jsonObj);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
