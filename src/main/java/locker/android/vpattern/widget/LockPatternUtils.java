package locker.android.vpattern.widget;

import java.util.List;

/**
 * Helpers for converting lock patterns.
 */
public class LockPatternUtils {

    /**
     * Turns a pattern into its cell indexes (row * 3 + column) as digits, in order. Cells
     * (0,0), (0,1), (1,1) give "014". A null or empty pattern gives "".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }
}
