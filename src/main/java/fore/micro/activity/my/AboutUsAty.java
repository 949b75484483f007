/*
 * Shows a plain about screen whose two tappable views are wired in initView to the shared onClick:
 * the back icon closes the activity, and the call row hands a fixed telephone number to the
 * dialer.
 */
package fore.micro.activity.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fore.micr.R;
import fore.micro.activity.BaseActivity;

public class AboutUsAty extends BaseActivity implements View.OnClickListener{
    private ImageView iv_aboutus_back;
    private LinearLayout about_call;
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        setContentView(R.layout.activity_aboutus);
        initView();
    }
private void initView() {
    iv_aboutus_back = (ImageView) findViewById(R.id.iv_aboutus_back);
    about_call = (LinearLayout) findViewById(R.id.about_call);
    iv_aboutus_back.setOnClickListener(this);
    about_call.setOnClickListener(this);
}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_aboutus_back:
                finish();
                break;
            case R.id.about_call:
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call, so no calling permission is used here.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"000-0000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
