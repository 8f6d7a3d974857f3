package me.renrofen.libdata.convert;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Encodes parts into one key part: the same parts always give the same 32 hex characters, with
 * no '-', so the "-" joined ids of Ep stay splittable.
 */
public class UuidEncoder {

    public static String encode(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // A newline after each part keeps ("ab", "c") and ("a", "bc") from encoding alike.
            builder.append(part).append('\n');
        }
        byte[] bytes = builder.toString().getBytes(Charset.forName("UTF-8"));
        // A name-based UUID from the bytes makes the result depend only on the parts. Dropping the
        // four '-' leaves 32 hex characters.
        return UUID.nameUUIDFromBytes(bytes).toString().replace("-", "");
    }
}
