/*
 * Stand-in for the APK expansion zip library's ZipResourceFile: reads an expansion (.obb) zip with
 * the JDK's zip reader and gives a stored (uncompressed) entry as a file descriptor on the zip
 * with the entry's data offset and length, as a media player wants it. A missing or compressed
 * entry gives null.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Gives entries only as file descriptors; the library's class can also open an entry as an input
 * stream and list all entries.
 */
public class ZipResourceFile {
    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private static final int CENTRAL_HEADER_SIGNATURE = 0x02014b50;
    private static final int END_SIGNATURE = 0x06054b50;

    private final File mFile;
    private final HashMap<String, ZipEntry> mEntries = new HashMap<>();
    private final HashMap<String, Long> mLocalHeaderOffsets = new HashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        try (ZipFile zip = new ZipFile(mFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                mEntries.put(entry.getName(), entry);
            }
        }
        readCentralDirectory();
    }

    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntry entry = mEntries.get(assetPath);
        Long localHeaderOffset = mLocalHeaderOffsets.get(assetPath);
        if (entry == null || localHeaderOffset == null || entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
            raf.seek(localHeaderOffset);
            if (readInt(raf) != LOCAL_HEADER_SIGNATURE) {
                return null;
            }
            raf.seek(localHeaderOffset + ZipFile.LOCNAM);
            int nameLength = readShort(raf);
            int extraLength = readShort(raf);
            long dataOffset = localHeaderOffset + ZipFile.LOCHDR + nameLength + extraLength;
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataOffset, entry.getCompressedSize());
        } catch (IOException e) {
            return null;
        }
    }

    private void readCentralDirectory() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
            long length = raf.length();
            long end = -1;
            for (long pos = length - ZipFile.ENDHDR; pos >= 0 && pos >= length - ZipFile.ENDHDR - 65535; pos--) {
                raf.seek(pos);
                if (readInt(raf) == END_SIGNATURE) {
                    end = pos;
                    break;
                }
            }
            if (end < 0) {
                throw new IOException("no end of central directory in " + mFile);
            }
            raf.seek(end + ZipFile.ENDTOT);
            int count = readShort(raf);
            raf.seek(end + ZipFile.ENDOFF);
            long pos = readInt(raf) & 0xffffffffL;
            for (int i = 0; i < count; i++) {
                raf.seek(pos);
                if (readInt(raf) != CENTRAL_HEADER_SIGNATURE) {
                    throw new IOException("bad central directory in " + mFile);
                }
                raf.seek(pos + ZipFile.CENNAM);
                int nameLength = readShort(raf);
                int extraLength = readShort(raf);
                int commentLength = readShort(raf);
                raf.seek(pos + ZipFile.CENOFF);
                long localHeaderOffset = readInt(raf) & 0xffffffffL;
                byte[] name = new byte[nameLength];
                raf.readFully(name);
                mLocalHeaderOffsets.put(new String(name, "UTF-8"), localHeaderOffset);
                pos += ZipFile.CENHDR + nameLength + extraLength + commentLength;
            }
        }
    }

    private static int readShort(RandomAccessFile raf) throws IOException {
        return raf.readUnsignedByte() | (raf.readUnsignedByte() << 8);
    }

    private static int readInt(RandomAccessFile raf) throws IOException {
        return readShort(raf) | (readShort(raf) << 16);
    }
}
