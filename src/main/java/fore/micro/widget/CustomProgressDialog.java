/*
 * createDialog returns a title-less dialog with the dialog_progress layout that ignores touches
 * outside it. The back key still cancels it, because cancelable keeps its default.
 */
package fore.micro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import fore.micr.R;

/**
 * 加载中的进度对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
