package ly.img.android.pesdk.utils

import android.support.annotation.CheckResult

class VectorUtils {
    companion object {
        // Reverses the order of points (groups of pointSize values) in place.
        @JvmStatic
        fun reversePointsPositions(srcArray: FloatArray, pointSize: Int) {
            // With an odd number of points the middle one stays in place.
            for (index in 0..((srcArray.size / pointSize / 2) - 1)) {
                for (i in 0 until pointSize) {
                    val temp = srcArray[srcArray.size - (pointSize * (index + 1)) + i]
                    srcArray[srcArray.size - (pointSize * (index + 1)) + i] = srcArray[index * pointSize + i]
                    srcArray[index * pointSize + i] = temp
                }
            }
        }

        // Rotates the values right by _offset; _destArray is reused only if it has the same size.
        @JvmStatic
        @CheckResult
        fun shiftPointsPositions(_offset: Int, srcArray: FloatArray, _destArray: FloatArray? = null): FloatArray {

            // Copying within one array would overwrite values before they are read, so the same
            // array is rejected.
            if (_destArray === srcArray) {
                throw IllegalArgumentException()
            }
            val destArray: FloatArray = if (_destArray != null && _destArray.size == srcArray.size) {
                _destArray
            } else {
                FloatArray(srcArray.size)
            }

            // Offsets past the size wrap around, e.g. size 4 and offset 5 give 1, and a negative
            // offset rotates left, e.g. -1 gives 3. An empty srcArray throws ArithmeticException here.
            val offset = Math.floorMod(_offset, srcArray.size)

            // The last offset values move to the front, e.g. [a,b,c,d] with offset 1 gives
            // [d,a,b,c].
            System.arraycopy(srcArray, srcArray.size - offset, destArray, 0, offset)
            System.arraycopy(srcArray, 0, destArray, offset, srcArray.size - offset)

            return destArray
        }
    }
}
