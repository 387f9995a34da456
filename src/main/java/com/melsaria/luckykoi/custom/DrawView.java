/*
 * Draws a prize wheel on a SurfaceView from a dedicated thread, about once every 50 ms. A tap on
 * the central button, accepted while fewer than three draws are counted, picks a weighted prize
 * angle. It sets a target three full turns beyond the current angle plus that prize angle. The
 * draw thread then advances the wheel 36 degrees per frame until it reaches the target. Next it
 * signals a Handler on the constructing thread, which looks up the prize for that angle range and
 * posts it on EventBus, or posts -1 when no draws remain. The touch handler and the draw thread
 * share the volatile angle, speed and canDraw fields.
 */
package com.melsaria.luckykoi.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.ProductDao;
import com.melsaria.luckykoi.WeightedRandom;
import com.melsaria.luckykoi.entity.DrawEntity;
import com.melsaria.luckykoi.Tuples.IntStringPair;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DrawView  extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private Paint ringPaint, buttonPaint;
    /**
     * Written by the surface callbacks and read by the draw thread; the loop in run stops once it
     * turns false.
     */
    private volatile boolean running;
    private Thread drawThread;
    private int viewSize;
    private int drawCount = 0, productId;

    /**
     * currentAngle accumulates past 360 while the wheel spins. startAngle records where the spin
     * began, so the drawn rotation is measured relative to it.
     */
    private volatile int currentAngle = 0, targetAngle = 0, startAngle = 0, prizeAngle;
    private int center;

    /**
     * Field initialisers run after the SurfaceView constructor, which is why getResources is
     * already usable here.
     */
    private Bitmap coronaBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.draw_corona),
            buttonBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.draw_btn);
    /**
     * Cleared when a spin starts and set again by drawFrame once the target is reached, so taps
     * during a spin are ignored.
     */
    private volatile boolean canDraw = true;
    private volatile float speed;
    private List<Integer> angleThresholds = new ArrayList<>(); // 各个奖励的角度阈值
    private List<Double> probabilities = new ArrayList<>(); // 各个奖励的概率
    private List<DrawEntity> prizes = new ArrayList<>(); // 奖品列表

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setKeepScreenOn(true);

        initPrizes();

        // 设置角度阈值
        angleThresholds.clear();
        // Six upper bounds split 0 to 360 degrees into seven ranges: up to 28, then (28, 88] and
        // so on, ending with above 327. Each range maps to the prize at the same index.
        angleThresholds.add(28);
        angleThresholds.add(88);
        angleThresholds.add(149);
        angleThresholds.add(209);
        angleThresholds.add(268);
        angleThresholds.add(327);

        // 设置概率
        probabilities.add(24d);
        // The seven weights sum to 100, one for each of the seven angle ranges that
        // getPrizeByAngle resolves.
        probabilities.add(0.5d);
        probabilities.add(1.5d);
        probabilities.add(1d);
        probabilities.add(48.9d);
        probabilities.add(0.1d);
        probabilities.add(24d);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square of the smaller measured side. center is that square's midpoint and is
        // used for rotation, the button and hit testing.
        viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        center = viewSize/2;
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ringPaint = new Paint();
        ringPaint.setFilterBitmap(true);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        buttonPaint = new Paint();
        buttonPaint.setFilterBitmap(true);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setDither(true);
        // The flag must be set before the thread starts, or run would exit at once.
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test is a square whose side equals the button width, centred on the view. Only a
        // press inside it counts.
        if(event.getAction() == MotionEvent.ACTION_DOWN && center - buttonBitmap.getWidth()/2 <= event.getX() &&
                event.getX() <= center + buttonBitmap.getWidth()/2 && center - buttonBitmap.getWidth()/2 <=
                event.getY() && event.getY() <= center + buttonBitmap.getWidth()/2 && canDraw) {

            // drawCount may be preset through setDrawCount, so a restored count of 3 blocks any
            // further spin.
            if(drawCount < 3) {
                startAngle = currentAngle;
                speed = 36;
                prizeAngle = WeightedRandom.nextInt(0, 360, angleThresholds, probabilities);
                // Example: with currentAngle at 0 and a prizeAngle of 100, the target is 1180,
                // which is three full turns plus 100 degrees.
                targetAngle = currentAngle + 360*3 + prizeAngle;
                canDraw = false;
                drawCount++;

                // The updated count is handed to ProductDao together with the productId set by
                // setProductId.
                ProductDao.updateDrawCount(productId, drawCount);

                postInvalidate();
            } else {
                // When no draws are left, the Handler posts an IntStringPair of -1 with an empty
                // string.
                handler.sendEmptyMessage(-1);
            }
        }
        return true;
    }

    @Override
    public void run() {
        while(running) {
            long start = System.currentTimeMillis();
            drawFrame();
            long time = System.currentTimeMillis() - start;
            // Each frame is padded to 50 ms, which gives at most 20 frames per second; at 36
            // degrees per frame that is 720 degrees per second.
            if(time < 50)
            {
                try {
                    Thread.sleep(50 - time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 处理每帧绘图
    private void drawFrame(){
        // lockCanvas returns null when the surface is not ready, and the frame is then skipped.
        canvas = surfaceHolder.lockCanvas();
        try {
            if(canvas != null){
                // The surface uses a transparent format, so clearing removes the previous frame
                // and leaves the content behind visible.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Matrix matrix = new Matrix();

                // The compound assignment narrows the float speed into the int angle.
                currentAngle += speed;
                // Stops when currentAngle lands within half a step of the target. Example: start
                // 0, target 1180, step 36: after 32 frames the angle is 1152, still outside 1162
                // to 1198; after 33 frames it is 1188, inside, so it snaps to 1180 % 360 = 100.
                // The targetAngle > 0 test keeps the wheel idle before the first spin.
                if(targetAngle > 0 && (targetAngle - startAngle < speed / 2f ||
                        (targetAngle - speed/2f <= currentAngle && currentAngle <= targetAngle + speed/2f))){
                    currentAngle = targetAngle % 360;
                    canDraw = true;
                    speed = 0;
                    // This runs on the draw thread, so the prize lookup and EventBus post are
                    // handed to the Handler instead of being done here.
                    handler.sendEmptyMessage(0);
                }

                // At rest, currentAngle minus startAngle reduces to prizeAngle modulo 360. Java's
                // % can give a negative result here, such as -60, but that rotates to the same
                // position as 300.
                matrix.postRotate((currentAngle - startAngle)%360, center, center);
                canvas.setMatrix(matrix);
                canvas.drawBitmap(coronaBitmap, null, new RectF(
                                0, 0, viewSize, viewSize), ringPaint);

                // Resetting the matrix keeps the button upright while the ring rotates.
                canvas.setMatrix(null);
                // The rectangle extends two thirds of the button width above the centre but only
                // half below it, so the drawn button is taller than the square used for hit
                // testing.
                canvas.drawBitmap(buttonBitmap, null, new RectF(
                                center - buttonBitmap.getWidth()/2, center - buttonBitmap.getWidth()*2/3,
                                center + buttonBitmap.getWidth()/2, center + buttonBitmap.getWidth()/2), buttonPaint);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            if(canvas!=null){
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // 按照角度判断所中的奖品，注意！如果这个角度超过最后一个角度阈值，设定为最后一个index
    private DrawEntity getPrizeByAngle(int angle) {
        // Returns the prize whose range contains the angle. Example: 100 falls in (88, 149], so
        // prize index 2 is returned; 340 is above 327, so index 6 is returned. With six
        // thresholds, every integer matches a branch.
        for(int i = 0; i < angleThresholds.size(); i++) {
            if(i == 0) {
                if(angle <= angleThresholds.get(i)) {
                    return prizes.get(i);
                }
            } else {
                if(angleThresholds.get(i-1) < angle && angle <= angleThresholds.get(i)) {
                    return prizes.get(i);
                }

                if(i == angleThresholds.size() - 1 && angle > angleThresholds.get(i)) {
                    return prizes.get(angleThresholds.size());
                }
            }

        }
        // This point is reached only when angleThresholds is empty.
        return new DrawEntity(0, "");
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the view. What 0 means is a
     * finished spin, and -1 means no draws remain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                // Reads prizeAngle, which onTouchEvent set when the spin began, and sends the
                // prize code and label as one IntStringPair.
                EventBus.getDefault().post(new IntStringPair(getPrizeByAngle(prizeAngle).getCode(), getPrizeByAngle(prizeAngle).getResult()));
            } else if (msg.what == -1) {
                EventBus.getDefault().post(new IntStringPair(-1, ""));
            }
        }
    };

    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    // 奖品列表设定
    private void initPrizes() {
        // There are seven entries, in angle-range order. The list must stay one entry longer than
        // angleThresholds, because getPrizeByAngle can return index size().
        prizes.clear();
        prizes.add(new DrawEntity(0, "\u518d\u63a5\u518d\u5389"));
        prizes.add(new DrawEntity(50, "\u4e8c\u7b49\u5956"));
        prizes.add(new DrawEntity(10, "\u5e78\u8fd0\u5956"));
        prizes.add(new DrawEntity(20, "\u4e09\u7b49\u5956"));
        prizes.add(new DrawEntity(0, "\u8c22\u8c22\u53c2\u4e0e"));
        prizes.add(new DrawEntity(1, "\u4e00\u7b49\u5956"));
        prizes.add(new DrawEntity(0, "\u518d\u63a5\u518d\u5389"));
    }
}
