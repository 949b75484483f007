/*
 * ViewPager calls this for each page on every scroll step, with position from -1 on the left
 * through 0 centred to 1 on the right.
 */
package fore.micro.widget.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：向左滑出的页正常移开，右边的页在下方淡入并由小变大
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			// 屏幕外
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			page.setAlpha(1 - position);
			// 抵消默认的滑动，让页停在原位
			page.setTranslationX(page.getWidth() * -position);
			// For example, position 0.5 gives alpha 0.5 and scale 0.75+0.25*0.5=0.875. At position
			// 1 the scale is 0.75 and alpha is 0.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
