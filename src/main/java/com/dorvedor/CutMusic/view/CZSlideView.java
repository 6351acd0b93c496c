/*
 * A horizontal range selector inflated from mark_slider, with two draggable slider images around a
 * cut view. Dragging a slider moves it to the raw screen X of the touch and moves the matching
 * edge of the cut view with it. The press, each accepted move and the release all report that
 * edge, shifted left by 20dp, together with the width set in onMeasure. Each slider stays at least
 * 100 px from the position the other slider had when the press began.
 */
package com.dorvedor.CutMusic.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvedor.CutMusic.R;

public class CZSlideView extends FrameLayout {

    /**
     * Both touch listeners share these fields. Each press rewrites them with the dragged slider's
     * X and the other slider's position.
     */
    public int mLeftSliderX;
    public int mRightSliderX;

    public ImageView leftSlider;
    public ImageView rightSlider;
    public View cutView;
    /**
     * Track width: the exact measured width less 40dp. It is set only under an EXACTLY width spec;
     * otherwise it keeps its earlier value, which starts at zero.
     */
    public int width;

    private SliderOnTouchUpListener mSliderOnTouchUpListener;

    public void setSliderOnTouchUpListener(SliderOnTouchUpListener sliderOnTouchUpListener) {
        mSliderOnTouchUpListener = sliderOnTouchUpListener;
    }

    public CZSlideView(@NonNull Context context) {
        this(context, null);
    }

    public CZSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CZSlideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children must be inflated before initViews looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.mark_slider, this);
        initViews();
    }

    private void initViews() {
        leftSlider = findViewById(R.id.left_slider);
        rightSlider = findViewById(R.id.right_slider);
        cutView = findViewById(R.id.cut_view);
        leftSlider.setOnTouchListener(new LeftSliderOnTouchListener());
        rightSlider.setOnTouchListener(new RightSliderOnTouchListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY){
            // 父容器传过来的宽度方向大小(测量模式精确)
            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            // For example, an exact width of 1080 px at density 3 gives 1080 - 120 = 960.
            width =sizeWidth-dip2px(40);
            Log.i("this.getWidth", "" +width);
        }
    }

    private class LeftSliderOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.setFocusable(true);

            switch (motionEvent.getAction()) {
                // There is no break, so a press also runs the move and release branches: the
                // slider jumps to the touch point and the listener is called at once.
                case MotionEvent.ACTION_DOWN: {
                    mLeftSliderX = (int) motionEvent.getX();
                    // This value bounds the whole drag, because later ACTION_MOVE events skip this
                    // case.
                    mRightSliderX = (int)rightSlider.getX();
                }
                case MotionEvent.ACTION_MOVE: {
                    Log.i("test", "mLeftSliderX: " + mLeftSliderX);
                    Log.i("test", "mRightSliderX: " + mRightSliderX);

                    mLeftSliderX = (int) motionEvent.getRawX();

                    // For example, with the right slider at 500, touches beyond 400 are ignored
                    // and the slider stays where it is.
                    if (mLeftSliderX>mRightSliderX-100){//the left slider can't cross the right one.
                        return true;
                    }
                    if (mLeftSliderX<=0){
                        mLeftSliderX = 0;
                    }
                    view.setX(mLeftSliderX);
                    // The cut region begins at the left slider's right edge.
                    cutView.setLeft((int) (view.getX() + view.getWidth()));
                    postInvalidate();
                    // falls through: the listener is also notified on each move
                }
                case MotionEvent.ACTION_UP: {
                    view.setFocusable(false);
                    /*添加Listener*/
                    if (mSliderOnTouchUpListener != null) {
                        // The reported value is the cut's left edge less 20dp; at density 3 a left
                        // edge of 200 reports 140.
                        mSliderOnTouchUpListener.LeftOnTouchUpListener(width,cutView.getLeft()-dip2px(20));
                    }
                    break;
                }

                default:
                    break;
            }

            return true;
        }
    }

    private class RightSliderOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.setFocusable(true);

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mLeftSliderX = (int)leftSlider.getX();
                    mRightSliderX = (int) motionEvent.getRawX();
                }
                case MotionEvent.ACTION_MOVE: {
                    mRightSliderX = (int) motionEvent.getRawX();

                    if (mRightSliderX<mLeftSliderX+100){//the right slider can't cross the left one.
                        return true;
                    }
                    // This keeps the slider at least 20dp inside this view's right edge; at a
                    // width of 1080 and density 3 it stops at 1020.
                    if (mRightSliderX>=getWidth()-dip2px(20)){
                        mRightSliderX = getWidth()-dip2px(20);
                    }
                    view.setX(mRightSliderX);
                    // The cut region ends at the right slider's left edge.
                    cutView.setRight((int)view.getX());
                    postInvalidate();
                    // falls through: the listener is also notified on each move
                }
                case MotionEvent.ACTION_UP: {
                    view.setFocusable(false);
                /*添加Listener*/
                    if (mSliderOnTouchUpListener != null) {
                        mSliderOnTouchUpListener.RightOnTouchUpListener(width,cutView.getRight()-dip2px(20));
                    }
                    break;
                }

                default:
                    break;
            }

            return true;
        }
    }

     /**
      * Converts dp to pixels, rounding to the nearest pixel: 20dp at density 2.625 gives 52.5 +
      * 0.5 = 53.
      */
     int dip2px(int dipValue)
    {
        float scale = getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5F);
    }

    /**
     * Both callbacks receive the width field and the cut edge less 20dp. They fire on the press,
     * on each move that passes the spacing check, and on the release.
     */
    public interface SliderOnTouchUpListener {
        void LeftOnTouchUpListener(int width,int leftX);

        void RightOnTouchUpListener(int width,int rightX);
    }
}
