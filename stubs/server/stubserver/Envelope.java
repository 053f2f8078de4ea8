package stubserver;

import com.fennotro.AppConstants;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's request envelope, read and written the way com.fennotro.data.ApiRequestTask,
 * SecureRequestSender, MultipartRequest and AppUtils.encrypt/decrypt do it: a POST with the form
 * fields (or multipart text parts) "data" = the encrypted JSON and "hash" = the lower-case hex
 * SHA-256 of that JSON text; every reply body, bare codes included, encrypted the same way.
 * Encryption: AES/CBC/PKCS5Padding with the UTF-8 bytes of AppConstants.secretKey, an IV of 16
 * upper-case hex characters sent in front of the ciphertext, all Base64 with Android's DEFAULT
 * layout (a line break every 76 characters and at the end).
 */
final class Envelope {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Envelope() {
    }

    static String encrypt(String text) {
        try {
            byte[] random = new byte[8];
            RANDOM.nextBytes(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random) {
                hex.append(String.format("%02X", b));
            }
            byte[] iv = hex.toString().getBytes(StandardCharsets.US_ASCII);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(cipherText, 0, all, iv.length, cipherText.length);
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(all) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text is not the app's encryption of anything. */
    static String decrypt(String text) {
        try {
            byte[] all = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
            byte[] iv = new byte[16];
            System.arraycopy(all, 0, iv, 0, 16);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AppConstants.secretKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** Fields of an application/x-www-form-urlencoded body (Volley's getParams encoding). */
    static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * Parts of a multipart/form-data body as MultipartRequest writes it: text parts go to fields,
     * file parts (those with a filename) to files, keyed by the part name.
     */
    static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Call.Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // past "--boundary\r\n"
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd + 4 > next - 2) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4)); // the part ends in "\r\n"
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(name, new Call.Upload(fileName, content.toByteArray()));
            } else if (name != null) {
                fields.put(name, new String(content.toByteArray(), StandardCharsets.ISO_8859_1));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
