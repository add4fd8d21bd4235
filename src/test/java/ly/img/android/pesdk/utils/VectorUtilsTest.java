/*
 * Checks that reversePointsPositions reverses 2-float points in place for odd and even point
 * counts, and that shiftPointsPositions rotates into a target array and refuses the source as
 * target.
 */
package ly.img.android.pesdk.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

public class VectorUtilsTest {

    @Test
    public void reversesAndShiftsPoints() {
        float[] odd = {1, 2, 3, 4, 5, 6};
        VectorUtils.reversePointsPositions(odd, 2);
        assertArrayEquals(new float[]{5, 6, 3, 4, 1, 2}, odd, 0);
        float[] even = {1, 2, 3, 4, 5, 6, 7, 8};
        VectorUtils.reversePointsPositions(even, 2);
        assertArrayEquals(new float[]{7, 8, 5, 6, 3, 4, 1, 2}, even, 0);

        float[] src = {1, 2, 3, 4};
        // Shift 5 over four values gives {4, 1, 2, 3}, a rotation right by one.
        assertArrayEquals(new float[]{4, 1, 2, 3}, VectorUtils.shiftPointsPositions(5, src, new float[4]), 0);
        // Passing the same array as source and target must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> VectorUtils.shiftPointsPositions(1, src, src));
    }
}
