package de.ixralio.checkin.programcheckin.util;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Helper for writing several files into one encrypted ZIP archive using zip4j.
 */
public class ZipUtils {

    /**
     * password must be non-null, since toCharArray() is called on it directly. Errors from zip4j
     * are printed and not rethrown; the result tells whether the archive was written.
     */
    public static boolean createPasswordProtectedZip(String zipPath, String password, String... filePaths) {
        try {
            ZipFile zipFile = new ZipFile(zipPath, password.toCharArray());
            ZipParameters zipParameters = new ZipParameters();

            // Set encryption options
            zipParameters.setEncryptFiles(true);
            // ZIP_STANDARD is the traditional ZipCrypto scheme, which most unzip tools can open.
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

            for (String filePath : filePaths) {
                // Each file goes in with the same parameters, so every entry uses the same
                // encryption and password.
                zipFile.addFile(new File(filePath), zipParameters);
            }

            System.out.println("ZIP file created successfully with password protection.");
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

}
