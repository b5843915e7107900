/*
 * Edits a binary XML manifest in memory and rebuilds it around a new string pool. rewrite decodes
 * the old pool into a list and walks the chunks after it. The resource map turns attribute-name
 * indexes into resource ids, and for each matching attribute in a start-element chunk a new string
 * is appended and the attribute is pointed at it. Old strings keep their positions, so every index
 * already in the body stays valid. The edited body is then written behind a UTF-16 pool from
 * writeStrings and a fresh 8-byte file header.
 */
package com.mivavik.multi.core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rewrites a compiled (binary XML) AndroidManifest.xml for a clone: the manifest's package, the
 * application's label as a plain string, and relative class names (".Foo", "Foo") made absolute
 * against the old package, so that they still name the source app's classes.
 */
public final class ManifestEditor {
    private static final int RESOURCE_MAP = 0x0180;
    private static final int START_ELEMENT = 0x0102;
    private static final int ATTR_LABEL = 0x01010001;
    private static final int ATTR_NAME = 0x01010003;
    private static final int ATTR_TARGET_ACTIVITY = 0x01010202;
    private static final int TYPE_STRING = 0x03;
    private static final int UTF8_FLAG = 0x100;
    private static final List<String> CLASS_ELEMENTS = Arrays.asList(
            "application", "activity", "activity-alias", "service", "receiver", "provider");

