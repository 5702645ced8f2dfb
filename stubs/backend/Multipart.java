/*
 * Part of the stand-in for the app's backend (written from the app's callers, not the real service):
 * reads a multipart/form-data body as the app's uploads send it (remote/filerequest/FileRequest).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Multipart {

    private final Map<String, byte[]> values = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    static Multipart parse(byte[] body, String contentType) {
        Multipart parts = new Multipart();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalStateException("multipart body without boundary");
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            int headers = indexOf(body, headEnd, partStart);
            if (next < 0 || headers < 0 || headers > next) {
                break;
            }
            String head = new String(body, partStart, headers - partStart, StandardCharsets.UTF_8);
            int contentStart = headers + headEnd.length;
            int contentEnd = next - 2; // the CRLF before the next delimiter
            String name = attribute(head, "name");
            if (name != null) {
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.values.put(name, content);
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    parts.fileNames.put(name, fileName);
                }
            }
            start = next;
        }
        return parts;
    }

    String text(String name) {
        byte[] value = values.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    byte[] bytes(String name) {
        return values.get(name);
    }

    String fileName(String name) {
        return fileNames.get(name);
    }

    private static String attribute(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String piece : line.split(";")) {
                    String p = piece.trim();
                    if (p.startsWith(key + "=")) {
                        return p.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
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
