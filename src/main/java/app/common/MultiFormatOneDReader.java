package app.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Tries each product-code reader on one row in array order and returns the first result; a
 * ScanException from one reader just moves on to the next.
 */
public final class MultiFormatOneDReader extends OneDimensionalReader {

  private final ProductCodeReader[] readers;

  public MultiFormatOneDReader(Map<DecodeHint,?> hints) {
    @SuppressWarnings("unchecked")
    Collection<CodeFormat> possibleFormats = hints == null ? null :
        (Collection<CodeFormat>) hints.get(DecodeHint.POSSIBLE_FORMATS);
    Collection<ProductCodeReader> readers = new ArrayList<>();
    if (possibleFormats != null) {
      // When EAN-13 is requested, no UPC-A reader is added; UPC-A codes still come back through
      // the EAN-13 conversion in decodeRow.
      if (possibleFormats.contains(CodeFormat.EAN_13)) {
        readers.add(new Ean13Reader());
      } else if (possibleFormats.contains(CodeFormat.UPC_A)) {
        readers.add(new UpcAReader());
      }
      if (possibleFormats.contains(CodeFormat.EAN_8)) {
        readers.add(new Ean8Reader());
      }
      if (possibleFormats.contains(CodeFormat.UPC_E)) {
        readers.add(new UpcEReader());
      }
    }
    // With no hints, or hints naming none of these formats, EAN-13, EAN-8 and UPC-E are tried.
    if (readers.isEmpty()) {
      readers.add(new Ean13Reader());
      readers.add(new Ean8Reader());
      readers.add(new UpcEReader());
    }
    this.readers = readers.toArray(new ProductCodeReader[readers.size()]);
  }

  @Override
  public void reset() {
    for (ProductCodeReader reader : readers) {
      reader.reset();
    }
  }

  @Override
  public DecodeResult decodeRow(int rowNumber,
                             BitRow row,
                             Map<DecodeHint,?> hints) throws BarcodeNotFoundException {
    // Compute this location once and reuse it on multiple implementations
    int[] startGuardPattern = ProductCodeReader.findStartGuardPattern(row);
    for (ProductCodeReader reader : readers) {
      try {
        DecodeResult result = reader.decodeRow(rowNumber, row, startGuardPattern, hints);
        // An EAN-13 result starting with "0" is reported as UPC-A without the leading "0",
        // unless the hints restrict the formats and leave UPC-A out.
        boolean ean13AsUPCA =
          result.getFormat() == CodeFormat.EAN_13 &&
          result.getText().charAt(0) == '0';
        // Read again per result, since these call hints can differ from the constructor hints.
        @SuppressWarnings("unchecked")
        Collection<CodeFormat> possibleFormats =
            hints == null ? null : (Collection<CodeFormat>) hints.get(DecodeHint.POSSIBLE_FORMATS);
        boolean canReturnUPCA =
            possibleFormats == null || possibleFormats.contains(CodeFormat.UPC_A);

        if (ean13AsUPCA && canReturnUPCA) {
          // Transfer the metadata across
          DecodeResult resultUPCA = new DecodeResult(result.getText().substring(1),
                                                   result.getRawBytes(),
                                                   result.getResultPoints(),
                                                   CodeFormat.UPC_A);
          resultUPCA.putAllMetadata(result.getResultMetadata());
          return resultUPCA;
        }
        return result;

      } catch (ScanException e) {
        // continue
      }
    }

    // Reached only after every reader has failed.
    throw BarcodeNotFoundException.getInstance();
  }

}
