/*
 * Base click listener that drops clicks arriving within one second of the last accepted click and
 * passes the rest on to onMultiClick.
 */
package io.velvato.ui.adapter;

import android.view.View;

/**
 * 扩展的抽象点击事件
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    //连续点击的最小时间间隔
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    //最后一次点击的时间
    private static long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        //如果时间间隔大于规定时间间隔，则不认为是连续点击
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // lastClickTime is static, so every instance shares one window: a click accepted at
            // 5000 ms blocks clicks on any button until 6000 ms.
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}
