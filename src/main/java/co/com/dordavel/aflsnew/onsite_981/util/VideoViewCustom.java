/*
 * Video view whose size is fixed by the caller: measuring ignores the parent's constraints and
 * reports the last width and height passed to setDimensions.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

    /**
     * Both start at 0, so until setDimensions runs the view measures 0 by 0.
     */
    private int mForceHeight = 0;
    private int mForceWidth = 0;


    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        this(context , attrs, 0);
    }

    public VideoViewCustom(Context context) {
        super(context);
    }

    public void setDimensions(int w, int h) {
        this.mForceHeight =h;
        this.mForceWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       this.setMeasuredDimension(mForceWidth, mForceHeight);
    }

}
