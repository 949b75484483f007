package fore.micro.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 接收HttpConnectionUtils的消息：成功时把返回内容交给succeed，失败时提示网络异常
 */
public abstract class HttpHandler extends Handler {
	private Context context;

	public HttpHandler(Context context) {
		this.context = context;
	}

	protected abstract void succeed(String result);

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case HttpConnectionUtils.DID_START:
			break;
		case HttpConnectionUtils.DID_ERROR:
			if (context != null) {
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
			}
			break;
		case HttpConnectionUtils.DID_SUCCEED:
			succeed((String) message.obj);
			break;
		default:
			break;
		}
	}
}
