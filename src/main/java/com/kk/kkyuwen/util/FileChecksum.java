package com.kk.kkyuwen.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The CRC32 of a whole file, the number the bundled databases' .info files hold.
 */
public class FileChecksum {
    // 0 when the file is missing or unreadable.
    public static long computeFileCrc(String path) {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return 0;
        }
        return crc.getValue();
    }
}
