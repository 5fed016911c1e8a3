package com.ralvafen.droidtools.crypto;

import com.ralvafen.droidtools.lang.EKBase64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A AES Cipher object that handles encryption and decryption
 * of String object. Data are encrypted using the key and salt passed
 * as constructor arguments.
 * The encrypted data has a form of the following:
 *
 * Base64String(16 byte of random IV) + Base64String(the encrypted data in byte)
 */
@SuppressWarnings("WeakerAccess")
public class EKAes
{
    private final static String ENCODING = "UTF-8";
    private final static String ALGORITHM_SECRET_KEY = "PBKDF2WithHmacSHA1";
    private final static String ALGORITHM_KEY_SPEC = "AES";
    private final static String ALGORITHM_CIPHER = "AES/CBC/PKCS5Padding";
    private final static String ALGORITHM_RANDOM = "SHA1PRNG";
    private final static int PBE_ITERATION_COUNT = 100;
    private final static int PBE_KEY_LENGTH = 256;
    private final static int IV_LENGTH = 16;

    private Cipher mCipher = null;
    private String mKey = null;
    private boolean mPrepared = false;
    private String mSalt = null;

    /**
     * Creates a new AES cypher object with the given key value.
     * This method does not throws, but you must call prepare
     * method after you got the cipher object to initialize
     * the underlying cipher in order to get it ready.
     *
     * @param key key to encrypt/decrypt data with
     * @param salt salt used to derive the secret key
     * @see #prepare()
     * @see #prepare(boolean[])
     */
    public EKAes(String key, String salt)
    {
        mKey = key;
        mSalt = salt;
    }

    /**
     * Decrypts the given data. The data must have the same format as the output
     * of encrypt(String) method.
     *
     * @param data encrypted data.
     * @return decrypted data in String
     */
    public String decrypt(String data)
    {
        if(data == null || data.length() == 0) return null;

        try
        {
            String ivStr = data.substring(0, 24);
            String dataStr = data.substring(24);
            byte[] iv = EKBase64.decode(ivStr);
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            mCipher.init(Cipher.DECRYPT_MODE, getSecretKey(), ivspec);

            byte[] decrypted = mCipher.doFinal(EKBase64.decode(dataStr));
            return new String(decrypted, ENCODING);
        }
        catch(InvalidKeyException ike)
        {
            ike.printStackTrace();
        }
        catch(InvalidAlgorithmParameterException iape)
        {
            iape.printStackTrace();
        }
        catch(IllegalBlockSizeException ibse)
        {
            ibse.printStackTrace();
        }
        catch(BadPaddingException bpe)
        {
            bpe.printStackTrace();
        }
        catch(UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }
        catch(IndexOutOfBoundsException ioobe)
        {
            ioobe.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts the given String data. This method does not modify
     * the given data and returns a new String for the encrypted
     * data.
     *
     * @param data data to encrypt
     * @return encrypted data or null if either the encrpytion
     * failed or the data was null
     * @see #decrypt(String)
     */
    public String encrypt(String data)
    {
        if(data == null || data.length() == 0) return null;

        try
        {
            byte[] iv = getIv();
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            mCipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), ivspec);

            byte[] encrypted = mCipher.doFinal(data.getBytes(ENCODING));
            return EKBase64.encode(iv) + EKBase64.encode(encrypted);
        }
        catch(InvalidKeyException ike)
        {
            ike.printStackTrace();
        }
        catch(InvalidAlgorithmParameterException iape)
        {
            iape.printStackTrace();
        }
        catch(IllegalBlockSizeException ibse)
        {
            ibse.printStackTrace();
        }
        catch(BadPaddingException bpe)
        {
            bpe.printStackTrace();
        }
        catch(UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }
        return null;
    }

    /**
     * Prepares the Cipher object for encryption/decryption
     *
     * @return this AES object itself
     * @see #prepare(boolean[])
     */
    public EKAes prepare()
    {
        return prepare(null);
    }

    /**
     * Prepares the Cipher object for encryption/decryption
     *
     * @param result boolean array of size 1 that can used to store
     *               the success of the operation. Pass null if you
     *               don't need to check the result. The success is
     *               stored in result[0].
     *
     * @return this AES object itself
     * @see #prepare()
     */
    public EKAes prepare(boolean[] result)
    {
        if(mPrepared)
            throw new IllegalStateException("AES object is already prepared");
        try
        {
            mCipher = Cipher.getInstance(ALGORITHM_CIPHER);
            mPrepared = true;
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        if(result != null) result[0] = mPrepared;
        return this;
    }

    /**
     * Returns the 16 byte IV generated from the SecureRandom
     * object.
     *
     * @return 16 byte IV on success; null on failure
     */
    private byte[] getIv()
    {
        try
        {
            SecureRandom random = SecureRandom.getInstance(ALGORITHM_RANDOM);
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            return iv;
        }
        catch(NoSuchAlgorithmException nsae)
        {
            nsae.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the SecretKey object to work with the Cipher
     *
     * @return SecretKey object to work with the Cipher; null on failure
     */
    private SecretKey getSecretKey()
    {
        try
        {
            PBEKeySpec pbeKeySpec = new PBEKeySpec(mKey.toCharArray(),
                    mSalt.getBytes(ENCODING),
                    PBE_ITERATION_COUNT,
                    PBE_KEY_LENGTH);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM_SECRET_KEY);
            SecretKey tmp = factory.generateSecret(pbeKeySpec);
            return new SecretKeySpec(tmp.getEncoded(), ALGORITHM_KEY_SPEC);
        }
        catch(InvalidKeySpecException ikse)
        {
            ikse.printStackTrace();
        }
        catch(NoSuchAlgorithmException nsae)
        {
            nsae.printStackTrace();
        }
        catch(UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }
        return null;
    }
}
