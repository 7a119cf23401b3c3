/*
 * Encrypts or decrypts files in place, either a single file or a whole directory tree. For each
 * regular file, encrypt calls StatisticsAESUtil.encryptFile with the file's name and the parent
 * path with AES appended, then deletes the source. decrypt does the reverse for files whose name
 * contains AES, removing that marker from the output name. Directories are walked recursively,
 * skipping any whose lowercase name contains "firmware".
 */
package com.zentalia.statisticslibrary.utils;

import java.io.File;

public class StatisticsAESHelper {
    // AES密鑰
    private static final String KEY = "AES_KEY_16_BYTES";
    private static final String AES = "AES";

    /**
     * AES加密
     *
     * @param dirPath 加密对象的完整路径
     */
    public void encrypt(String dirPath) {
        File dir = new File(dirPath);
        if (dir.isFile()) {
            // A name containing AES counts as already encrypted, so a repeated run skips the file
            // instead of encrypting it twice.
            if (dir.getName().contains(AES)) {
                return;
            }
            String newpath = dir.getParent() + File.separator + AES;
            StatisticsAESUtil.encryptFile(dir, dir.getName(), newpath, KEY);
            dir.delete();
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory, including one that
        // does not exist; len is then 0 and the call does nothing.
        int len = files == null ? 0 : files.length;
        for (int i = 0; i < len; i++) {
            File currentFile = files[i];
            if (currentFile != null) {
                if (currentFile.isFile()) {
                    if (currentFile.getName().contains(AES)) {
                        continue;
                    }
                    String newpath = currentFile.getParent() + File.separator + AES;
                    StatisticsAESUtil.encryptFile(currentFile, currentFile.getName(), newpath, KEY);
                    currentFile.delete();
                } else {
                    // firmware文件夾不加密
                    if (currentFile.getName().toLowerCase().contains("firmware")) {
                        continue;
                    }
                    encrypt(currentFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * AES解密
     *
     * @param dirPath 解密对象的完整路径
     */

    public void decrypt(String dirPath) {
        File dir = new File(dirPath);
        if (dir.isFile()) {
            String newpath = dir.getParent() + File.separator;
            if (!dir.getName().contains(AES)) {
                return;
            }
            // Example: a file named "logAES.txt" is decrypted with output name "log.txt" into its
            // parent directory; replace removes every occurrence of AES in the name.
            StatisticsAESUtil.decryptFile(dir, dir.getName().replace(AES, ""), newpath, KEY);
            dir.delete();
            return;
        }
        File[] files = dir.listFiles();
        int len = files == null ? 0 : files.length;
        for (int i = 0; i < len; i++) {
            File currentFile = files[i];
            if (currentFile != null) {
                if (currentFile.isFile()) {
                    if (!currentFile.getName().contains(AES)) {
                        continue;
                    }
                    String newpath = currentFile.getParent() + File.separator;
                    StatisticsAESUtil.decryptFile(currentFile, currentFile.getName().replace(AES, ""), newpath, KEY);
                    currentFile.delete();
                } else {
                    if (currentFile.getName().toLowerCase().contains("firmware")) {
                        continue;
                    }
                    decrypt(currentFile.getAbsolutePath());
                }
            }
        }
    }
}
