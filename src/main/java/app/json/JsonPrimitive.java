/*
 * Holds one non-null Boolean, Number or String and converts between these forms on request.
 * Equality and hashing compare numbers by value rather than by class. Integral classes are
 * compared as longs and other numbers as doubles. A string is turned into a number only when
 * getAsNumber is called.
 */
package app.json;

import java.math.BigInteger;
import java.util.Objects;

import jsoncore.LazilyParsedNumber;

public final class JsonPrimitive extends JsonElement {
    public final Object value;

    public JsonPrimitive(Boolean value) {
        // requireNonNull throws NullPointerException on null, so value is never null once
        // constructed.
        this.value = Objects.requireNonNull(value);
    }

    public JsonPrimitive(Number value) {
        this.value = Objects.requireNonNull(value);
    }

    public JsonPrimitive(String value) {
        this.value = Objects.requireNonNull(value);
    }

    public static boolean isIntegral(JsonPrimitive primitive) {
        Object value = primitive.value;
        if (value instanceof Number) {
            Number number = (Number) value;
            // BigInteger, Long, Integer, Short and Byte count as integral. Double, Float and any
            // other Number, including one built from a string, do not.
            if (!(number instanceof BigInteger) && !(number instanceof Long) && !(number instanceof Integer)) {
                return number instanceof Short || number instanceof Byte;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public String getAsString() {
        Object value = this.value;
        if (value instanceof Number) {
            // Numbers use their own toString, e.g. Integer 5 gives "5" and Double 5.0 gives "5.0".
            return this.getAsNumber().toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).toString();
        } else {
            return (String) value;
        }
    }

    public boolean getAsBoolean() {
        Object value = this.value;
        // Non-boolean values go through their string form, which parseBoolean matches against
        // "true" ignoring case. A number or any other string gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(this.getAsString());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && JsonPrimitive.class == obj.getClass()) {
            JsonPrimitive other = (JsonPrimitive) obj;
            if (this.value == null) {
                return other.value == null;
            } else if (isIntegral(this) && isIntegral(other)) {
                // Mixed integral classes compare by long value, so Integer 5 equals Long 5L.
                return this.getAsNumber().longValue() == other.getAsNumber().longValue();
            } else {
                Object value;
                if ((value = this.value) instanceof Number) {
                    Object otherValue = other.value;
                    if (otherValue instanceof Number) {
                        double thisDouble = this.getAsNumber().doubleValue();
                        double otherDouble = other.getAsNumber().doubleValue();
                        // Other numbers compare as doubles, so Integer 1 equals Double 1.0. Two
                        // NaN values also count as equal, although NaN == NaN is false.
                        return thisDouble == otherDouble || Double.isNaN(thisDouble) && Double.isNaN(otherDouble);
                    }
                }

                // The remaining cases use the value's own equals, so a String never equals a
                // Number: "1" and 1 differ.
                return value.equals(other.value);
            }
        } else {
            return false;
        }
    }

    public Number getAsNumber() {
        Object value = this.value;
        // String values are wrapped in a new LazilyParsedNumber on every call; stored numbers are
        // returned as they are.
        return value instanceof String ? (new LazilyParsedNumber((String) value)) : (Number) value;
    }

    public int hashCode() {
        if (this.value == null) {
            return 31;
        } else {
            if (isIntegral(this)) {
                long longValue = this.getAsNumber().longValue();
                // Folds the long's high half into its low half, as Long.hashCode does; e.g. 5
                // hashes to 5.
                return (int) (longValue ^ longValue >>> 32);
            } else {
                Object value = this.value;
                if (value instanceof Number) {
                    // Non-integral numbers fold their double bits the same way, in line with the
                    // double comparison in equals.
                    long bits = Double.doubleToLongBits(this.getAsNumber().doubleValue());
                    return (int) (bits ^ bits >>> 32);
                } else {
                    return value.hashCode();
                }
            }
        }
    }
}
