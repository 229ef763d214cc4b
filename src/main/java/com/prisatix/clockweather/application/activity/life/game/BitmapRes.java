/*
 * Keeps the puzzle game's label and digit images in shared static fields, so drawing code can read
 * them without holding a Context. A single method either reads every image from resources or
 * recycles every one of them, depending on its flag. The fields are null until the first load and
 * become null again after a release. Callers therefore have to load before drawing and release
 * when the images are no longer needed.
 */
package com.prisatix.clockweather.application.activity.life.game;

import android.content.Context;
import android.graphics.Bitmap;

import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.threemobileweather.R;

/**
 * 创建图片资源的类
 * 注意：要手动回收图片资源
 *
 */
public class BitmapRes {
    /**
     * Each of these static fields is shared by every user of the class and stays null until
     * loadBitmap(context, true) has run.
     */
    public static Bitmap dian;
    public static Bitmap guan;
    public static Bitmap di;
    public static Bitmap jishi;
    public static Bitmap bushu;
    /**
     * Ten images in digit order, so numbers[d] is the image for digit d; for example, numbers[7]
     * comes from g_pintu_num7.
     */
    public static Bitmap[] numbers;

    /**
     * 创建或回收图片
     *
     * @param context
     * @param create true 创建，false 回收
     */
    public static void loadBitmap(Context context, boolean create) {
        // A null context makes the call do nothing in both modes, so a release attempted without a
        // context also recycles nothing.
        if (context != null) {
            if (create) {// 创建
                // Unlike the label images below, this one is stored exactly as readBitmap returns
                // it, without passing through BitmapUtil.getBitmap.
                dian = BitmapUtil.readBitmap(context,
                        R.drawable.g_pintu_num_dian);
                // 关卡
                di = BitmapUtil.getBitmap(BitmapUtil.readBitmap(context,
                        R.drawable.g_pintu_text_di), 22, 22);
                guan = BitmapUtil.getBitmap(BitmapUtil.readBitmap(context,
                        R.drawable.g_pintu_text_guan), 22, 22);
                // 计时
                jishi = BitmapUtil.getBitmap(BitmapUtil.readBitmap(
                        context, R.drawable.g_pintu_text_jishi), 52, 22);
                // 步数
                bushu = BitmapUtil.getBitmap(BitmapUtil.readBitmap(
                        context, R.drawable.g_pintu_text_bushu), 53, 22);
                // 0-9
                numbers = new Bitmap[] {
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num0),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num1),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num2),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num3),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num4),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num5),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num6),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num7),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num8),
                        BitmapUtil.readBitmap(context,
                                R.drawable.g_pintu_num9) };
            } else {// 回收

                // Each field is recycled and then nulled. A second release, or a release before
                // any load, finds null and skips that field.
                if (dian != null) {
                    dian.recycle();
                    dian = null;
                }
                if (di != null) {
                    di.recycle();
                    di = null;
                }
                if (guan != null) {
                    guan.recycle();
                    guan = null;
                }
                if (jishi != null) {
                    jishi.recycle();
                    jishi = null;
                }
                if (bushu != null) {
                    bushu.recycle();
                    bushu = null;
                }
                if (numbers != null) {
                    // Every element of the array is recycled before the array reference itself is
                    // dropped.
                    for (Bitmap bitmap : numbers) {
                        bitmap.recycle();
                    }
                    numbers = null;
                }
            }
        }
    }

}
