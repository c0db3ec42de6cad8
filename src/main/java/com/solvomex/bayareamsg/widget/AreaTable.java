/*
 * Draws seat areas as filled polygons with their names centred inside, and lets the user pan with
 * one finger, pinch to zoom and tap an area to select it. One shared Matrix holds all pan and zoom
 * state, and drawing, tap hit-testing and the snap-back animations all read its scale and
 * translation through the getter helpers. Every touch event goes through the scale and gesture
 * detectors before the pan logic runs. On release, autoScale pulls the zoom back into the 1 to 2
 * range and autoScroll slides the content back over the view. A tapped area is reported to the
 * AreaChecker, zoomed toward, and nudged inside the view once the 400 ms zoom animation has
 * finished.
 */
package com.solvomex.bayareamsg.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.solvomex.bayareamsg.R;
import com.solvomex.bayareamsg.model.Coordinate;
import com.solvomex.bayareamsg.model.SeatArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位区域图控件
 * <p>
 * AreaTable用于绘制可缩放、平移并可点击选择的座位区域。
 */
public class AreaTable extends View {
    private final boolean DBG = false;
    private final static int AREA_TYPE_SELECTED = 2; //已选中的区域
    private final static int AREA_TYPE_INVALID = 1;  //无效区域
    /**
     * Codes returned by getAreaType: 4 marks a position the checker does not treat as an area, and
     * 5 marks a valid area the checker wants drawn as a bitmap.
     */
    private final static int AREA_TYPE_ISAREA = 4;
    private final static int AREA_TYPE_BITMAP = 5;
    Paint textPaint;
    RectF rectF;
    Paint pathPaint;
    private float textSize;
    /**
     * Position of the previous touch event, written at the end of every onTouchEvent, so each move
     * pans by the change since the last event.
     */
    int lastX;
    int lastY;
    private Context context;
    /**
     * Overwritten with the matrix x-scale at every draw and with the animated value during a zoom
     * animation.
     */
    private float zoom;
    /**
     * The single pan and zoom transform, built only from postScale and postTranslate calls, so the
     * getters can read scale and translation straight from its value array.
     */
    Matrix matrix = new Matrix();
    /**
     * Pivot in view pixels for pinch zooming and for zoomAnimate; set by the first onScale of a
     * pinch or by the tap point.
     */
    float scaleX;
    float scaleY;
    private Handler mHandler;
    /**
     * True while a pinch is in progress, which blocks one-finger panning in ACTION_MOVE.
     */
    boolean isScaling;
    boolean isOnClick;
    boolean firstScale = true;
    /**
     * Set once any event in the gesture has more than one finger, and reset only on ACTION_DOWN,
     * so the rest of that gesture neither pans nor auto-scrolls.
     */
    private boolean pointer;
    /**
     * Where the gesture started; moves within 10 px of this point do not pan.
     */
    private int downX;
    private int downY;
    int maxSelected = 1;
    /**
     * Per-axis factors that drawArea multiplies into the area geometry before the matrix zoom;
     * both start at 1.
     */
    float xScale1 = 1f;
    float yScale1 = 1f;
    private AreaChecker areaChecker;
    /**
     * The areas from setData. An index in this list is the position passed to AreaChecker.
     */
    private ArrayList<SeatArea> seatAreas = new ArrayList<>();

    Matrix tempMatrix = new Matrix();

    Point start = new Point();  //平移的参数
    Point end = new Point();  //平移的参数
    /**
     * Largest maxx and maxy over all areas, in px at scale 1; autoScroll multiplies them by the
     * current scale to get the content size.
     */
    int areaMaxWidth;
    int areaMaxHeight;


    /**
     * Scratch buffer for matrix.getValues, shared by all four getters, so each getter call
     * overwrites it.
     */
    float[] m = new float[9];

    public AreaTable(Context context) {
        super(context);
        // Handler on the constructing thread's looper; it runs the pan check 400 ms after a tap
        // selects an area.
        mHandler = new Handler();
        this.context = context;
    }

