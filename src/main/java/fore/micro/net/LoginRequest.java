/*
 * Shows and hides one lazily created CustomProgressDialog. Closing drops the dialog, so the next
 * show builds a new one on the context it is given.
 */
package fore.micro.net;

import android.content.Context;

import fore.micro.widget.CustomProgressDialog;

/**
 * 登录时的等待对话框
 */
public class LoginRequest {
	private CustomProgressDialog progressDialog;

	public void showProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
		}
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
