/*
 * Searches a binarized image for rectangular regions whose rows match a ratio pattern of
 * alternating set and unset runs. detect tries each rotation in turn and keeps the first that
 * yields any group. findAllPatternGroups walks the matrix top to bottom, calling
 * findFinderPatterns repeatedly. That method runs two vertical searches (searchPatternColumn),
 * each tracking a matching run sequence from row to row, and places the corners they find into an
 * eight-slot array. Rows are matched by findPatternRange, which scores its runs with
 * patternVariance.
 */
package barcode.detector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class FinderPatternFinder {

  public static final int[] ROW_RATIOS = {};
  public static final int[] COLUMN_RATIOS = {};
  public static final int[] ROW_ALT_RATIOS = {};
  public static final int[] COL_ALT_RATIOS = {};
  public static final int[] ROTATION_ANGLES = {};

  /**
   * Returns the same instance for any multiple of 360, including 0 and negative multiples.
   * Otherwise it rotates a clone, so the caller's matrix is never changed.
   */
  public static BitMatrix rotated(BitMatrix bitMatrix, int degrees) {
    if (degrees % 360 == 0) {
      return bitMatrix;
    }
    BitMatrix clone = bitMatrix.clone();
    clone.rotate(degrees);
    return clone;
  }

  /**
   * Copies found[i] into results[indexes[i]]. found must have at least indexes.length entries, and
   * every index must fit inside results.
   */
  public static void placeResults(ResultPoint[] results, ResultPoint[] found, int[] indexes) {
    for (int i = 0; i < indexes.length; i++) {
      results[indexes[i]] = found[i];
    }
  }

  /**
   * When multiple is false, the loop stops after the first group. When it is true, it keeps
   * searching to the right of each hit, then below every group found so far. It ends when a search
   * starting at column 0 finds nothing.
   */
  public static List findAllPatternGroups(boolean multiple, BitMatrix bitMatrix) {
    List<ResultPoint[]> list = new ArrayList<>();
    int row = 0;
    int column = 0;
    boolean foundInRow = false;
    while (row < bitMatrix.getHeight()) {
      ResultPoint[] vertices = findFinderPatterns(bitMatrix, row, column);
      // A group counts as missing only when both slot 0 and slot 3 are empty.
      if (vertices[0] == null && vertices[3] == null) {
        if (!foundInRow) {
          break;
        }
        // continue below the lowest pattern found so far
        for (ResultPoint[] group : list) {
          ResultPoint point = group[1];
          if (point != null) {
            row = (int) Math.max(row, point.getY());
          }
          point = group[3];
          if (point != null) {
            row = Math.max(row, (int) point.getY());
          }
        }
        // Because row is only raised by max and then moved down 5, every pass moves down by at
        // least 5 rows, so the loop always ends.
        row += 5;
        column = 0;
        foundInRow = false;
      } else {
        list.add(vertices);
        if (!multiple) {
          break;
        }
        // Continues the next search from the corner point in slot 2, or from slot 4 when slot 2 is
        // empty.
        if (vertices[2] != null) {
          column = (int) vertices[2].getX();
          row = (int) vertices[2].getY();
        } else {
          column = (int) vertices[4].getX();
          row = (int) vertices[4].getY();
        }
        foundInRow = true;
      }
    }
    return list;
  }

  /**
   * Rotations are tried in ROTATION_ANGLES order. If none yields a group, the unrotated matrix is
   * returned with an empty list and rotation 0.
   */
  public static DetectorResult detect(BinaryBitmap binaryBitmap, Map map, boolean multiple) throws NotFoundException {
    BitMatrix clone;
    BitMatrix matrix = binaryBitmap.getBlackMatrix();
    for (int i : ROTATION_ANGLES) {
      clone = rotated(matrix, i);
      List groups = findAllPatternGroups(multiple, clone);
      if (!groups.isEmpty()) {
        return new DetectorResult(clone, groups, i);
      }
    }
    clone = matrix;
    return new DetectorResult(clone, new ArrayList(), 0);
  }

  /**
   * Scans one row from targetStart up to targetEnd, counting alternating runs into the caller's
   * buffer, which is cleared first. It returns the start and end columns of the first window of
   * runs that matches the ratios, or null if none does.
   */
  public static int[] findPatternRange(BitMatrix bitMatrix, int targetStart, int targetRow, int targetEnd, int[] preloadedRatios, int[] usedPatternResult) {
    Arrays.fill(usedPatternResult, 0, usedPatternResult.length, 0);
    int drift = 0;
    // step left while the start pixel is set, by at most 3 pixels
    while (bitMatrix.get(targetStart, targetRow) && targetStart > 0 && drift++ < 3) {
      targetStart--;
    }
    int length = preloadedRatios.length;
    int rangePos = targetStart;
    int counterPosition = 0;
    boolean isWhite = false;
    int x = targetStart;
    for (; x < targetEnd; x++) {
      if (bitMatrix.get(x, targetRow) != isWhite) {
        usedPatternResult[counterPosition]++;
      } else {
        // Once every counter is filled and the window fails, it slides forward by two runs so the
        // window still starts on the same colour. For example, [a,b,c,d,e] becomes [c,d,e,1,0]
        // with position 3, and rangePos moves on by a+b.
        if (counterPosition == length - 1) {
          if (patternVariance(usedPatternResult, preloadedRatios) < 0.42f) {
            return new int[]{rangePos, x};
          }
          rangePos += usedPatternResult[0] + usedPatternResult[1];
          System.arraycopy(usedPatternResult, 2, usedPatternResult, 0, counterPosition - 1);
          usedPatternResult[counterPosition - 1] = 0;
          usedPatternResult[counterPosition] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        usedPatternResult[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    // A window that ends exactly at targetEnd is never closed inside the loop, so it is tested
    // here and x-1 is returned as its last column.
    if (counterPosition == length - 1 && patternVariance(usedPatternResult, preloadedRatios) < 0.42f) {
      return new int[]{rangePos, x - 1};
    }
    return null;
  }

  /**
   * Steps down 5 rows at a time until a row matches, then climbs back up to the topmost matching
   * row; points 0 and 1 mark that row's ends. It then follows the pattern downward, tolerating up
   * to 26 consecutive misses, and points 2 and 3 mark the last accepted row.
   */
  public static ResultPoint[] searchPatternColumn(BitMatrix bitMatrix, int destRow, int destEnd, int startRow, int startCol, int stepLen, int[] ratios) {
    ResultPoint[] points = new ResultPoint[4];
    int[] counters = new int[ratios.length];
    int row = startRow;
    boolean found = false;
    while (row < destRow) {
      int[] range = findPatternRange(bitMatrix, startCol, row, destEnd, ratios, counters);
      if (range != null) {
        // move up while the pattern is still found on the row above
        while (row > 0) {
          int[] previousRange = findPatternRange(bitMatrix, startCol, row - 1, destEnd, ratios, counters);
          if (previousRange == null) {
            break;
          }
          range = previousRange;
          row--;
        }
        points[0] = new ResultPoint(range[0], (float) row);
        points[1] = new ResultPoint(range[1], (float) row);
        found = true;
        break;
      }
      row += 5;
    }
    int stopRow = row + 1;
    if (found) {
      int[] lastRange = new int[]{(int) points[0].getX(), (int) points[1].getX()};
      int skipped = 0;
      for (; stopRow < destRow; stopRow++) {
        int[] range = findPatternRange(bitMatrix, lastRange[0], stopRow, destEnd, ratios, counters);
        // A row is accepted only when both ends stay within 4 pixels of the last accepted row.
        // Each scan starts at the previous left end, so the tracking follows a slowly drifting
        // edge.
        if (range != null && Math.abs(lastRange[0] - range[0]) < 5 && Math.abs(lastRange[1] - range[1]) < 5) {
          lastRange = range;
          skipped = 0;
        } else {
          if (skipped > 25) {
            break;
          }
          skipped++;
        }
      }
      // Whether the loop breaks or reaches destRow, subtracting skipped + 1 lands on the last
      // accepted row.
      stopRow -= skipped + 1;
      points[2] = new ResultPoint(lastRange[0], (float) stopRow);
      points[3] = new ResultPoint(lastRange[1], (float) stopRow);
    }
    // Regions shorter than stepLen rows are discarded. When nothing was found, stopRow - row is 1,
    // so the array stays all null for any stepLen above 1.
    if (stopRow - row < stepLen) {
      Arrays.fill(points, null);
    }
    return points;
  }

  /**
   * The first search's corners go into the slots named by ROW_RATIOS. If slot 4 is filled, the
   * second search starts there. Its minimum height is half the vertical gap between slots 4 and 5,
   * but never below 10: a gap of 60 gives 30, and a gap of 12 gives 10.
   */
  public static ResultPoint[] findFinderPatterns(BitMatrix bitMatrix, int startRow, int startColumn) {
    int h = bitMatrix.getHeight();
    int k = bitMatrix.getWidth();
    ResultPoint[] points = new ResultPoint[8];
    int stepLen = 10;
    placeResults(points, searchPatternColumn(bitMatrix, h, k, startRow, startColumn, 10, ROW_ALT_RATIOS), ROW_RATIOS);
    if (points[4] != null) {
      startColumn = (int) points[4].getX();
      startRow = (int) points[4].getY();
      if (points[5] != null) {
        stepLen = (int) Math.max(((int) points[5].getY() - startRow) * 0.5f, 10.0f);
      }
    }
    placeResults(points, searchPatternColumn(bitMatrix, h, k, startRow, startColumn, stepLen, COL_ALT_RATIOS), COLUMN_RATIOS);
    return points;
  }

  /**
   * Returns infinity if the runs total fewer pixels than the pattern has units, or if any run is
   * off by more than 0.8 unit. Otherwise it returns the mean deviation per pixel. Example: with
   * pattern [1,1,3,1,1] and runs [3,2,6,2,1], total 14 and unit 2 give deviations 1,0,0,0,1, so
   * the result is 2/14 ≈ 0.14.
   */
  public static float patternVariance(int[] counters, int[] pattern) {
    int length = counters.length;
    int total = 0;
    int patternTotal = 0;
    for (int i = 0; i < length; i++) {
      total += counters[i];
      patternTotal += pattern[i];
    }
    if (total < patternTotal) {
      return Float.POSITIVE_INFINITY;
    }
    float unit = ((float) total) / patternTotal;
    float maxVariance = 0.8f * unit;
    float totalVariance = 0.0f;
    for (int i = 0; i < length; i++) {
      int counter = counters[i];
      float expected = pattern[i] * unit;
      float variance = ((float) counter) > expected ? ((float) counter) - expected : expected - ((float) counter);
      if (variance > maxVariance) {
        return Float.POSITIVE_INFINITY;
      }
      totalVariance += variance;
    }
    return totalVariance / ((float) total);
  }
}
