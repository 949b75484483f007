/*
 * Main-thread receiver for HttpConnectionUtils messages; subclasses finish it by implementing
 * succeed. forLoad runs list loads one at a time. A background caller blocks on a one-permit
 * semaphore until the previous load's reply has been handled. It then gets a relay handler on this
 * handler's looper, which skips DID_START, sets loadType and forwards the reply here.
 */
package fore.micro.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.concurrent.Semaphore;

/**
 * 接收HttpConnectionUtils的消息：成功时把返回内容交给succeed，失败时提示网络异常
 */
public abstract class HttpHandler extends Handler {
	private Context context;
	/** 正在处理的返回所属列表加载的类型，见 forLoad */
	protected int loadType;
	/** 一次只有一个列表加载在路上 */
	private final Semaphore idle = new Semaphore(1);

	public HttpHandler(Context context) {
		this.context = context;
	}

	/**
	 * 列表加载用：等上一次加载的返回处理完，再给出把这次返回转交本handler的handler，
	 * 转交时 loadType 为 type。在后台线程按加载的先后调用，返回就按发出的顺序、以各自的类型处理。
	 */
	public Handler forLoad(final int type) {
		idle.acquireUninterruptibly();
		return new Handler(getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == HttpConnectionUtils.DID_START) {
					return;
				}
				try {
					loadType = type;
					HttpHandler.this.handleMessage(message);
				} finally {
					// The permit is released in finally, so a succeed that throws does not block
					// every later load.
					idle.release();
				}
			}
		};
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
