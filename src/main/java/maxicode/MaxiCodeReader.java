/*
 * Decodes a MaxiCode from an image in which the symbol fills the bounding rectangle of its black
 * pixels. That rectangle is sampled as a fixed grid of 30 columns by 33 rows, and the grid goes to
 * the ZXing MaxiCode Decoder. The decoder's text, raw bytes and error count, plus the correction
 * level when present, are packed into a Result with no result points.
 */
package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

import com.google.zxing.maxicode.decoder.Decoder;

public final class MaxiCodeReader implements Reader {

  public static final ResultPoint[] emptyPoints = new ResultPoint[0];
  public final Decoder decoder = new Decoder();

  /**
   * Locates and decodes a MaxiCode in an image.
   *
   * @return the decoded result
   */
  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image,
                          Map hints)
      throws ChecksumException, FormatException, NotFoundException {

    BitMatrix bits = extractBits(image.getBlackMatrix());

    DecoderResult result = decoder.decode(bits, hints);

    Result decoderResult = new Result(result.getText(), result.getRawBytes(), emptyPoints, BarcodeFormat.MAXICODE);

    decoderResult.putMetadata(ResultMetadataType.ERRORS_CORRECTED, result.getErrorsCorrected());
    
    String ecLevel = result.getECLevel();
    if (ecLevel != null) {
      decoderResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return decoderResult;
  }

  @Override
  public void reset() {
    // do nothing
  }
  
  private static BitMatrix extractBits(BitMatrix image) throws NotFoundException {
    
    // An image with no black pixels has no enclosing rectangle and fails as not found.
    int[] enclosingRectangle = image.getEnclosingRectangle();
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Each sample is taken at the centre of its cell: with top 0 and height 330, row 0 reads
      // pixel row 5 and row 1 reads pixel row 15.
      int iy = Math.min(top + (y * height + height / 2) / 33, top + height - 1);
      // With left 0 and width 300, column 0 samples x 5 on even rows and x 10 on odd rows, where
      // the half-module shift applies.
      for (int x = 0; x < 30; x++) {
        // Odd rows are shifted by half a module. The formula can walk off the image
        // if left + width = the right boundary, so cap it.
        int ix = left + Math.min((x * width + width / 2 + (y & 1) * width / 2) / 30,
                                 width - 1);
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }
}
