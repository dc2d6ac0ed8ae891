/*
 * Draws a divider drawable below and to the right of each visible RecyclerView child, forming grid
 * lines. The drawable is loaded once by name in the constructor. onDraw paints the horizontal
 * lines first and then the vertical ones, both underneath the items. getItemOffsets is not
 * overridden, so the lines fall in whatever space the children's margins leave.
 */
package com.soltetec.globalsdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.inner.core.util.ResourceHelper;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerGridItemDecoration(Context context) {
        //获取分割线
        divider = context.getResources().getDrawable(ResourceHelper.getDrawableRes(context,"dpsglobal_divider_line"));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //分别绘制水平和垂直分割线
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    // 绘制水平分割线
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extending right by the divider width fills the corner where this line meets the
            // vertical one. For example, a child from 0 to 100 with no margins and a 2 px divider
            // draws from 0 to 102.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    // 绘制垂直分割线
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The vertical line covers the child's height plus its top and bottom margins. It
            // starts just past the child's right edge and right margin.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
