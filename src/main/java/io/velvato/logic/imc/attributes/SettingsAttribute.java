package io.velvato.logic.imc.attributes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Settings Attribute: name/value pairs in the order they were added.
 * <p>
 * Encoding: for each pair, in order, the name then the value, each written as a 2-byte big-endian
 * length followed by that many bytes of its UTF-8 text, so a text fits in up to 65535 bytes. No
 * pairs give an empty array.
 * For example ("a", "1") encodes as 00 01 61 00 01 31.
 */
public class SettingsAttribute implements Attribute {

    private final ArrayList<String[]> mSettings = new ArrayList<>();

    public void addSetting(String name, String value) {
        mSettings.add(new String[]{name, value});
    }

    @Override
    public byte[] getEncoding() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] setting : mSettings) {
            putString(out, setting[0]);
            putString(out, setting[1]);
        }
        return out.toByteArray();
    }

    private void putString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}
