/*
 * Prints a short tour of the library: text converted to int, date, int array and map through
 * TypeConverter, a Guid and a UUID printed and parsed back, and a property value wrapped by
 * PropertyValueUtils.encrypt and unwrapped again with the same EncryptorAES.
 */
import java.util.Arrays;

import org.quademex.core.crypto.property.PropertyValueUtils;
import org.quademex.core.crypto.support.EncryptorAES;
import org.quademex.core.lang.Guid;
import org.quademex.core.lang.UUID;
import org.quademex.core.util.TypeConverter;

/**
 * Runs a few of the library's jobs on its own input and prints what comes back.
 */
public class Example {

    public static void main(String[] args) {
        System.out.println("toInt(\"42\")          = " + TypeConverter.toInt("42"));
        System.out.println("toDate(\"2020-01-02\") = " + TypeConverter.toDate("2020-01-02"));
        System.out.println("convert to int[]     = " + Arrays.toString((int[]) TypeConverter.convert("[1, 2, 3]", int[].class, null)));
        System.out.println("toMap(\"{a=1, b=2}\")  = " + TypeConverter.toMap("{a=1, b=2}"));

        // The brace-and-0x form; GuidTest shows it parses to the same value as the dashed text.
        Guid guid = new Guid("{0xbc41e40c,0x678a,0x4d95,{0x1e,0x99,0x5e,0x8a,0x08,0x58,0x0f,0x25}}");
        System.out.println("Guid as B            = " + guid.toString("B"));
        // The second half is negative as a long, so the equals check below shows parsing keeps its
        // sign.
        UUID uuid = new UUID(0x0123456789abcdefL, 0xfedcba9876543210L);
        System.out.println("UUID                 = " + uuid + " parses back: " + uuid.equals(new UUID(uuid.toString())));

        EncryptorAES encryptor = new EncryptorAES();
        encryptor.setKey("000102030405060708090a0b0c0d0e0f");
        String wrapped = PropertyValueUtils.encrypt("db-password", encryptor);
        System.out.println("encrypted property   = " + wrapped);
        System.out.println("decrypted property   = " + PropertyValueUtils.decrypt(wrapped, encryptor));
    }
}
