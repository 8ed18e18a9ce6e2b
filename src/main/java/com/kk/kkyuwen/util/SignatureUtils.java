/*
 * Reads a package's signing certificates through PackageManager and turns any byte array into an
 * MD5 hex string, usually one certificate's bytes.
 */
package com.kk.kkyuwen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * A package's signing certificates and their MD5 fingerprint.
 */
public class SignatureUtils {

    /**
     * GET_SIGNATURES is the deprecated flag, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static Signature[] getSignatures(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package name gives null rather than an empty array, so callers must
            // check for null.
            return null;
        }
    }

    /** Lower-case hex MD5 of the bytes. */
    public static String toMd5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff keeps negative bytes as two hex digits, so -1 becomes "ff" and
                // not a sign-extended value; the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure yields an empty string.
            return "";
        }
    }
}
