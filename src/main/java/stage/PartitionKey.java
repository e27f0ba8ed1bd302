package stage;

import java.util.Objects;

/**
 * Map key of a flash range: start address as hex text and role as text ("0" agent, "1" partner).
 */
public final class PartitionKey {
    public String address;
    public String role;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PartitionKey)) {
            return false;
        }
        PartitionKey other = (PartitionKey) o;
        return Objects.equals(address, other.address) && Objects.equals(role, other.role);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, role);
    }
}
