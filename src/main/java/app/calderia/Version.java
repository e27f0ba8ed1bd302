/*
 * Version made of three ints plus a description; ordering uses a lazily built BigInteger of the
 * three numbers, and equality and hashing also use only the numbers, so "1.2.3-beta" and "1.2.3"
 * are equal and compare as 0.
 */
package app.calderia;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.math.BigInteger;

public final class Version implements Comparable {
   public final int major;
   public final int minor;
   public final int patch;
   public final String description;
   public final Lazy bigIntegerValue;
   public static final Version DEFAULT_VERSION;

   public Version(int major, int minor, int patch, String description) {

      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.description = description;
      // major << 64 | minor << 32 | patch, so 1.2.3 orders before 1.10.0.
      Function0<BigInteger> supplier = () -> BigInteger.valueOf(this.major).shiftLeft(32)
              .or(BigInteger.valueOf(this.minor)).shiftLeft(32)
              .or(BigInteger.valueOf(this.patch));
      // The BigInteger is computed on the first compareTo that needs it and reused afterwards.
      this.bigIntegerValue = LazyKt.lazy(supplier);
   }

   @Override
   public int compareTo(Object other) {
      // A non-Version argument throws ClassCastException.
      Version version = (Version) other;
      BigInteger bigInteger = (BigInteger) this.bigIntegerValue.getValue();
      return bigInteger.compareTo((BigInteger) version.bigIntegerValue.getValue());
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof Version)) {
         return false;
      } else {
         Version it = (Version)other;
         return this.major == it.major && this.minor == it.minor && this.patch == it.patch;
      }
   }

   @Override
   public int hashCode() {
      // Example: 1.2.3 gives ((527 + 1) * 31 + 2) * 31 + 3 = 507473.
      int result = ((527 + this.major) * 31 + this.minor) * 31 + this.patch;
      return result;
   }

   @Override
   public String toString() {
      // A blank description adds nothing, so 1.2.3 prints "1.2.3" and parses back to an equal
      // version.
      String descriptionString = (!StringsKt.isBlank(this.description)) ? ("-" + this.description) : "";
      int majorPart = this.major;
      int minorPart = this.minor;
      int patchPart = this.patch;
      return majorPart + "." + minorPart + "." + patchPart + descriptionString;
   }

   static {
      new Version(0, 0, 0, "");
      // Fallback version 0.1.0 with an empty description.
      DEFAULT_VERSION = new Version(0, 1, 0, "");
      new Version(1, 0, 0, "");
   }
}
