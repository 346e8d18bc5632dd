/*
 * Bundles what FinderPatternFinder.detect returns: the bit matrix that was searched, the point
 * groups found in it and the rotation in degrees applied before searching. Any points refer to the
 * coordinates of the returned matrix, not of the unrotated image.
 */
package barcode.detector;

import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectorResult {
    public final BitMatrix bits;
    public final List points;
    public final int rotation;

    public DetectorResult(BitMatrix bitMatrix, List pointList, int rotation) {
        this.bits = bitMatrix;
        this.points = pointList;
        this.rotation = rotation;
    }

    public BitMatrix getBits() {
        return this.bits;
    }

    public List getPoints() {
        return this.points;
    }

    public int getRotation() {
        return this.rotation;
    }
}
