/*
 * Builds a popup that inflates R.layout.pop on a transparent background, takes focus, closes on
 * outside touches and keeps its content pulsing in size about its center.
 */
package app.vpn;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import com.paivpn.ssandroid.R;

public class AnimatedPopup extends PopupWindow {

    /**
     * 动画popup
     *
     * @param context 上下文
     */
    public AnimatedPopup(Context context) {
        super(context);
        // popup空白区域可触摸
        setOutsideTouchable(true);
        setFocusable(true);
        // popup背景透明
        setBackgroundDrawable(new ColorDrawable(0));

        // 获取布局文件
        View root = LayoutInflater.from(context).inflate(R.layout.pop, null, false);
        setContentView(root);

        // Each 300 ms pass scales from 0.8 to 1 about the view's midpoint. REVERSE with INFINITE
        // repeats makes it shrink back and grow again with no end.
        ScaleAnimation anim = new ScaleAnimation(0.8f, 1f, 0.8f,
                1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        root.startAnimation(anim);
    }

}
