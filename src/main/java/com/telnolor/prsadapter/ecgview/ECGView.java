/*
 * Draws a scrolling ECG trace over a pink grid. Callers call start() to launch a timer and push
 * samples with setData() into a queue. Every 50 ms the timer moves 20 queued samples into
 * data_source, padding with zeros when fewer have arrived, and then asks for a redraw. onLayout
 * sizes the grid and works out how many samples fit across the width. onDraw paints the grid and
 * then the newest samples that fit, left to right, while the timer thread and the UI thread share
 * data_source under the view's lock.
 */
package com.telnolor.prsadapter.ecgview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telnolor.prsadapter.R;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ECGView extends View {
    private int x_ori;//坐标原点x
    private float y_center;//坐标原点y的中线
    private int width;
    private int height;

    private float gap_grid;//小的方格子的边长px
    /**
     * Forty samples per 25 px square gives the 0.625 px sample spacing that onLayout computes into
     * gap_x.
     */
    private final int dataNum_per_grid = 40;//每个格子中数据点个数

    private int grid_horizontal;
    private int grid_vertical;

    private float gap_x;//数据点间距px
    private int dataNum;//可绘制数据点个数

    private ArrayList<Integer> data_source = new ArrayList<>();//存放需绘制的source数据

    /**
     * With the 50 ms period set in start(), 20 samples per tick consumes 400 samples per second.
     */
    private int dataNum_per_draw = 20;//每次绘制的数据点个数
    private BlockingQueue<Integer> queue = new LinkedBlockingDeque<>();


    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Milliseconds before the first tick, so samples queued during the first three seconds wait in
     * the queue until drawing begins.
     */
    private long startDrawDelay = 3000;
    private String TAG = "ECGView";
    private final double ECG_GAIN = 0.004576;

    public ECGView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    public ECGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is recomputed only when the bounds change. Example: a 1000 x 400 view gives 16
        // rows and 40 columns of squares, y_center 200, and dataNum 1000 / 0.625 = 1600 samples
        // across.
        if (changed) {
            x_ori = 0;
            gap_grid = 25;

            width = getWidth();
            height = getHeight();
            grid_horizontal = height / (int) gap_grid;
            grid_vertical = width / (int) gap_grid;
            y_center = height / 2;

            gap_x = gap_grid / dataNum_per_grid;
            dataNum = (int) (width / gap_x);//可绘制数据点个数

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制网格
        DrawGrid(canvas);
        DrawECGWave(canvas);
    }


    /**
     * 绘制ECG网格
     */
    private void DrawGrid(Canvas canvas) {
        Paint paint_background = new Paint();
        paint_background.setColor(getResources().getColor(R.color.C_FFEFEF));
        canvas.drawRect(0, 0, width, height, paint_background);

        //绘制横向网格
        for (int i = 1; i < grid_horizontal + 2; i++) {//+2 保证边缘刻度不是白色的
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.white));
            if (i % 5 != 0) {//每5个小格子有个大的格子
                paint.setStrokeWidth(2);
            } else {
                paint.setStrokeWidth(3);
            }
            Path path_h = new Path();
            // The rows cover grid_horizontal * gap_grid px, and the leftover height is split
            // evenly above and below to centre the grid. A 410 px view gives 16 rows, 400 px, and
            // an offset of 5 px.
            float offset_v = (float) (height - grid_horizontal * gap_grid) / 2;
            path_h.moveTo(x_ori, offset_v + (i - 1) * gap_grid);
            path_h.lineTo(width, offset_v + (i - 1) * gap_grid);
            canvas.drawPath(path_h, paint);
        }

        //绘制纵向网格
        for (int i = 1; i < grid_vertical + 2; i++) {//i从1开始，多绘制1个格子，保证边缘的方格无白边
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.white));
            if (i % 5 != 0) {
                paint.setStrokeWidth(2);
            } else {
                paint.setStrokeWidth(3);
            }
            Path path_v = new Path();
            float offset_h = (float) (width - grid_vertical * gap_grid) / 2;
            path_v.moveTo(offset_h + (i - 1) * gap_grid, 0);
            path_v.lineTo(offset_h + (i - 1) * gap_grid, height);
            canvas.drawPath(path_v, paint);

        }

    }

    /**
     * 绘制ECG波形
     */
    private synchronized void DrawECGWave(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.red_line));
        paint.setStrokeWidth(3);
        Path path = new Path();
        int startIndex = 0;
        int dataIndex = 0;

        // The path starts at amplitude zero at the left edge, so the first segment always runs
        // from the baseline to the first sample.
        path.moveTo(0, getY_coordinate(0));//x:坐标原点，y:幅值0对应的y坐标
        // Only the last dataNum samples fit the width, so the loop skips older ones and the newest
        // sample lands one gap_x before the right edge. With fewer samples than that, the trace
        // ends partway across.
        if (data_source.size() > dataNum) {
            startIndex = data_source.size() - dataNum;
        }
        dataIndex = 0;
        for (int i = startIndex; i < data_source.size(); i++) {

            float x = (dataIndex++) * gap_x;
            float y = getY_coordinate(data_source.get(i));

            //超出View范围的点限制在边界外1px
            if (y < 0) {
                y = -1;
            } else if (y > height) {
                y = height + 1;
            }

            path.lineTo(x, y);

        }
        canvas.drawPath(path, paint);
    }

    /**
     * 根据幅值获取对应的y坐标
     */
    private float getY_coordinate(Integer i) {
        // Integer arithmetic truncates at each step. Amplitude 100 gives 100 / -2 = -50, times 3 =
        // -150, / 5 = -30, so it is drawn 30 px above y_center and positive amplitudes go up.
        return i / -2 * 3 / 5 + y_center;
    }

    public void setData(int[] data) {
        // Samples are dropped unless start() has run without a later stop(), because only the
        // timer drains the queue.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) return;
        for (int i = 0; i < data.length; i++) {//将待画点放入队列，以平均间隔的形式绘制
            queue.offer(data[i]);
        }
    }

    public void start() {
        // Stopping first shuts down any earlier timer and empties the queue, so a restart does not
        // leave two timers feeding data_source.
        stop();
        scheduledExecutorService = Executors.newScheduledThreadPool(5);
        scheduledExecutorService.scheduleAtFixedRate(new DrawRunnable(), startDrawDelay, 50, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        // Clearing the queue drops samples not yet moved to data_source. Samples already on screen
        // stay in data_source.
        queue.clear();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    class DrawRunnable implements Runnable {
        @Override
        public void run() {
            // The UI thread draws data_source while this timer thread fills it, so both hold the
            // view's lock.
            synchronized (ECGView.this) {
                for (int i = 0; i < dataNum_per_draw; i++) {
                    Integer data = queue.poll();
                    //填不一定满一个批次的数据
                    if (data == null) {
                        // A zero amplitude maps to y_center, so gaps in the input show as a flat
                        // baseline and the trace keeps advancing at a steady rate.
                        data = 0;
                    }
                    data_source.add(data);
                }
                // Only the newest dataNum samples are ever drawn, so older ones are let go.
                if (data_source.size() > dataNum) {
                    data_source.subList(0, data_source.size() - dataNum).clear();
                }
            }
            // This runs off the UI thread, so the redraw is posted to it.
            postInvalidate();
        }
    }
}
