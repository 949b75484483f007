/*
 * Builds a title-less dialog docked at the bottom at full width, holding three clickable text
 * rows. initView must run before setOnclickListener, because the rows are only found there. One
 * listener gets all three clicks and tells them apart by view id.
 */
package fore.micro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import fore.micr.R;

/**
 * 更换头像：拍照、相册、取消，从底部弹出
 */
public class CameraDialog extends Dialog {
	private TextView text_pictures, text_album, txt_share__cancel;

	public CameraDialog(Context context) {
		super(context);
		// requestWindowFeature must be called before content is set, which is why it happens in
		// the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void initView() {
		setContentView(R.layout.dialog_camera);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		text_pictures = (TextView) findViewById(R.id.text_pictures);
		text_album = (TextView) findViewById(R.id.text_album);
		txt_share__cancel = (TextView) findViewById(R.id.txt_share__cancel);
	}

	public void setOnclickListener(View.OnClickListener listener) {
		text_pictures.setOnClickListener(listener);
		text_album.setOnClickListener(listener);
		txt_share__cancel.setOnClickListener(listener);
	}
}
