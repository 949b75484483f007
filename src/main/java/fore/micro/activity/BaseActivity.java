/*
 * Shared helpers for the app's screens. They post toasts to the main thread, copy saved login
 * cookies into the web cookie store and run fade-in row animations. They also draw a simple column
 * chart, read the installed versionCode and delete the downloaded update package. ColumnChart
 * cleans up its inputs and then hands them to the private ColumnChartView for drawing.
 */
package fore.micro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import fore.micro.service.UpdateService;
import fore.micro.util.SharedPreferencesUtil;

/**
 * 各界面的父类：提示、网页cookie、列表条目动画、统计柱状图、版本号和更新包清理
 */
public class BaseActivity extends Activity {

	/** 工作线程里的提示交给主线程显示 */
	public void showToast(final String message) {
		// A toast must be shown on the UI thread, so worker threads can call this directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 把登录时保存的cookie设置给网页，a2、a3 是 domain 和 path，只取 path 附在每个cookie后
	 */
	public void setCookieWebView(Context context, String url) {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
		String path = sp.getString("cookie_a3", "");
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Only these four saved keys are sent. Each non-empty one is set for url with the saved
		// path after a semicolon, so an empty path leaves a trailing ";".
		for (String key : new String[] { "cookie_a1", "cookie_a4", "cookie_a5", "cookie_a6" }) {
			String cookie = sp.getString(key, "");
			if (!"".equals(cookie)) {
				cookieManager.setCookie(url, cookie + ";" + path);
			}
		}
		cookieManager.flush();
	}

	/** 网页能后退就后退，否则关闭界面 */
	public void webViewback(WebView webView) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/** 条目整行从底部（fromBottom）或顶部滑入并淡入 */
	public void doAnimateOne(View view, boolean fromBottom) {
		// Starts one own height below (1f) or above (-1f) the row and slides into place over 300
		// ms.
		startRowAnimation(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				fromBottom ? 1f : -1f, Animation.RELATIVE_TO_SELF, 0), 300);
	}

	/** 条目从底边或顶边展开并淡入 */
	public void doAnimateTwo(View view, boolean fromBottom) {
		// Height grows from 0 to full while width stays the same, pivoting on the bottom edge (1f)
		// or the top edge (0f).
		startRowAnimation(view, new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, fromBottom ? 1f : 0f), 300);
	}

	/** 条目从侧面半行处斜着滑入并淡入，较慢 */
	public void doAnimateThree(View view, boolean fromBottom) {
		// Starts 30% of its own width to the right and half its height below or above.
		startRowAnimation(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.3f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				fromBottom ? 0.5f : -0.5f, Animation.RELATIVE_TO_SELF, 0), 500);
	}

	/** 快速滚动时新出现的行可能已不在列表的子视图里（getChildAt 返回 null），跳过 */
	private void startRowAnimation(View view, Animation move, long duration) {
		if (view == null) {
			return;
		}
		// true makes the slide and the fade share one interpolator, and setDuration on the set
		// gives both the same length.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(move);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(duration);
		view.startAnimation(set);
	}

	/**
	 * 柱状图：values 每根柱的值，colors 每根柱的颜色，hLabels 柱下的文字，max 值轴顶端的数值，
	 * max_total 值轴分成的格数；vLabels 与 hLabels 相同，值轴刻度按 max 计算
	 */
	public static void ColumnChart(Context context, LinearLayout layout, double[] values,
			int[] colors, String[] hLabels, String[] vLabels, String max, int max_total) {
		double top;
		try {
			// A non-numeric max counts as 0, so the axis top then comes from the values alone.
			top = Double.parseDouble(max);
		} catch (NumberFormatException e) {
			top = 0;
		}
		// The top is raised to the largest value so no bar runs past the chart; e.g. max "100"
		// with values {40, 120} gives top 120.
		for (double value : values) {
			top = Math.max(top, value);
		}
		// With no positive value and no positive max, top becomes 1 so bar heights never divide by
		// zero.
		if (top <= 0) {
			top = 1;
		}
		layout.removeAllViews();
		// divisions is clamped to at least 1 so the tick loop never divides by zero.
		layout.addView(new ColumnChartView(context, values, colors, hLabels, top,
				Math.max(max_total, 1)), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Draws the grid, tick labels and bars on every onDraw from the arrays given by ColumnChart.
	 * colors and labels must be at least as long as values.
	 */
	private static class ColumnChartView extends View {
		private double[] values;
		private int[] colors;
		private String[] labels;
		private double top;
		private int divisions;
		private float density;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ColumnChartView(Context context, double[] values, int[] colors, String[] labels,
				double top, int divisions) {
			super(context);
			this.values = values;
			this.colors = colors;
			this.labels = labels;
			this.top = top;
			this.divisions = divisions;
			density = context.getResources().getDisplayMetrics().density;
			setMinimumHeight((int) (220 * density));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The plot area is inset 50 dp on the left for tick labels, 15 dp on top and 25 dp at
			// the bottom for bar labels.
			float left = 50 * density, right = getWidth() - 10 * density;
			float topY = 15 * density, bottom = getHeight() - 25 * density;
			paint.setTextSize(10 * density);
			// 值轴刻度和横线
			for (int i = 0; i <= divisions; i++) {
				// Tick i sits i/divisions of the way up; with top 120 and 4 divisions the labels
				// read 0, 30, 60, 90, 120.
				float y = bottom - (bottom - topY) * i / divisions;
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(left, y, right, y, paint);
				paint.setColor(Color.DKGRAY);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(number(top * i / divisions), left - 4 * density, y + 4 * density, paint);
			}
			canvas.drawLine(left, topY, left, bottom, paint);
			if (values.length == 0) {
				return;
			}
			// 柱和柱下的文字，文字比柱宽时隔几个画一个，使文字并排不重叠
			float slot = (right - left) / values.length, widest = 0;
			for (String label : labels) {
				widest = Math.max(widest, paint.measureText(label));
			}
			// Only every step-th label is drawn. E.g. 40 px slots and a 50 px widest label at
			// density 1 give ceil(54 / 40) = 2, so every second bar is labelled.
			int step = Math.max(1, (int) Math.ceil((widest + 4 * density) / slot));
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < values.length; i++) {
				float x = left + slot * i;
				// Height is proportional to value/top, so a value equal to top reaches the top
				// grid line.
				float h = (float) ((bottom - topY) * values[i] / top);
				paint.setColor(colors[i]);
				// Each bar fills the middle 60% of its slot.
				canvas.drawRect(x + slot * 0.2f, bottom - h, x + slot * 0.8f, bottom, paint);
				if (i % step == 0) {
					paint.setColor(Color.DKGRAY);
					canvas.drawText(labels[i], x + slot / 2, bottom + 15 * density, paint);
				}
			}
		}

		private static String number(double value) {
			// Whole numbers print without decimals (30.0 gives "30"); others print with two places
			// (12.5 gives "12.50").
			return value == Math.floor(value) ? String.valueOf((long) value)
					: String.format("%.2f", value);
		}
	}

	/** 本机的版本号 versionCode */
	public int getAppVersion(Context context) {
		try {
			// Returns 0 when the package cannot be looked up.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 删除下载的更新包 */
	public void cheanUpdateFile(Context context) {
		// The result of delete is ignored, so a missing file is not treated as an error.
		UpdateService.getApkFile(context).delete();
	}
}
