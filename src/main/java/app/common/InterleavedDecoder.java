/*
 * Decodes a two-dimensional barcode symbol. It reads the version and codewords from a byte source
 * and splits them into blocks. Each block gets Reed-Solomon correction, its data codewords are
 * de-interleaved into one array, and that array is handed to DataMatrixTextParser for text
 * parsing. Any block that cannot be corrected aborts the whole decode.
 */
package app.common;

import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class InterleavedDecoder {

   private final ReedSolomonDecoder decoder;

   public InterleavedDecoder() {
      this.decoder = new ReedSolomonDecoder(DecoderConfig.CODEWORD_FIELD);
   }

   /**
    * Corrects one block in place. Signed bytes become 0 to 255 ints, and the decoder fixes them
    * using every codeword after the data as error correction. Only the data part is copied back.
    */
   private void correctErrors(byte[] codewords, int dataCount) throws PreallocatedException {
      int length = codewords.length;
      int[] values = new int[length];

      for(int i = 0; i < length; ++i) {
         values[i] = codewords[i] & 255;
      }

      try {
         // Error-correction count is total minus data, e.g. a block of 8 codewords with 5 data
         // codewords gives 3.
         this.decoder.decode(values, codewords.length - dataCount);
      } catch (ReedSolomonException e) {
         // A shared preallocated exception is thrown rather than the decoder's own, so the failure
         // cause is not kept.
         throw PreallocatedException.getInstance();
      }

      for(int i = 0; i < dataCount; ++i) {
         codewords[i] = (byte)values[i];
      }

   }

   public DecodedBytes decode(ByteSource source) throws FormatException, PreallocatedException {
      BlockReader reader = new BlockReader(source);
      Version version = reader.readVersion();
      DataBlock[] blocks = DataBlock.split(reader.readCodewords(), version);

      int total = 0;
      for(DataBlock block : blocks) {
         total += block.getDataCount();
      }

      byte[] result = new byte[total];
      int blockCount = blocks.length;

      // Data codewords are interleaved across the blocks
      for(int j = 0; j < blockCount; ++j) {
         DataBlock block = blocks[j];
         byte[] codewords = block.getCodewords();
         int dataCount = block.getDataCount();
         this.correctErrors(codewords, dataCount);

         for(int i = 0; i < dataCount; ++i) {
            // Data codeword i of block j goes to i * blockCount + j. With 2 blocks, block 0 fills
            // 0, 2, 4 and block 1 fills 1, 3, 5.
            result[i * blockCount + j] = codewords[i];
         }
      }

      return DataMatrixTextParser.parse(result);
   }
}
