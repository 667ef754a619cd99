/*
 * Custom view that draws a circular progress dial. It draws a filled disc, a full ring around it,
 * and a progress arc swept clockwise from the top, with text in the centre. Sizes and colours are
 * read from styled attributes once, at construction. progress starts at -1, so until setProgress
 * is called the dial shows a prompt instead of a number. Set the maximum first: setProgress clamps
 * against the maximum at call time, and with the default maximum of 0 any positive value clamps to
 * 0.
 */
package com.teltalia.padtool.inject;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

public class MGXOTAProgress extends View {
    public MGXOTAProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取自定义属性的值
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,R.styleable.MGXOTAProgress,0,0);
        //圆的半径
        radius = ta.getDimension(R.styleable.MGXOTAProgress_mgxRadius,80);
        //边框宽度
        strokeWidth = ta.getDimension(R.styleable.MGXOTAProgress_mgxStrokeWidth,10);
        //背景颜色
        backgroundColor = ta.getColor(R.styleable.MGXOTAProgress_mgxBackgroundColor, Color.WHITE);
        //进度颜色
        progressColor = ta.getColor(R.styleable.MGXOTAProgress_mgxProgressColor,Color.WHITE);
        //边框颜色
        strokeColor = ta.getColor(R.styleable.MGXOTAProgress_mgxStrokeColor,Color.WHITE);
        ta.recycle();

        // The ring is stroked centred on its path, so an arc radius of radius plus half the stroke
        // width makes its inner edge touch the disc. For example, radius 80 and stroke 10 give an
        // arc radius of 85, and the ring covers 80 to 90.
        arcRadius = radius + strokeWidth / 2;
        //画笔抗锯齿
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        //设置颜色
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        //设置颜色
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        //画笔抗锯齿
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        //设置颜色
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        //绘制文字
        textPaint = new Paint() ;
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(progressColor);
        // Percentage text uses half the radius as its size. The prompt uses a third, and so does
        // the completion string.
        textPaint.setTextSize(radius/2);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text height is measured once, at the half-radius size, and is used to centre every
        // string vertically, including the smaller ones.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    //圆心坐标
    private int    centerX;
    private int    centerY;
    private int maxProgress;
    private int progress = -1;

    private Paint fillPaint;
    //画笔
    private Paint strokePaint;
    //画笔
    private Paint progressPaint;
    //画笔
    private Paint textPaint;

    //背景颜色
    private int backgroundColor;
    //边框颜色
    private int strokeColor;
    //进度颜色
    private int progressColor;
    //画笔宽度
    private float strokeWidth;

    //圆的半径
    private float radius;
    //圆弧半径
    private float arcRadius;

    private float textHeight;
    private float textWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on each draw, so the dial follows the current view size.
        centerX = getWidth()/2;
        centerY = getHeight()/2;
        //圆心为（centerX，centerY），半径为(radius)
        canvas.drawCircle(centerX,centerY,radius,fillPaint);

        {
            RectF rectF = new RectF();
            rectF.left = centerX - arcRadius;//左上角x
            rectF.top = centerY - arcRadius;//左上角y
            rectF.right = centerX - arcRadius + arcRadius * 2;//右下角x
            rectF.bottom = centerY - arcRadius + arcRadius * 2;//右下角y
            // A 360 degree sweep draws the full background ring under the progress arc.
            canvas.drawArc(rectF, 0, 360, false, strokePaint);
        }
        if(progress >= 0) {
            RectF rectF = new RectF();
            rectF.left = centerX - arcRadius;//左上角x
            rectF.top = centerY - arcRadius;//左上角y
            rectF.right = centerX - arcRadius + arcRadius * 2;//右下角x
            rectF.bottom = centerY - arcRadius + arcRadius * 2;//右下角y
            // A start angle of -90 is twelve o'clock, and the sweep is the progress fraction of
            // 360. For example, progress 25 of 100 sweeps 90 degrees, ending at three o'clock.
            canvas.drawArc(rectF, -90, (float) progress / maxProgress * 360, false, progressPaint);
            if(progress==maxProgress && maxProgress!=0){
                // The text shrinks to a third of the radius only when progress has reached a
                // nonzero maximum.
                textPaint.setTextSize(radius/3);
            }
            // Chooses the text: the fixed completion string when progress equals a nonzero
            // maximum, "0" when the maximum is 0, and otherwise the integer percent. For example,
            // progress 37 of 120 gives 3700 / 120 = 30.
            String progressStr = progress==maxProgress && maxProgress!=0?"升级成功":maxProgress==0?"0":(progress*100/maxProgress)+"";
            textWidth = textPaint.measureText(progressStr,0,progressStr.length());
            // Subtracting half the measured width centres the text horizontally. Adding a quarter
            // of the text height lowers the baseline toward the vertical centre.
            canvas.drawText(progressStr,centerX-textWidth/2,centerY+textHeight/4,textPaint);
        }
        else{
            // The prompt is drawn at a third of the radius, then the size is set back to half for
            // the next percentage draw.
            textPaint.setTextSize(radius/3);
            String progressStr = "点击升级";
            textWidth = textPaint.measureText(progressStr,0,progressStr.length());
            canvas.drawText(progressStr,centerX-textWidth/2,centerY+textHeight/4,textPaint);
            textPaint.setTextSize(radius/2);
        }
    }

    /**
     * 获取进度最大值
     */
    public int getMaxProc() {
        return maxProgress;
    }

    /**
     * 设置进度最大值
     */
    public void setMaxProc(int maxProc) {
        AppUtil.log("max:"+maxProc);
        // This only stores the maximum. Nothing is redrawn until the next setProgress call or
        // another invalidation.
        this.maxProgress = maxProc;
    }

    //设置进度
    public void setProgress(int proc) {
        AppUtil.log("proc:"+proc);
        // Values at or above the maximum clamp to it. Negative values pass through unchanged and
        // make onDraw show the prompt again.
        this.progress = proc >= maxProgress ? maxProgress : proc;
        // postInvalidate may be called from any thread, so progress can be reported from a
        // background thread.
        postInvalidate();
    }
}
