/*
 * Builds list widgets in a Robolectric activity and lays them out by hand at a width of 480 px.
 * The tests check delegate-chosen row types and rebinding, loading more at the bottom behind a
 * footer with touch blocked, and MaxListView's height cap. Row picks items by Java type and writes
 * its prefix plus the item into android.R.id.text1, so the text shows which delegate bound a row.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetec.globalsdk.ui.listview.MaxListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.inner.core.ui.list.delegate.ItemDelegate;

/** The list widgets. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Each test gets a new activity, so no views or adapters carry over between tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The width is always exactly 480, and layout uses the measured height. Child views exist only
     * after this runs, and refreshItem and getChildAt both depend on them.
     */
    private static void layout(ListView list, int heightSpec) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), heightSpec);
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    private static int exactly(int px) {
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }

    /**
     * Both simple_list_item_1 and simple_list_item_2 contain text1, so this works for either row
     * type.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * isForViewType uses isInstance, so "a" goes to the String delegate and 7 to the Integer one.
     */
    private static class Row<T> implements ItemDelegate<Object> {
        final Class<T> type;
        final int layout;
        final String prefix;

        Row(Class<T> type, int layout, String prefix) {
            this.type = type;
            this.layout = layout;
            this.prefix = prefix;
        }

        @Override public int getLayoutId() { return layout; }
        @Override public boolean isForViewType(Object item, int position) { return type.isInstance(item); }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            ((TextView) holder.getRootView().findViewById(android.R.id.text1)).setText(prefix + item);
        }
    }

    @Test
    public void delegatesPickEachRowsTypeAndRecycledRowsAreRebound() {
        // The list must be mutable because items.set runs later. The refreshed row shows 9, so the
        // adapter reads this same list.
        List<Object> items = new ArrayList<Object>(Arrays.asList("a", 7, "b", 8));
        DelegateAdapter<Object> adapter = new DelegateAdapter<>(activity, items)
                .addItemType(new Row<>(String.class, android.R.layout.simple_list_item_1, "text "))
                .addItemType(new Row<>(Integer.class, android.R.layout.simple_list_item_2, "no. "));
        ListView list = new ListView(activity);

        // Type numbers follow the order of addItemType: String is 0 and Integer is 1.
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(Arrays.asList(0, 1, 0, 1), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3)));
        View row = adapter.getView(0, null, list);
        assertEquals("text a", text(row));
        // Row is passed as convertView for position 2, which has the same type 0. The same view
        // comes back, now reading "text b", with its holder position updated to 2.
        assertSame(row, adapter.getView(2, row, list));
        assertEquals("text b", text(row));
        assertEquals(2, ((ViewHolder) row.getTag()).position);

        list.setAdapter(adapter);
        layout(list, exactly(800));
        items.set(3, 9);
        adapter.refreshItem(list, 3);
        // getChildAt counts visible children, so the position is reduced by the first visible
        // position.
        assertEquals("no. 9", text(list.getChildAt(3 - list.getFirstVisiblePosition())));
    }

    @Test
    public void stoppingAtTheBottomLoadsMoreUnderAFooterAndBlocksTouchUntilDone() {
        // One-element arrays let the lambda and the anonymous subclass change the counts.
        int[] loads = {0};
        int[] touches = {0};
        LoadMoreListView list = new LoadMoreListView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                touches[0]++;
                return super.onTouchEvent(ev);
            }
        };
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("1", "2", "3")));
        list.setLoadMoreViewLayout(android.R.layout.simple_list_item_1);
        list.setLoadCompleteViewLayout(android.R.layout.simple_list_item_1);
        list.setStartRequest(true);
        list.setOnLoadMoreListener(() -> loads[0]++);

        // onScroll takes first 0, visible 2, total 3. Since 0 + 2 is less than 3, the list is not
        // at the bottom and idle loads nothing.
        list.onScroll(list, 0, 2, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, loads[0]);

        // With first 1, 1 + 2 reaches the total of 3. The first idle loads, and the second idle
        // during that load does not load again, so loads stays at 1.
        list.onScroll(list, 1, 2, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        assertEquals(1, list.getFooterViewsCount());
        // While loading, the down event never reaches onTouchEvent, so touches stays 0.
        list.dispatchTouchEvent(down());
        assertEquals(0, touches[0]);

        // Completing removes the footer and lets the next touch through.
        list.setLoadCompleted(true);
        assertEquals(0, list.getFooterViewsCount());
        list.dispatchTouchEvent(down());
        assertEquals(1, touches[0]);

        // a load that ends inside onLoadMore leaves the list open for the next one
        list.setOnLoadMoreListener(() -> {
            loads[0]++;
            list.setLoadCompleted(true);
        });
        list.onScroll(list, 1, 2, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Both idle calls load here, taking loads from 1 to 3, because completion inside
        // onLoadMore reopens the list before the second call.
        assertEquals(3, loads[0]);
        assertTrue(LoadMoreListView.isLoadCompleted(list));
    }

    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) with no meta state, timed now.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void maxListViewCapsItsHeight() {
        List<String> rows = new ArrayList<>();
        // Fifty rows, enough content to fill whatever height is allowed.
        for (int i = 0; i < 50; i++) rows.add("row " + i);
        MaxListView list = new MaxListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // no height set: no cap
        layout(list, exactly(1000));
        assertEquals(1000, list.getMeasuredHeight());

        // A height of 300 caps the measure even under an exact 1000 spec. requestLayout comes
        // before each new measure.
        list.setListViewHeight(300);
        list.requestLayout();
        layout(list, exactly(1000));
        assertEquals(300, list.getMeasuredHeight());

        // -1 removes the cap, so the full 1000 comes back.
        list.setListViewHeight(-1);
        list.requestLayout();
        layout(list, exactly(1000));
        assertEquals(1000, list.getMeasuredHeight());
    }
}
