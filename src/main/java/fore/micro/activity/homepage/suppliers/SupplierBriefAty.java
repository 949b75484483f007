/*
 * Shows the description stored in Appcontents.description, which SupplierDetailsAty fills, as the
 * second tab of the supplier details screen. If the description is empty, a centered "no
 * description" placeholder is shown instead.
 */
package fore.micro.activity.homepage.suppliers;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.BaseActivity;

/**
 * 供应商详情-简介
 */

public class SupplierBriefAty extends BaseActivity {
    private Context context;
    private TextView tv_supplierbrief_synopsis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplierbrief);
        tv_supplierbrief_synopsis=(TextView)findViewById(R.id.tv_supplierbrief_synopsis);
        // Calling equals on the literal tolerates a null description; only an exact empty string
        // gets the placeholder.
        if ("".equals(Appcontents.description)) {
            tv_supplierbrief_synopsis.setText("暂无简介！");
            tv_supplierbrief_synopsis.setGravity(Gravity.CENTER);
        }else
        tv_supplierbrief_synopsis.setText(Appcontents.description);
    }
}