    public AreaTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        this.context = context;
        init(context, attrs);

    }

    public AreaTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeatTableView);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Replaces the areas, recomputes the content extent, recreates the paints and redraws. An
     * empty list leaves both extents at 0.
     */
    public void setData(List<SeatArea> areas) {
        seatAreas.clear();
        seatAreas.addAll(areas);
        areaMaxWidth = 0;
        areaMaxHeight = 0;
        for (SeatArea area : areas) {
            if (area.getMaxx() > areaMaxWidth) {
                areaMaxWidth = (int) area.getMaxx();
            }
            if (area.getMaxy() > areaMaxHeight) {
                areaMaxHeight = (int) area.getMaxy();
            }
        }
        // The maxima are cut to whole dp before conversion, so maxx 500.7 dp at density 3 gives
        // 500 * 3 = 1500 px.
        areaMaxWidth = (int) dip2Px(areaMaxWidth);
        areaMaxHeight = (int) dip2Px(areaMaxHeight);
        init();
        invalidate();
    }

    /**
     * Creates the paints and text size used in the drawing loop. It runs from setData, so these
     * exist whenever seatAreas holds any areas.
     */
    private void init() {
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textSize = context.getResources().getDimension(R.dimen.dp_11);
        rectF = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawArea(canvas);
    }


    /**
     * 画自定义区域图
     *
     * @param canvas
     */
    void drawArea(Canvas canvas) {
        zoom = getMatrixScaleX();
        float bitmapTransX = getTranslateX();
        float bitmapTransY = getTranslateY();
        // Both axes use the one x-scale, because the pinch and the zoom animation always scale
        // both axes by the same factor.
        float width = zoom;
        float height = zoom;

        for (int i = 0; i < seatAreas.size(); i++) {
            SeatArea seatArea = seatAreas.get(i);
            // top and right end up as screen x values from minx and maxx, while left and bottom
            // are screen y values from miny and maxy. For example, minx 100 dp at density 2, zoom
            // 1.5 and x translation -50 gives top = 100 * 2 * 1.5 - 50 = 250.
            float left = dip2Px(seatArea.getMiny()) * yScale1;
            float top = dip2Px(seatArea.getMinx()) * xScale1;
            float bottom = dip2Px(seatArea.getMaxy()) * yScale1;
            float right = dip2Px(seatArea.getMaxx()) * xScale1;
            top = top * width + bitmapTransX;
            left = left * height + bitmapTransY;
            bottom = bottom * height + bitmapTransY;
            right = right * width + bitmapTransX;
            tempMatrix.setTranslate(top, left);
            tempMatrix.postScale(xScale1, yScale1, top, left);
            tempMatrix.postScale(zoom, zoom, top, left);
            getAreaType(i);
            // areaColor must be a string Color.parseColor accepts, such as #RRGGBB, or drawing
            // throws IllegalArgumentException.
            pathPaint.setColor(Color.parseColor(seatArea.getAreaColor()));
            // The outline starts at the box corner (minx, miny) and runs through each coordinate
            // under the same transform; the FILL style closes the shape when it is filled.
            Path path = new Path();
            path.moveTo(top, left);
            List<Coordinate> cosList = seatArea.getCoordinates();
            for (Coordinate coordinate : cosList) {
                float coLeft = dip2Px(coordinate.getX()) * xScale1 * width + bitmapTransX;
                float coTop = dip2Px(coordinate.getY()) * yScale1 * height + bitmapTransY;
                path.lineTo(coLeft, coTop);
            }
            canvas.drawPath(path, pathPaint);
            // The text grows with zoom; an 11 dp size at density 2 is 22 px, which gives 44 px at
            // zoom 1.
            textPaint.setTextSize(textSize * zoom * 2 * xScale1);
            // Centres the name horizontally between the box's x edges, and getBaseLine centres it
            // vertically between its y edges.
            float xPos = top + (right - top) / 2 - textPaint.measureText(seatArea.getAreaname()) / 2;
            canvas.drawText(seatArea.getAreaname(), xPos, getBaseLine(textPaint, left, bottom), textPaint);
        }
    }


    /**
     * dp 转 px
     */

    private float dip2Px(float dip) {
        // For example, 100 dp at density 2.75 gives 275 px.
        return dip * getResources().getDisplayMetrics().density;
    }


    /**
     * Asks isArea first, then isInvalid, then isDrawBitmap. With no checker, or for a valid area
     * that is neither invalid nor a bitmap, it returns AREA_TYPE_INVALID.
     */
    private int getAreaType(int i) {
        if (areaChecker != null) {
            boolean area = areaChecker.isArea(i);
            if (!area) {
                return AREA_TYPE_ISAREA;
            } else {
                if (areaChecker.isInvalid(i)) {
                    return AREA_TYPE_INVALID;
                }
                if (areaChecker.isDrawBitmap(i)) {
                    return AREA_TYPE_BITMAP;
                }
            }
        }
        return AREA_TYPE_INVALID;
    }


    /**
     * Reads the event coordinates, then feeds the event to both detectors before the pan logic, so
     * a pinch in progress sets isScaling before ACTION_MOVE checks it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        int x = (int) event.getX();
        super.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            pointer = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointer = false;
                downX = x;
                downY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScaling && !isOnClick) {
                    int distanceX = Math.abs(x - downX);
                    int distanceY = Math.abs(y - downY);
                    // Panning starts only after the finger passes 10 px from the down point, and
                    // then follows the change since the previous event. For example, down at x
                    // 100, a move to 105 does nothing, and a later move to 112 pans by 112 - 105 =
                    // 7.
                    if (distanceX > 10 || distanceY > 10) {
                        if (!pointer) {
                            //触空平移整个区域图
                            int offX = x - lastX;
                            int offY = y - lastY;
                            matrix.postTranslate(offX, offY);
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // autoScale runs on every release, even for taps; autoScroll runs only for a
                // one-finger drag of more than 10 px, and the two animations may run at the same
                // time.
                autoScale();
                int distanceX = Math.abs(x - downX);
                int distanceY = Math.abs(y - downY);
                if (distanceX > 10 || distanceY > 10) {
                    if (!pointer) {
                        //矫正平移的距离,恢复到合理的区域内
                        autoScroll();
                    }
                }
                break;
        }
        isOnClick = false;
        lastY = y;
        lastX = x;
        return true;
    }

    /**
     * 用于手放开之后自动平移矫正 ,防止出现空白场景
     */
    private void autoScroll() {
        // Content narrower than the view, or starting right of the view's left edge, goes back to
        // translation 0. Content that already covers the view stays put. Content whose right edge
        // falls short is shifted right by the gap. For example, in a 1080 px view with content
        // 1500 px wide at translation -600, the right edge is at 900, so end_dx is 180. The same
        // rules apply vertically.
        float currentAreaWidth = areaMaxWidth * getMatrixScaleX();
        float currentAreaHeight = areaMaxHeight * getMatrixScaleY();
        Log.d("autoScroll", "currentAreaWidth :" + currentAreaWidth + "currentAreaHeight :" + currentAreaHeight);
        float end_dx = 0;
        float end_dy = 0;

        if (currentAreaWidth < getWidth()) {
            end_dx = -getTranslateX();
        } else if (getTranslateX() < 0 && (getTranslateX() + currentAreaWidth) > getWidth()) {

            end_dx = 0;
        } else if ((getTranslateX() + currentAreaWidth) < getWidth()) {

            end_dx = getWidth() - (getTranslateX() + currentAreaWidth);
        } else {
            end_dx = -getTranslateX();
        }
        if (currentAreaHeight < getHeight()) {
            end_dy = -getTranslateY();
        } else if (getTranslateY() < 0 && (getTranslateY() + currentAreaHeight) > getHeight()) {
            end_dy = 0;
        } else if ((getTranslateY() + currentAreaHeight) < getHeight()) {
            end_dy = getHeight() - (getTranslateY() + currentAreaHeight);
        } else {
            end_dy = -getTranslateY();
        }

        // Point holds ints, so the animation's start and end translations are truncated.
        start.x = (int) (getTranslateX());
        start.y = (int) (getTranslateY());
        end.x = (int) (start.x + end_dx);
        end.y = (int) (start.y + end_dy);
        moveAnimate(start, end);
    }

    /**
     * 用于手放开之后自动缩放处理
     */
    private void autoScale() {
        // Zoom above 2.2 animates back to 2 and zoom below 0.98 animates back to 1; values in
        // between are left as they are, although a pinch allows 0.5 to 3.
        if (getMatrixScaleX() > 2.2) {
            zoomAnimate(getMatrixScaleX(), 2f);
        } else if (getMatrixScaleX() < 0.98) {
            zoomAnimate(getMatrixScaleX(), 1f);
        }
    }

    /**
     * Indices 2, 4, 5 and 0 are Matrix.MTRANS_X, MSCALE_Y, MTRANS_Y and MSCALE_X.
     */
    private float getTranslateX() {
        matrix.getValues(m);
        return m[2];
    }

    private float getTranslateY() {
        matrix.getValues(m);
        return m[5];
    }

    private float getMatrixScaleY() {
        matrix.getValues(m);
        return m[4];
    }

    private float getMatrixScaleX() {
        matrix.getValues(m);
        return m[0];
    }

    /**
     * 获取文本在上下边界之间垂直居中时的基线
     */

    private float getBaseLine(Paint p, float top, float bottom) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float top1 = fontMetrics.top;
        float bottom1 = fontMetrics.bottom;
        // Puts the middle of the font box at the middle of the span. For example, top 100, bottom
        // 200, fontMetrics.top -40 and fontMetrics.bottom 10 give (300 - 10 + 40) / 2 = 165.
        int baseLine = (int) ((bottom + top - bottom1 - top1) / 2);
        return baseLine;
    }

    /**
     * 平移动画
     */

    private void moveAnimate(Point start, Point endPoint) {
        // MoveEvaluator interpolates the two points, and each frame move() sets the translation to
        // the point, so the pan lands exactly on endPoint over 400 ms.
        ValueAnimator moveValueAnimate = ValueAnimator.ofObject(new MoveEvaluator(), start, endPoint);
        moveValueAnimate.setInterpolator(new DecelerateInterpolator());
        MoveAnimation moveAnimation = new MoveAnimation();
        moveValueAnimate.addUpdateListener(moveAnimation);
        moveValueAnimate.setDuration(400);
        moveValueAnimate.start();
    }

    /**
     * 缩放动画,缩放中心为(scaleX, scaleY)
     */

    private void zoomAnimate(float start, float end) {
        // Each frame passes the animated scale to zoom(), which scales by the ratio to the current
        // scale. Going from 1 through 1.2 to 1.5, the steps are 1.2 and then 1.5 / 1.2 = 1.25.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        ZoomAnimation zoomAnimation = new ZoomAnimation();
        valueAnimator.addUpdateListener(zoomAnimation);
        valueAnimator.addListener(zoomAnimation);
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    /**
     * 将matrix缩放到指定比例,由缩放动画的更新回调调用
     */

    private void zoom(float currentScale) {
        // The ratio turns the absolute target into a relative postScale around the pivot (scaleX,
        // scaleY); the x-scale serves both axes.
        matrix.postScale(currentScale / getMatrixScaleX(), currentScale / getMatrixScaleX(), scaleX, scaleY);
        invalidate();
    }

    /**
     * 将matrix平移到指定位置,由平移动画的更新回调调用
     */

    private void move(Point point) {
        // Translates by the difference from the current translation, so the result is an absolute
        // position even if the matrix changed between frames.
        float dx = point.x - getTranslateX();
        float dy = point.y - getTranslateY();
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    /**
     * Field initializers run after the View constructor's super call, so getContext() is already
     * set here.
     */
    ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //检测双指缩放倍数
            isScaling = true;
            float currentScaleFactor = detector.getScaleFactor();
            // The factor is cut so the scale ends at 3. For example, scale 2.5 with factor 1.5
            // becomes 3 / 2.5 = 1.2. The 0.5 floor below works the same way.
            if (getMatrixScaleY() * currentScaleFactor > 3.0f) {

                currentScaleFactor = 3.0f / getMatrixScaleY();
            }
            // The pivot is taken once per pinch, so zooming stays centred on where the fingers
            // started even if they drift.
            if (firstScale) {

                scaleX = detector.getFocusX();
                scaleY = detector.getFocusY();

                firstScale = false;
            }
            if (getMatrixScaleY() * currentScaleFactor < 0.5) {
                currentScaleFactor = 0.5f / getMatrixScaleY();
            }
            matrix.postScale(currentScaleFactor, currentScaleFactor, scaleX, scaleY);
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            isScaling = false;
            firstScale = true;
        }
    });

    /**
     * A tap is hit-tested against each area's bounding box on screen, skipping areas that are not
     * usable and those the checker rejects. Only the first hit is handled, and with no checker
     * nothing happens.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            isOnClick = true;
            int x1 = (int) e.getX();
            int y1 = (int) e.getY();
            Log.d("onSingleTapConfirmed", "x:" + x1 + ",y:" + y1);

            for (int i = 0; i < seatAreas.size(); i++) {
                SeatArea seatArea = seatAreas.get(i);
                if (!seatArea.isUsable()) {
                    continue;
                }
                int minX = (int) (dip2Px(seatArea.getMinx()) * getMatrixScaleX() + getTranslateX());
                int maxX = (int) (dip2Px(seatArea.getMaxx()) * getMatrixScaleX() + getTranslateX());
                int minY = (int) (dip2Px(seatArea.getMiny()) * getMatrixScaleY() + getTranslateY());
                int maxY = (int) (dip2Px(seatArea.getMaxy()) * getMatrixScaleY() + getTranslateY());
                if (areaChecker != null) {
                    if (areaChecker.isArea(i)) {
                        if (x1 >= minX && x1 <= maxX && y1 >= minY && y1 <= maxY) {
                            areaChecker.checked(i);
                            float currentScaleX = getMatrixScaleX();
                            float MeasuredWidth = getMeasuredWidth();
                            float  MeasuredHeight = getMeasuredHeight();
                            // The target zoom makes the area fill the view width, held to the
                            // pinch range of 0.5 to 3.0. For example, at scale 1 a 1080 px view
                            // and an area 270 px wide on screen give 4.0, held to 3.0.
                            float widthScale = Math.max(0.5f, Math.min(3.0f, currentScaleX * MeasuredWidth / (maxX - minX)));
                            Log.d("scale", "实际View的大小 MeasuredWidth:" + getMeasuredWidth() + " MeasuredHeight:" + getMeasuredHeight());
                            Log.d("scale", "left:" + minX + " right:" + maxX + " top:" + minY + " bottom:" + maxY);
                            Log.d("scale", "当前缩放比例:" + currentScaleX);
                            Log.d("scale", "区域与屏幕比例:" + widthScale);
                            // Zooms toward the tap point only when the current scale is below 1.5.
                            if (currentScaleX < 1.5) {
                                scaleX = x1;
                                scaleY = y1;
                                zoomAnimate(currentScaleX, widthScale);
                            }
                            // Runs after the 400 ms zoom and recomputes the box under the new
                            // matrix. If an edge is outside the view, it pans, with the left edge
                            // taking priority over the right and the top over the bottom. For
                            // example, left2 -30 shifts the x translation by +30, and right2 1200
                            // in a 1080 px view shifts it by -120.
                            mHandler.postDelayed(() -> {
                                int left2 = (int) (dip2Px(seatArea.getMinx()) * getMatrixScaleX() + getTranslateX());
                                int right2 = (int) (dip2Px(seatArea.getMaxx()) * getMatrixScaleX() + getTranslateX());
                                int top2 = (int) (dip2Px(seatArea.getMiny()) * getMatrixScaleY() + getTranslateY());
                                int bottom2 = (int) (dip2Px(seatArea.getMaxy()) * getMatrixScaleY() + getTranslateY());
                                Log.d("scale", "缩放后的四条边: left:" + left2 + " right:" + right2 + " top:" + top2 + " bottom:" + bottom2);
                                if (left2 < 0 || top2 < 0 || right2 > MeasuredWidth || bottom2 > MeasuredHeight) {
                                    int startx = (int) getTranslateX();
                                    int starty = (int) getTranslateY();
                                    Point start = new Point();
                                    start.x = (int) getTranslateX();
                                    start.y = (int) getTranslateY();
                                    if (left2 < 0) {
                                        startx = startx - left2;
                                    } else if (right2 > MeasuredWidth) {
                                        startx = (int) (startx - (right2 - MeasuredWidth));
                                    }
                                    if (top2 < 0) {
                                        starty = starty - top2;
                                    } else if (bottom2 > MeasuredHeight) {
                                        starty = (int) (starty - (bottom2 - MeasuredHeight));
                                    }
                                    Point end = new Point();
                                    end.x = startx;
                                    end.y = starty;
                                    Log.d("scale", "平移系数 startx:" + start.x + " starty:" + start.y + " end.x:" + end.x + " end.y:" + end.y);
                                    moveAnimate(start, end);
                                }
                                invalidate();
                            }, 400);
                            break;
                        }
                    }
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    });


    /**
     * Every position is an index into the list given to setData.
     */
    public interface AreaChecker {
        public void unCheck(int row);

        public void checked(int position);

        public boolean isArea(int position);

        public boolean isInvalid(int position);

        public boolean isDrawBitmap(int position);

    }

    /**
     * Stores the animated scale in zoom and applies it through zoom(); the start, end, cancel and
     * repeat callbacks do nothing.
     */
    class ZoomAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            zoom = (float) animation.getAnimatedValue();
            zoom(zoom);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Interpolates linearly and truncates to ints, building a new Point each time. For example,
     * fraction 0.5 from (-600, 0) to (-420, 0) gives (-510, 0).
     */
    class MoveEvaluator implements TypeEvaluator {


        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Point startPoint = (Point) startValue;
            Point endPoint = (Point) endValue;
            int x = (int) (startPoint.x + fraction * (endPoint.x - startPoint.x));
            int y = (int) (startPoint.y + fraction * (endPoint.y - startPoint.y));
            Point point = new Point(x, y);
            return point;
        }
    }

    class MoveAnimation implements ValueAnimator.AnimatorUpdateListener {


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Point point = (Point) animation.getAnimatedValue();
            move(point);
        }
    }


    /**
     * 设置区域回调
     */
    public void setAreaChecker(AreaChecker areaChecker) {
        // Redraws so the next draw consults the new checker through getAreaType.
        this.areaChecker = areaChecker;
        invalidate();
    }

}
