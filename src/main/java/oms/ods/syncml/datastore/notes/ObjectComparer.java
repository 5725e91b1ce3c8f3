/*
 * Tests two byte arrays for equality by taking an MD5 digest of each and comparing the digests
 * byte by byte. compareBytes is the public entry and chains the two private steps.
 */
package oms.ods.syncml.datastore.notes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObjectComparer {
    /**
     * <p>计算字节数组的MD5摘要。</p>
     *
     * @param rawBytes byte[]  待计算的字节数组
     *
     * @return byte[]        MD5的字节数组
     */
    private byte[] generateMd5(byte[] rawBytes) {
        // A null input, or a missing MD5 provider at the end, yields null, which compareRawBytes
        // treats as unequal; so two null arrays compare false.
        if (rawBytes == null) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(rawBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * <p>比较两个字节数组数据是否相同。</p>
     *
     * @param bytesA byte[]  待比较的字节数组A
     * @param bytesB byte[]  待比较的字节数组B
     *
     * @return boolean    是否字节数组相同
     */
    private boolean compareRawBytes(byte[] bytesA, byte[] bytesB) {
        // Two non-null MD5 digests are both 16 bytes, so only a null side fails this check.
        if (bytesA == null || bytesB == null || bytesA.length != bytesB.length) {
            return false;
        }

        for (int i = 0; i < bytesA.length; i++) {
            if (bytesA[i] != bytesB[i]) {
                return false;
            }
        }

        return true;
    }

    public boolean compareBytes(byte[] obA, byte[] obB) {
        byte[] bytesA = generateMd5(obA);
        byte[] bytesB = generateMd5(obB);

        return compareRawBytes(bytesA, bytesB);
    }
}
