package com.ralvafen.droidtools.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A static class that issues a SHA-256 code to a String
 * object.(not using salt)
 */
@SuppressWarnings("WeakerAccess")
public class EKSha256
{
    /**
     * Returns a SHA-256 code for the given String input.
     * Returns null if the SHA-256 algorithm is not available.
     *
     * @param input String to process
     * @return SHA-256 hash for the given String as a hex string
     */
    public static String encrypt(String input)
    {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch(NoSuchAlgorithmException e)
        {
            return null;
        }

        byte[] bytes = input.getBytes();
        String sha = new BigInteger(1, md.digest(bytes)).toString(16);
        // Fix up: the generated code should be 64 digits. Prepend 0 if the produced code is short
        return String.format("%1$64s", sha).replace(' ', '0');
    }
}
