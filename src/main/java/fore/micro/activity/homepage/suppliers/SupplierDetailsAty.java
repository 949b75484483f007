/*
 * Shows one supplier's header (name, avatar, certification, time, rating) above two tabs: the
 * goods list and the brief. intView builds the TabHost with both tabs and wires a radio group to
 * switch between them. intData clears the shared description, then fetches header data on a new
 * thread using Appcontents.supplier_id. The response handler fills the header views and publishes
 * the description to Appcontents.description and, if the brief tab already exists, to its text
 * view. Both tab activities read supplier state from the same static Appcontents fields.
 */
package fore.micro.activity.homepage.suppliers;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.config.ApiData;
import fore.micro.net.HttpHandler;
import fore.micro.net.Json;
import fore.micro.util.NetWorkUtils;
import fore.micro.util.Options;
import fore.micro.util.SharedPreferencesUtil;
import fore.micro.widget.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应商详情
 */

public class SupplierDetailsAty extends TabActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The application context is used for the network check, preferences and toasts.
     */
    private Context context;
    private TabHost tabHost;
    private ImageView iv_suppliersde_cursor1;
    private ImageView iv_suppliersde_cursor2;
    private RadioButton iv_suppliersde_tab1;
    private RadioButton iv_suppliersde_tab2;
    private ImageView iv_supplierdetails_back;
    private RadioGroup radioGroup;

    private CircleImageView tv_suppliers_headimg;
    private TextView tv_suppliers_title;
    private TextView tv_suppliers_authentication;
    private TextView tv_supplierdetails_time;
    private ImageView tv_supplierdetails_img1, tv_supplierdetails_img2, tv_supplierdetails_img3, tv_supplierdetails_img4, tv_supplierdetails_img5;

    private RatingBar ratingBar;

    private String tk;
    private DisplayImageOptions options;
    /**
     * Holds the last description parsed from a successful response.
     */
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suppliersdetails);
        // These display options are passed to ImageLoader when it loads the avatar.
        options = Options.getListOptions();
        context = getApplicationContext();
        // The views must be bound before intData, because the response handler writes into them.
        intView();
        intData();
    }

    private void intView() {
        tabHost = this.getTabHost();
        iv_suppliersde_tab1 = (RadioButton) findViewById(R.id.iv_supplierdetailsde_tab1);
        iv_suppliersde_tab2 = (RadioButton) findViewById(R.id.iv_supplierdetailsde_tab2);
        iv_suppliersde_cursor1 = (ImageView) findViewById(R.id.iv_suppliersde_cursor1);
        iv_suppliersde_cursor2 = (ImageView) findViewById(R.id.iv_suppliersde_cursor2);
        iv_supplierdetails_back = (ImageView) findViewById(R.id.iv_supplierdetails_back);

        tv_suppliers_title = (TextView) findViewById(R.id.tv_suppliers_title);
        tv_suppliers_headimg = (CircleImageView) findViewById(R.id.tv_supplierdetails_headimg);
        tv_suppliers_authentication = (TextView) findViewById(R.id.tv_supplierdetails_authentication);
        tv_supplierdetails_time = (TextView) findViewById(R.id.tv_supplierdetails_time);
        tv_supplierdetails_img1 = (ImageView) findViewById(R.id.tv_supplierdetails_img1);
        tv_supplierdetails_img2 = (ImageView) findViewById(R.id.tv_supplierdetails_img2);
        tv_supplierdetails_img3 = (ImageView) findViewById(R.id.tv_supplierdetails_img3);
        tv_supplierdetails_img4 = (ImageView) findViewById(R.id.tv_supplierdetails_img4);
        tv_supplierdetails_img5 = (ImageView) findViewById(R.id.tv_supplierdetails_img5);

        // The tags "tab1" and "tab2" are what onCheckedChanged and the brief lookup in the handler
        // use to find these tabs.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("mak1").setContent(new Intent(this, GoodsShowAty.class)));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("mak2").setContent(new Intent(this, SupplierBriefAty.class)));
        // Tab 0 is the goods list, so it is the one shown on open.
        tabHost.setCurrentTab(0);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        iv_supplierdetails_back.setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
    }

    // 详情页顶部数据加载
    private void intData() {
        // SupplierBriefAty reads this field in onCreate, so a brief tab opened before the response
        // arrives shows the placeholder.
        Appcontents.description = ""; // 这个供应商的简介到达之前，简介页不显示上一个供应商的
        if (NetWorkUtils.checkNetWork(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String agent_id = SharedPreferencesUtil.getInstance(context).getString("agent_id", "");
                    // The supplier comes from Appcontents.supplier_id, the same field GoodsShowAty
                    // sends with its requests.
                    ApiData.suppliersAtyDetailsTop(agent_id, Appcontents.supplier_id, handler);
                }
            }).start();
        } else {
            Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
        }
    }

    private Handler handler = new HttpHandler(SupplierDetailsAty.this) {
        @Override
        protected void succeed(String json) {
            try {
                Json j = new Json();
                String code = j.resultJsonCode(json);

                // Only code "1" is treated as success; any other code shows the server's message
                // as a toast.
                if ("1".equals(code)) {
                    String result = j.resultJsonData(json);
                    // Both "[]" and an empty data string skip the header update entirely.
                    if (!"[]".equals(result)) {
                        if (result.length() > 0) {
                            // Every key is read before any view changes, so a missing key throws
                            // JSONException and leaves the header as it was.
                            JSONObject object = new JSONObject(result);
                            String supplier_id = object.getString("supplier_id");
                            String title = object.getString("title");
                            String avatar = object.getString("avatar");
                            String star_level = object.getString("star_level");
                            String is_cert = object.getString("is_cert");
                            String add_time = object.getString("add_time");
                            description = object.getString("description");

                            // Publishing here lets a brief tab opened later show this supplier's
                            // description.
                            Appcontents.description = description;
                            // 简介页已经打开时，换成这个供应商的简介
                            Activity brief = getLocalActivityManager().getActivity("tab2");
                            if (brief != null) {
                                TextView synopsis = (TextView) brief.findViewById(R.id.tv_supplierbrief_synopsis);
                                // This uses the same placeholder rule as
                                // SupplierBriefAty.onCreate, and also restores the default gravity
                                // when a description is present.
                                synopsis.setText("".equals(description) ? "暂无简介！" : description);
                                synopsis.setGravity("".equals(description) ? Gravity.CENTER : Gravity.NO_GRAVITY);
                            }

                            tv_suppliers_title.setText(title);
                            ImageLoader.getInstance().displayImage(avatar, tv_suppliers_headimg, options);
                            // Values of is_cert other than "0" or "1" leave the certification text
                            // unchanged.
                            if ("0".equals(is_cert)) {
                                tv_suppliers_authentication.setText("未认证");
                            }
                            if ("1".equals(is_cert)) {
                                tv_suppliers_authentication.setText("认证成功");
                            }
                            tv_supplierdetails_time.setText(add_time);
                            // The rating is parsed from a string; for example "4.5" sets 4.5
                            // stars.
                            ratingBar.setRating(Float.valueOf(star_level));
                        }
                    }
                } else {
                    Toast.makeText(context, j.resultJsonMsg(json), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // On a JSON error the stack trace is printed and the header keeps whatever it
                // already showed.
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_supplierdetails_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch shows its tab by tag, gives its button the highlight colour and the other
        // button gray, and shows only its own cursor image.
        switch (checkedId) {
            case R.id.iv_supplierdetailsde_tab1:
                tabHost.setCurrentTabByTag("tab1");
                iv_suppliersde_tab1.setTextColor(Color.parseColor("#07AEF4"));
                iv_suppliersde_tab2.setTextColor(Color.rgb(84, 84, 84));
                iv_suppliersde_cursor1.setVisibility(View.VISIBLE);
                iv_suppliersde_cursor2.setVisibility(View.INVISIBLE);
                break;

            case R.id.iv_supplierdetailsde_tab2:
                tabHost.setCurrentTabByTag("tab2");
                iv_suppliersde_tab1.setTextColor(Color.rgb(84, 84, 84));
                iv_suppliersde_tab2.setTextColor(Color.parseColor("#07AEF4"));
                iv_suppliersde_cursor2.setVisibility(View.VISIBLE);
                iv_suppliersde_cursor1.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }
}
