/*
 * Restyles the title bar of the sharing framework's authorization page. onCreate turns off the
 * pop-up animation, paints a solid background, sets the bar to 50dp tall and makes the back button
 * a 50dp square with 12dp padding. It then hides the bar's second child and sets the title to
 * non-bold 16sp text.
 */
package cn.sharesdk.onekeyshare;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.zenverex.bigeyes.R;
import com.zenverex.util.DensityUtil;

public class AuthPageAdapter extends AuthorizeAdapter {
	//分享页标题栏样式修改
	@Override
	public void onCreate() {
		disablePopUpAnimation();
		TitleLayout title = getTitleLayout();
		Drawable bg = new ColorDrawable(0xFF05223A); 
		title.setBackground(bg);
		int titleHeight = DensityUtil.dip2px(getActivity(), 50);
		// 高度
		ViewGroup.LayoutParams lp = title.getLayoutParams();
		lp.height = titleHeight;
		
		// 左侧按钮
		ImageView ivBack = title.getBtnBack();
		ivBack.setImageResource(R.mipmap.back);
		
			// The button's layout params are set to the bar height on both sides, so 12dp of
			// padding on each edge leaves a 26dp area (50 - 2 × 12) that FIT_XY stretches the
			// image to fill.
			lp = ivBack.getLayoutParams();
			lp.height = titleHeight;
			lp.width = titleHeight;
			int p = DensityUtil.dip2px(getActivity(), 12);
			ivBack.setPadding(p, p, p, p);
			ivBack.setScaleType(ImageView.ScaleType.FIT_XY);

		
		// 右侧按钮
		View btn = title.getChildAt(1);
		btn.setVisibility(View.GONE);
		
		// 文本
		TextView tvTitle = title.getTvTitle();
			TextPaint tp = tvTitle.getPaint();
			tp.setFakeBoldText(false);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

}
