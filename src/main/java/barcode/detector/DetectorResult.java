package barcode.detector;

import bits.BitGrid;

import java.util.List;

public final class DetectorResult {
    public final BitGrid bits;
    public final List points;
    public final int rotation;

    public DetectorResult(BitGrid bitMatrix, List pointList, int rotation) {
        this.bits = bitMatrix;
        this.points = pointList;
        this.rotation = rotation;
    }

    public BitGrid getBits() {
        return this.bits;
    }

    public List getPoints() {
        return this.points;
    }

    public int getRotation() {
        return this.rotation;
    }
}
