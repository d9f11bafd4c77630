/*
 * Stand-in for the APK expansion zip library's ZipResourceFile (not served by any registry): one
 * read-only view over one or more real zip files (an expansion's main file, then its patch file,
 * whose entries replace same-named ones). Streams come from java.util.zip; for STORED entries the
 * data's offset and length in the zip file are read from its central directory, so an entry can be
 * handed out as an AssetFileDescriptor on the zip file itself. Zip64 archives are not read.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    /** One entry: its name and where its bytes lie in its zip file. */
    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public final String mZipFileName;
        public final int mMethod;
        /** Offset of the entry's (possibly compressed) data in the zip file. */
        public final long mOffset;
        public final long mCompressedLength;
        public final long mUncompressedLength;

        ZipEntryRO(File file, String fileName, int method, long offset, long compressedLength,
                long uncompressedLength) {
            mFile = file;
            mFileName = fileName;
            mZipFileName = file.getAbsolutePath();
            mMethod = method;
            mOffset = offset;
            mCompressedLength = compressedLength;
            mUncompressedLength = uncompressedLength;
        }

        public boolean isUncompressed() {
            return mMethod == ZipEntry.STORED;
        }

        /** The entry's bytes as a window on the zip file; null for a compressed entry. */
        public AssetFileDescriptor getAssetFileDescriptor() {
            if (!isUncompressed()) {
                return null;
            }
            try {
                ParcelFileDescriptor pfd =
                        ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(pfd, mOffset, mUncompressedLength);
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return mFileName;
        }
    }

    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<>();
    private final Map<String, ZipFile> zips = new LinkedHashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Adds another zip whose entries replace same-named entries already present. */
    void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        ZipFile zip = new ZipFile(file);
        try {
            readCentralDirectory(file);
        } catch (IOException e) {
            zip.close();
            throw e;
        }
        zips.put(file.getAbsolutePath(), zip);
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[0]);
    }

    /** The entry's content, inflated if needed; null when no zip holds the path. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        ZipFile zip = zips.get(entry.mZipFileName);
        return zip.getInputStream(zip.getEntry(entry.mFileName));
    }

    /** A window on the zip file for a STORED entry; null when absent or compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        return entry == null ? null : entry.getAssetFileDescriptor();
    }

    ZipEntryRO getEntry(String assetPath) {
        return entries.get(assetPath);
    }

    // Reads the end record, then each central directory record, then each local header (whose
    // name and extra lengths may differ from the central ones) to find where the data starts.
    private void readCentralDirectory(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            int tail = (int) Math.min(length, 0xFFFF + 22);
            byte[] end = new byte[tail];
            raf.seek(length - tail);
            raf.readFully(end);
            int eocd = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (u32(end, i) == 0x06054b50L) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                throw new IOException("not a zip file: " + file);
            }
            int count = u16(end, eocd + 10);
            long cdSize = u32(end, eocd + 12);
            long cdOffset = u32(end, eocd + 16);
            if (count == 0xFFFF || cdOffset == 0xFFFFFFFFL) {
                throw new IOException("zip64 is not supported: " + file);
            }
            byte[] cd = new byte[(int) cdSize];
            raf.seek(cdOffset);
            raf.readFully(cd);
            byte[] local = new byte[30];
            int p = 0;
            for (int n = 0; n < count; n++) {
                if (u32(cd, p) != 0x02014b50L) {
                    throw new IOException("bad central directory in " + file);
                }
                int method = u16(cd, p + 10);
                long compressed = u32(cd, p + 20);
                long uncompressed = u32(cd, p + 24);
                int nameLen = u16(cd, p + 28);
                int extraLen = u16(cd, p + 30);
                int commentLen = u16(cd, p + 32);
                long localOffset = u32(cd, p + 42);
                String name = new String(cd, p + 46, nameLen, StandardCharsets.UTF_8);
                p += 46 + nameLen + extraLen + commentLen;
                if (name.endsWith("/")) {
                    continue;
                }
                raf.seek(localOffset);
                raf.readFully(local);
                long dataOffset = localOffset + 30 + u16(local, 26) + u16(local, 28);
                entries.put(name, new ZipEntryRO(file, name, method, dataOffset, compressed,
                        uncompressed));
            }
        }
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] b, int i) {
        return (u16(b, i) | (long) u16(b, i + 2) << 16) & 0xFFFFFFFFL;
    }
}