    public static byte[] rewrite(byte[] manifest, String newPackage, String label) {
        // Every multi-byte field in the file is little-endian.
        ByteBuffer in = ByteBuffer.wrap(manifest).order(ByteOrder.LITTLE_ENDIAN);
        // The string pool follows the file's 8-byte header; new strings go at its end, past the
        // attribute names that the resource map covers.
        int pool = in.getShort(2);
        // Strings are decoded in index order, so strings.get(i) is the string that index i means
        // anywhere in the body.
        List<String> strings = readStrings(in, pool);
        // pool + 4 holds the pool chunk's total size; for example, a pool at 8 that is 1,000 bytes
        // long puts the body at 1,008.
        int bodyStart = pool + in.getInt(pool + 4);
        // The body is a copy that is edited in place; setString only overwrites fields, so its
        // length never changes.
        ByteBuffer body = ByteBuffer.wrap(Arrays.copyOfRange(manifest, bodyStart, manifest.length))
                .order(ByteOrder.LITTLE_ENDIAN);
        int[] ids = new int[0];
        String oldPackage = null;
        // Offset 4 of every chunk is its total size, so adding it steps to the next chunk. Chunks
        // of other types, such as namespaces and end tags, are passed over unchanged.
        for (int chunk = 0; chunk < body.limit(); chunk += body.getInt(chunk + 4)) {
            int type = body.getShort(chunk) & 0xffff;
            if (type == RESOURCE_MAP) {
                // After its 8-byte header the map holds one 4-byte resource id per string index; a
                // 24-byte chunk gives (24 - 8) / 4 = 4 ids.
                ids = new int[(body.getInt(chunk + 4) - 8) / 4];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = body.getInt(chunk + 8 + 4 * i);
                }
            } else if (type == START_ELEMENT) {
                String element = strings.get(body.getInt(chunk + 20));
                // Attribute size (offset 26), start (offset 24, counted from offset 16) and count
                // (offset 28) are read from the element itself rather than assumed.
                int size = body.getShort(chunk + 26);
                for (int i = 0; i < body.getShort(chunk + 28); i++) {
                    // For example, with start 20 and size 20, attribute i = 2 of a chunk at 100
                    // lies at 100 + 16 + 20 + 40 = 176.
                    int attr = chunk + 16 + body.getShort(chunk + 24) + i * size;
                    int name = body.getInt(attr + 4);
                    // Names past the end of the map get id 0, so a plain attribute such as package
                    // is matched by its string instead.
                    int id = name < ids.length ? ids[name] : 0;
                    // Byte 15 is the value's type. Only a string value is read as text, so
                    // references and other types get null and never take the class-name branch.
                    String value = body.get(attr + 15) == TYPE_STRING ? strings.get(body.getInt(attr + 16)) : null;
                    // oldPackage is set only here, so the class-name branch below relies on the
                    // manifest element coming before the component elements.
                    if (element.equals("manifest") && id == 0 && strings.get(name).equals("package")) {
                        oldPackage = value;
                        setString(body, attr, strings, newPackage);
                    } else if (element.equals("application") && id == ATTR_LABEL) {
                        setString(body, attr, strings, label);
                    } else if (value != null && CLASS_ELEMENTS.contains(element)
                            && (id == ATTR_NAME || id == ATTR_TARGET_ACTIVITY)) {
                        // With old package com.a, ".Main" and "Main" both become com.a.Main; a
                        // name already holding a dot, such as com.b.Svc, is left alone.
                        if (value.startsWith(".")) {
                            setString(body, attr, strings, oldPackage + value);
                        } else if (!value.contains(".")) {
                            setString(body, attr, strings, oldPackage + "." + value);
                        }
                    }
                }
            }
        }
        // The pool now holds the original strings plus the appended ones, and is written as UTF-16
        // even if the source pool was UTF-8.
        byte[] stringPool = writeStrings(strings);
        ByteBuffer out = ByteBuffer.allocate(8 + stringPool.length + body.limit()).order(ByteOrder.LITTLE_ENDIAN);
        // The total length equals the capacity; body.array() is exactly body.limit() bytes, since
        // it wraps an exact copy.
        out.putShort((short) 0x0003).putShort((short) 8).putInt(out.capacity()).put(stringPool).put(body.array());
        return out.array();
    }

    private static void setString(ByteBuffer body, int attr, List<String> strings, String value) {
        // A string is appended even if it is already in the list, so other attributes sharing an
        // old index keep their values.
        strings.add(value);
        // Offsets 8 (raw value) and 16 (data) both get the new index. The size 8, zero byte and
        // string type between them make the attribute a plain string whatever it was before.
        body.putInt(attr + 8, strings.size() - 1);
        body.putShort(attr + 12, (short) 8).put(attr + 14, (byte) 0).put(attr + 15, (byte) TYPE_STRING);
        body.putInt(attr + 16, strings.size() - 1);
    }

    private static List<String> readStrings(ByteBuffer in, int pool) {
        // The count is at pool + 8, the flags at pool + 16 and the start of the string data at
        // pool + 20; the offset table follows the pool header.
        int count = in.getInt(pool + 8);
        boolean utf8 = (in.getInt(pool + 16) & UTF8_FLAG) != 0;
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A string's table offset is relative to the start of the string data, which is
            // relative to the pool; for example, pool 8, start 120 and offset 40 give byte 168.
            int at = pool + in.getInt(pool + 20) + in.getInt(pool + in.getShort(pool + 2) + 4 * i);
            if (utf8) {
                // Length in characters, then in bytes, each one byte or two.
                at += (in.get(at) & 0x80) != 0 ? 2 : 1;
                // A byte length with its high bit set spans two bytes of 15 bits; for example,
                // 0x81 0x02 gives (0x01 << 8) | 0x02 = 258.
                int bytes = in.get(at) & 0xff;
                if ((bytes & 0x80) != 0) {
                    bytes = ((bytes & 0x7f) << 8) | (in.get(++at) & 0xff);
                }
                // at is left on the last length byte, hence the + 1.
                strings.add(new String(in.array(), at + 1, bytes, StandardCharsets.UTF_8));
            } else {
                // A UTF-16 entry begins with a 16-bit character count; its text starts two bytes
                // later and takes two bytes per character.
                strings.add(new String(in.array(), at + 2, 2 * in.getShort(at), StandardCharsets.UTF_16LE));
            }
        }
        return strings;
    }

    /**
     * A UTF-16 string pool without styles.
     */
    private static byte[] writeStrings(List<String> strings) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // A 28-byte pool header, then one 4-byte offset per string; three strings give 40 bytes.
        int headerSize = 28 + 4 * strings.size();
        ByteBuffer header = ByteBuffer.allocate(headerSize).order(ByteOrder.LITTLE_ENDIAN);
        header.position(28);
        for (String s : strings) {
            // Offsets count from the start of the string data, matching the start field written at
            // offset 20.
            header.putInt(data.size());
            byte[] chars = s.getBytes(StandardCharsets.UTF_16LE);
            // Each entry is a 16-bit little-endian count of UTF-16 units (s.length()), the
            // UTF-16LE bytes, then a two-byte zero terminator.
            data.write(s.length());
            data.write(s.length() >> 8);
            data.write(chars, 0, chars.length);
            data.write(0);
            data.write(0);
        }
        // String data is padded to a 4-byte boundary so the body chunks after the pool stay
        // aligned.
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        // Header fields: type, header size 28, total chunk size, string count, zero styles, flags
        // 0 (UTF-16), string data right after the offset table, and no style start.
        header.putShort(0, (short) 0x0001).putShort(2, (short) 28).putInt(4, headerSize + data.size())
                .putInt(8, strings.size()).putInt(12, 0).putInt(16, 0).putInt(20, headerSize).putInt(24, 0);
        // copyOf lengthens the header array to the full pool size, and the string data is copied
        // in behind it.
        byte[] pool = Arrays.copyOf(header.array(), headerSize + data.size());
        System.arraycopy(data.toByteArray(), 0, pool, headerSize, data.size());
        return pool;
    }
}
