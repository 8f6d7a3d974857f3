/*
 * A view that draws a rounded hexagon with a dashed outline and a solid plus sign in its centre,
 * filling it with a color chosen from its pressed and selected state. onSizeChanged builds the
 * hexagon and both mark paths for the current size, with the same geometry as HexagonPathFactory
 * and a fixed corner ratio of 0.30; onDraw only paints those paths. drawableStateChanged and
 * setColors invalidate the view, so state and color changes show on the next draw.
 */
package me.renrofen.libwidget.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HexagonView extends View {
    private Paint strokePaint;
    private PathEffect dashEffect;
    private Paint fillPaint;

    /**
     * ARGB color ints. The pressed, selected and fill defaults have zero alpha, so by default the
     * fill is invisible and only the outline and marks show.
     */
    private int strokeColor = 0x88000000;
    private int pressedColor = 0x00FFFFFF;
    private int selectedColor = 0x00FFFFFF;
    private int fillColor = 0x00FFFFFF;
    private int shadowColor = 0x33000000;


    /**
     * Built in onSizeChanged; onDraw draws them and needs them to exist, which holds once the view
     * has been sized.
     */
    private Path hexagonPath;
    private Path horizontalMarkPath;
    private Path verticalMarkPath;

    public HexagonView(Context context) {
        super(context);
        initPaints();
    }

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HexagonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Dash pattern of 6 pixels drawn and 12 skipped, offset by 1; applied only to the hexagon
        // outline.
        dashEffect = new DashPathEffect(new float[]{6, 12}, 1);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes color ints, not resource ids, and triggers a redraw.
     */
    public void setColors(int strokeColor, int pressedColor, int selectedColor, int fillColor, int shadowColor) {
        this.strokeColor = strokeColor;
        this.pressedColor = pressedColor;
        this.selectedColor = selectedColor;
        this.fillColor = fillColor;
        this.shadowColor = shadowColor;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pressed takes precedence over selected, so a selected hexagon shows pressedColor while
        // touched.
        if (isPressed()) {
            fillPaint.setColor(pressedColor);
        } else if (isSelected()) {
            fillPaint.setColor(selectedColor);
        } else {
            fillPaint.setColor(fillColor);
        }
        canvas.drawPath(hexagonPath, fillPaint);

        // strokePaint is shared: the outline is drawn dashed at width 3, then the effect is
        // cleared and the width raised to 5 for the marks. Both settings are set again on every
        // draw.
        strokePaint.setPathEffect(dashEffect);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(3);
        canvas.drawPath(hexagonPath, strokePaint);
        strokePaint.setPathEffect(null);
        strokePaint.setStrokeWidth(5);
        canvas.drawPath(horizontalMarkPath, strokePaint);
        canvas.drawPath(verticalMarkPath, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The geometry depends only on min(w, h) and is anchored at the top-left, so on a
        // non-square view the shape is not centred along the longer side.
        int size = Math.min(w, h);
        float r = size / 2;
        // Fixed corner radius of 30% of r; the outline matches
        // HexagonPathFactory.createHexagonPath(w, h, 0.30f).
        float edgeRadius = r * 0.30f;

        float sqrt3 = (float) Math.sqrt(3);
        hexagonPath = new Path();
        hexagonPath.moveTo(r - edgeRadius / 2, edgeRadius / (2 * sqrt3));
        float topVertexY = 2 * edgeRadius / sqrt3;
        hexagonPath.arcTo(new RectF(r - edgeRadius, topVertexY - edgeRadius, r + edgeRadius, topVertexY + edgeRadius), 240, 60);
        hexagonPath.lineTo(r * (1 + sqrt3 / 2) - edgeRadius / 2, (r - edgeRadius / sqrt3) / 2); //3
        float tx = (r - topVertexY) * sqrt3 / 2 + r;
        float ty = r - (r - topVertexY) / 2;
        hexagonPath.arcTo(new RectF(tx - edgeRadius, ty - edgeRadius, tx + edgeRadius, ty + edgeRadius), 300, 60); //4
        hexagonPath.lineTo(r + r * sqrt3 / 2, r / 2 - edgeRadius / sqrt3 + r); //5
        ty = 2 * r - ty; // all the x do not change.
        hexagonPath.arcTo(new RectF(tx - edgeRadius, ty - edgeRadius, tx + edgeRadius, ty + edgeRadius), 0, 60); //6
        hexagonPath.lineTo(r + edgeRadius / 2, 2 * r - edgeRadius / (2 * sqrt3)); //7
        hexagonPath.arcTo(new RectF(r - edgeRadius, 2 * r - topVertexY - edgeRadius, r + edgeRadius, 2 * r - topVertexY + edgeRadius), 60, 60); //8
        hexagonPath.lineTo(r + edgeRadius / 2 - r * sqrt3 / 2, r + r / 2 + edgeRadius / (2 * sqrt3)); //9
        float ntx = 2 * r - tx;
        hexagonPath.arcTo(new RectF(ntx - edgeRadius, ty - edgeRadius, ntx + edgeRadius, ty + edgeRadius), 120, 60); //10
        hexagonPath.lineTo(2 * r - (r + r * sqrt3 / 2), 2 * r - (r / 2 - edgeRadius / sqrt3 + r)); //11
        ty = 2 * r - ty;
        hexagonPath.arcTo(new RectF(ntx - edgeRadius, ty - edgeRadius, ntx + edgeRadius, ty + edgeRadius), 180, 60); //12
        hexagonPath.close();

        // Plus sign centred at (r, r), with each stroke spanning a third of the size: for r = 90,
        // each runs from 60 to 120.
        horizontalMarkPath = new Path();
        horizontalMarkPath.moveTo(2 * r / 3, r);
        horizontalMarkPath.lineTo(r + r / 3, r);
        verticalMarkPath = new Path();
        verticalMarkPath.moveTo(r, 2 * r / 3);
        verticalMarkPath.lineTo(r, r + r / 3);
    }
}
