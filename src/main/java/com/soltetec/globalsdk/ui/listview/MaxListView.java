package com.soltetec.globalsdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.ui.list.LoadMoreListView;

/**
 * 可设置最大高度的LoadMoreListView
 */
public class MaxListView extends LoadMoreListView {

    //listview的最大高度，值大于-1时以此值为准，否则以系统自带的为准
    private int listViewHeight = -1;

    public MaxListView(Context context) {
        super(context);
    }

    public MaxListView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public MaxListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public int getListViewHeight() {
        return listViewHeight;
    }


    public void setListViewHeight(int height) {
        this.listViewHeight = height;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int new_height = heightMeasureSpec;
        // The field starts at -1, so there is no cap until a height is set. For example, 600
        // becomes MeasureSpec AT_MOST 600 px, whatever height the parent offered.
        if(listViewHeight > -1) { //当想要确定当前listview高度时，
            new_height = View.MeasureSpec.makeMeasureSpec(listViewHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, new_height);
    }
}
