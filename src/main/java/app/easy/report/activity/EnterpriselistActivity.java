/*
 * Shows the user's enterprises and lets them switch between them. Each time the activity starts it
 * fetches the list from the server. The entry marked as working fills the header card, its id is
 * stored under the "ENTERPRISE" preference, and ApiUtils.ISADDMIN is set from its admin id. Every
 * other entry becomes a tappable row. Tapping a row and confirming calls the change-working
 * endpoint, saves the new id and re-fetches, so the header and rows redraw from the server's
 * answer. A popup built once on first use offers joining or creating an enterprise.
 */
package app.easy.report.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetEnterpriseList;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Enterprise;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class EnterpriselistActivity extends BaseActivity {

    ImageView homeImg;
    ImageView enterpriseImg;
    ImageView addEnterpriseImg;
    TextView createTxv;
    TextView enterpriseNameTxv;
    TextView enterpriseAliasnameTxv;
    TextView addminNameTxv;
    TextView noEnterpriseTxv;
    LinearLayout enterpriselistLL;
    LinearLayout enterpriseLL;
    LinearLayout titletwoLL;

    /**
     * Stays null until the add button is first tapped; after that the same popup and its listeners
     * are reused on every tap.
     */
    PopupWindow popupWindow = null;

    @Override
    protected void loadContentView() {
        // mContext is assigned before anything else, because the request callbacks, inflaters and
        // dialogs below all use it.
        mContext = this;
        setContentView(R.layout.activity_enterpriselist);
    }

    @Override
    protected void initView() {
        homeImg = (ImageView) findViewById(R.id.homeImg);
        enterpriseImg = (ImageView) findViewById(R.id.enterprise_img);
        addEnterpriseImg = (ImageView) findViewById(R.id.add_enterprise_Img);
        createTxv = (TextView) findViewById(R.id.create_enterpriseTxv);
        enterpriseNameTxv = (TextView) findViewById(R.id.enterprise_nameTxv);
        enterpriseAliasnameTxv = (TextView) findViewById(R.id.enterprise_AliasnameTxv);
        addminNameTxv = (TextView) findViewById(R.id.addminTxv);
        noEnterpriseTxv = (TextView) findViewById(R.id.no_enterprise_txv);
        enterpriselistLL = (LinearLayout) findViewById(R.id.add_enterprisell);
        enterpriseLL = (LinearLayout) findViewById(R.id.enterprise_ll);
        titletwoLL = (LinearLayout) findViewById(R.id.title_two);

        // The header card, second title and empty-list message all start hidden, and only the list
        // response decides which of them appear, so nothing stale shows before data arrives.
        enterpriseLL.setVisibility(View.GONE);
        titletwoLL.setVisibility(View.GONE);
        noEnterpriseTxv.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        // Fetching here rather than in initData reloads the list every time the activity comes
        // back to the front, for example after returning from the create or join screens.
        getEnterpriseList();
        super.onStart();
    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(this);
        createTxv.setOnClickListener(this);
        enterpriseLL.setOnClickListener(this);
        addEnterpriseImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeImg:
                finish();
                break;
            case R.id.add_enterprise_Img:
                show(mContext,addEnterpriseImg);
                break;
            case R.id.create_enterpriseTxv:
                startActivity(CreateEnterpriseActivity.class);
                break;
            // Opens the detail screen with no extras, so that screen has to find the current
            // enterprise on its own, for example through the stored preference.
            case R.id.enterprise_ll:
                Intent profileIntent = new Intent(mContext, EnterpriseDetailActivity.class);
                startActivity(profileIntent);
                break;
        }
    }

    /**
     * Asks the server for the enterprise list, then fills the header from the working entry and
     * adds one row per other entry; it is called on every start and again after each successful
     * switch.
     */
    private void getEnterpriseList() {
        RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.service.example/api/enterprise/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("LOG", jsonObj.toString());
                    // An errCode of "0" means success; any other code shows the server's msg text
                    // as a toast and leaves the views unchanged.
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        GetEnterpriseList getEnterpriseList = gson.fromJson(jsonObj.toString(), GetEnterpriseList.class);
                        if (getEnterpriseList.data.size() > 0) {
                            enterpriseLL.setVisibility(View.VISIBLE);
                            // The second title is shown only when there are at least two entries,
                            // which is when other rows can appear below the header.
                            if (getEnterpriseList.data.size() > 1) {
                                titletwoLL.setVisibility(View.VISIBLE);
                            }

                            // Old rows are cleared first; without this, each reload on start or
                            // after a switch would append duplicate rows.
                            enterpriselistLL.removeAllViews();
                            for (int i = 0; i < getEnterpriseList.data.size(); i++) {
                                // Only the first entry with working == 1 is used, and the break
                                // stops the scan there. If none is marked, the header keeps its
                                // earlier text and the preference keeps its earlier id.
                                if (getEnterpriseList.data.get(i).getWorking() == 1) {
                                    SharePreferenceUtil.setParam("ENTERPRISE", getEnterpriseList.data.get(i).getEnterpriseId());

                                    // The global admin flag is true only when the working
                                    // enterprise's admin id equals the logged-in account id, so it
                                    // is recomputed on each reload.
                                    if (getEnterpriseList.data.get(i).getAdminId().equals(DataHelper.get(mContext).getAccount().getAccountId())) {
                                        ApiUtils.ISADDMIN = true;
                                    }else{
                                        ApiUtils.ISADDMIN = false;
                                    }
                                    enterpriseNameTxv.setText(getEnterpriseList.data.get(i).getEnterpriseName());
                                    enterpriseAliasnameTxv.setText(getEnterpriseList.data.get(i).getEnterpriseAlias());
                                    ImageUntil.loadHeadImage(mContext, getEnterpriseList.data.get(i).getAvatar(), enterpriseImg);
                                    addminNameTxv.setText(getEnterpriseList.data.get(i).getAdminName());
                                    break;
                                }
                            }

                            // This second pass filters by the stored preference, not by the
                            // working flag. For example, with entries A, B and C and B working,
                            // rows are added for A and C only.
                            for (int i = 0; i < getEnterpriseList.data.size(); i++) {
                                if (!getEnterpriseList.data.get(i).getEnterpriseId().equals(SharePreferenceUtil.getParam("ENTERPRISE", ""))) {
                                    addEnterpriseView(getEnterpriseList.data.get(i));
                                }
                            }

                            noEnterpriseTxv.setVisibility(View.GONE);
                        } else {
                            noEnterpriseTxv.setVisibility(View.VISIBLE);
                            enterpriseLL.setVisibility(View.GONE);
                            titletwoLL.setVisibility(View.GONE);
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
     * Builds one row showing the enterprise name. Tapping the row opens a confirmation dialog that
     * carries this enterprise's id, which is later passed to changeWorking.
     */
    private void addEnterpriseView(final Enterprise enterprise) {
        // The row is inflated without a parent, so the attributes of its root layout are not
        // resolved against the list container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_enterprise,null);
        TextView nameTxv = (TextView) view.findViewById(R.id.enterprise_name);


        nameTxv.setText(enterprise.getEnterpriseName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmSwitch(mContext,"确定要切换企业吗?",enterprise.getEnterpriseId());
            }
        });





        enterpriselistLL.addView(view);
    }

    /**
     * Tells the server to make the given enterprise the working one. The id goes in the URL path,
     * and the request is sent with no parameters.
     */
    private void changeWorking(final String id) {
        RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.service.example/api/enterprise/changeworking/" + id, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("LOG", jsonObj.toString());
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        // The new id is stored before the reload, so the reload's second pass
                        // already leaves out the new working enterprise; the first pass then
                        // overwrites the id with whatever the server marks as working.
                        SharePreferenceUtil.setParam("ENTERPRISE", id);
                        getEnterpriseList();
                    } else {
                        // On a non-zero errCode only the server's msg is shown; neither the
                        // preference nor the list is touched.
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
     * A new dialog is built on each call. Yes dismisses it and starts the switch, No only
     * dismisses it, and a touch outside cancels it without switching.
     */
    public void confirmSwitch(Context context, String title, final String id) {

        final Dialog dialog = new Dialog(context, R.style.add_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_yes_no);

        TextView titleTxv = (TextView) dialog.findViewById(R.id.title);

        TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
        TextView noTxv = (TextView) dialog.findViewById(R.id.no);


        titleTxv.setText(title);

        yesTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the request means the dialog is already closed while the
                // network call runs.
                dialog.dismiss();
                changeWorking(id);
            }
        });

        noTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * 弹出框
     */
    private void show(Context context, View v) {
        // The popup is built only once, on the first call; later calls skip to showing it.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.activity_addenterprise, null);
            TextView add = (TextView) view.findViewById(R.id.add);
            TextView create = (TextView) view.findViewById(R.id.create);

            // Sized to fill the screen, so its layout covers everything under the anchor.
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.update();
            popupWindow.setTouchable(true);//设置PopupWindow可触摸
            popupWindow.setFocusable(true);//设置PopupWindow可获得焦点
            popupWindow.setOutsideTouchable(true);//设置PopupWindow外部可触摸

            view.setFocusableInTouchMode(true);

            // On older platform versions a background drawable is needed for outside touches and
            // the Back key to dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());


            WindowManager wm = (WindowManager) mContext
                    .getSystemService(mContext.WINDOW_SERVICE);
            int xpos = wm.getDefaultDisplay().getWidth() / 3
                    - popupWindow.getWidth() / 3;

            // Each action opens its screen and then dismisses the popup, so the popup is closed
            // when the user comes back.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent joinIntent = new Intent(mContext, JoiningEnterpriseActivity.class);
                    startActivity(joinIntent);
                    popupWindow.dismiss();
                }
            });

            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(CreateEnterpriseActivity.class);
                    popupWindow.dismiss();
                }
            });
        }
        // Shown directly below the add button with no offset.
        popupWindow.showAsDropDown(v, 0, 0);//显示
    }
}
