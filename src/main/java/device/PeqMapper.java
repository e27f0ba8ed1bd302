/*
 * Pairs an EQ sheet with a saved flag as a value holder whose equality, hash code and text form
 * all cover both fields.
 */
package device;

import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheet;

public final class PeqMapper {
    public Peq$EqSheet peq;
    public boolean isSaved;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeqMapper)) {
            return false;
        }
        PeqMapper peqMapper = (PeqMapper) other;
        // When this.peq is null, equals throws NullPointerException, and hashCode does too.
        return this.peq.equals(peqMapper.peq) && this.isSaved == peqMapper.isSaved;
    }

    @Override
    public int hashCode() {
        return (this.peq.hashCode() * 31) + Boolean.hashCode(this.isSaved);
    }

    @Override
    public String toString() {
        return "PeqMapper(peq=" + this.peq + ", isSaved=" + this.isSaved + ")";
    }
}
