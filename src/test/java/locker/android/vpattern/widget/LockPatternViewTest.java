/*
 * Drives a LockPatternView laid out at 300 by 300 with simulated drags from Gestures.draw. A
 * listener stores the size of the pattern on each added cell, and the final pattern when the drag
 * ends.
 */
package locker.android.vpattern.widget;

import android.view.View;

import com.beldezo.core.vpattern.Gestures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
    private LockPatternView view;
    private List<LockPatternView.Cell> detected;
    /**
     * One entry per onPatternCellAdded call, so its size is the number of cells added.
     */
    private final List<Integer> added = new ArrayList<>();

    @Before
    public void setUp() {
        view = new LockPatternView(RuntimeEnvironment.getApplication());
        // Measuring and laying out gives the cells positions, which the drag needs before its
        // touches can hit them.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                added.add(pattern.size());
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected = pattern;
            }
        });
    }

    @Test
    public void dragReportsCellsInOrderOnceEach() {
        // The drag returns to cell 1, yet the pattern is 0148 with four additions, so a cell
        // already in the pattern is not added again.
        Gestures.draw(view, 0, 1, 4, 1, 8);

        assertEquals("0148", LockPatternUtils.patternToString(detected));
        assertEquals(4, added.size());
    }

    @Test
    public void disabledInputReportsNothing() {
        // After disableInput no callback fires, so detected stays null and nothing is added.
        view.disableInput();
        Gestures.draw(view, 0, 1, 2);

        assertNull(detected);
        assertEquals(0, added.size());
    }
}
