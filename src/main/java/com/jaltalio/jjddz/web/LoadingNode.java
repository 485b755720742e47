/*
 * A full-view overlay with a translucent dark background that stays invisible until show() adds
 * and starts an animated frame image at a stored position and size. hide() removes the image and
 * hides the overlay again. setPositionAndSize must be called before the first show(), because
 * show() reads the stored fields only when it creates the image.
 */
package com.jaltalio.jjddz.web;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.tencent.qqgame.qqlord.R;

public class LoadingNode extends AbsoluteLayout {
    private ImageView imageView = null;
    private int x,y,width,height;
    public LoadingNode(Context context) {
        super(context);
        setVisibility(View.INVISIBLE);
        // Color.parseColor reads this as #AARRGGBB, which gives a partly transparent black that
        // dims whatever lies behind the overlay.
        setBackgroundColor(Color.parseColor("#60000000"));
    }
    public LoadingNode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.parseColor("#60000000"));
    }

    public LoadingNode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.parseColor("#60000000"));
    }
    public final void setPositionAndSize(int x,int y,int width,int height){
        this.x = x;
        this.y = y;

        // The larger value is always stored as width. For example, (width 300, height 500) becomes
        // width 500, height 300.
        if (width > height) {
            this.width = width;
            this.height = height;
        } else {
            this.width = height;
            this.height = width;
        }
    }

    public final void show() {
        // The image is built once per show/hide cycle, so repeated show() calls only set
        // visibility.
        if (imageView == null) {
            imageView = new ImageView(getContext());

            LayoutParams layoutParams = new LayoutParams(
                    width, height, x, y);
            addView(imageView, layoutParams);
            imageView.setImageResource(R.drawable.game_loading);
            // The cast requires the drawable resource to be an animation list; any other drawable
            // throws ClassCastException here.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }

        setVisibility(View.VISIBLE);
    }

    public final void hide() {
        if (imageView != null) {
            removeView(imageView);
            // Dropping the reference makes the next show() rebuild the image with the position and
            // size stored at that time.
            imageView = null;
        }
        setVisibility(View.INVISIBLE);
    }

}
