/*
 * Formatter whose code is always the literal (3103), whatever the value, and whose value mapping
 * returns its input unchanged.
 */
package app.common;

final class TagFormatter extends Formatter {
   TagFormatter(BitRow context) {
      super(context);
   }

   @Override
   protected void appendCode(StringBuilder builder, int value) {
      builder.append("(3103)");
   }

   @Override
   protected int mapValue(int value) {
      return value;
   }
}
