/* Stand-in for Cling's UnsignedIntegerFourBytes, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.types;

/** An unsigned 32-bit action argument, such as an InstanceID. */
public class UnsignedIntegerFourBytes {
    private final long value;

    public UnsignedIntegerFourBytes(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new NumberFormatException("Not a four-byte unsigned integer: " + value);
        }
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
