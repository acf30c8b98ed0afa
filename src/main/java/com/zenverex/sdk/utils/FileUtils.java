/*
 * Unpacks a zip archive in two passes and hashes files. The first pass sums the entries' sizes to
 * check free space; the second copies each entry in 16 KB chunks, reports progress to an
 * OnUnZipChange and checks the running flag between chunks. md5sum works on its own.
 */
package com.zenverex.sdk.utils;

import com.zenverex.bigeyes.exception.MemoryshortageException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks downloaded game archives and checks files by MD5.
 */
public class FileUtils {

    /**
     * Cleared to stop an unpack that is running.
     */
    public boolean running = true;

    /**
     * Unpacks a large archive after checking that the target's storage has room for freeSize
     * bytes (the unpacked size the server gave).
     */
    public void unzipFile(String targetPath, String zipFilePath, String gameId, Long freeSize, OnUnZipChange onUnZipChange)
            throws IOException, MemoryshortageException {
        File target = new File(targetPath);
        // The folder is made first because getUsableSpace returns 0 for a path that does not
        // exist, which would fail every check.
        target.mkdirs();
        // A null or non-positive freeSize skips this check only; unzip still compares the summed
        // entry sizes against the free space.
        if (freeSize != null && freeSize > 0 && target.getUsableSpace() < freeSize) {
            throw new MemoryshortageException();
        }
        unzip(target, zipFilePath, gameId, onUnZipChange);
    }

    /**
     * Unpacks an archive; runs out of room with MemoryshortageException.
     */
    public void unzipFile1(String targetPath, String zipFilePath, String gameId, OnUnZipChange onUnZipChange)
            throws IOException, MemoryshortageException {
        File target = new File(targetPath);
        target.mkdirs();
        unzip(target, zipFilePath, gameId, onUnZipChange);
    }

    private void unzip(File target, String zipFilePath, String gameId, OnUnZipChange onUnZipChange)
            throws IOException, MemoryshortageException {
        // The archive is opened before the try block, and the finally block at its end closes it
        // on success, on stop and on failure.
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            long total = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directories and entries whose size is unknown (-1) are not counted, so the total
                // can be smaller than the bytes actually written.
                if (!entry.isDirectory() && entry.getSize() > 0) {
                    total += entry.getSize();
                }
            }
            if (target.getUsableSpace() < total) {
                throw new MemoryshortageException();
            }
            // The separator is added so that a sibling sharing the prefix is rejected: with root
            // "/data/game/", "/data/game2/x" does not match.
            String root = target.getCanonicalPath() + File.separator;
            long written = 0;
            long reported = 0;
            byte[] buf = new byte[16 * 1024];
            // The first pass used up the enumeration, so a fresh one is taken for copying.
            entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // Stopping ends the unpack with an IOException and leaves the files already
                // written in place.
                if (!running) {
                    throw new IOException("unpacking stopped");
                }
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // an entry may not leave the target folder
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may list a file without a
                // separate entry for its folder.
                out.getParentFile().mkdirs();
                InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (!running) {
                            throw new IOException("unpacking stopped");
                        }
                        os.write(buf, 0, n);
                        written += n;
                        // progress every 256 KB
                        if (onUnZipChange != null && written - reported >= 256 * 1024) {
                            // written counts bytes across all entries. With full 16 KB reads, a
                            // report fires after 16 chunks; reported remembers where the last
                            // report happened.
                            reported = written;
                            onUnZipChange.onUnZipChange(total, written, gameId);
                        }
                    }
                } finally {
                    // Both streams are closed for each entry, even when the copy is stopped or
                    // fails.
                    in.close();
                    os.close();
                }
            }
            // This final call gives the listener the exact written total, including any bytes
            // after the last 256 KB report, before completion is signalled.
            if (onUnZipChange != null) {
                onUnZipChange.onUnZipChange(total, written, gameId);
                onUnZipChange.onUnZipComplete(total, gameId);
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * @return the file's MD5 in lower-case hex, or null when it cannot be read
     */
    public static String md5sum(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives a value from 0 to 255, so each byte prints as exactly two hex
                // digits, and 16 digest bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Progress of an unpack: sizes in bytes of the unpacked files.
     */
    public interface OnUnZipChange {
        /**
         * totalSize is the sum counted in the first pass; writeSize is the running byte count over
         * every entry so far.
         */
        void onUnZipChange(Long totalSize, Long writeSize, String gameId);

        void onUnZipComplete(Long totalSize, String gameId);
    }
}
