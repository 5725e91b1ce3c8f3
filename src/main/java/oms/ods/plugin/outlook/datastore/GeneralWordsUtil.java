/*
 * Measures and truncates strings by their encoded byte length in a named charset, falling back to
 * UTF-8 when the name is null. Text is encoded and decoded again before bytes are counted, so
 * characters the charset cannot map are counted as the replacement the encoder puts in their
 * place.
 */
package oms.ods.plugin.outlook.datastore;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 
 * 类功能描述: 字节长度截取处理类
 * 
 */
public class GeneralWordsUtil
{
    /** UTF-8 格式 */
    private static final String ENCODE_UTF_8 = "UTF-8";

    /**
     * 
     * 函数功能描述： 按照字符长度进行截取
     * 
     * @param StrValue 传入的字符串
     * @param StrEncoding 编码方式
     * @param MaxUseLength 最大字节数
     * @return 截取后的字符串
     */
    public static String subByChar(String StrValue, String StrEncoding, int MaxUseLength)
    {
        // 用来记录字节数长度
        int reInt = 0;
        String reStr = "";
        if (StrEncoding == null)
        {
            StrEncoding = ENCODE_UTF_8;
        }
        // 转换为字符
        char[] tempChar = StrValue.toCharArray();
        // Builds the longest prefix whose encoded bytes fit in MaxUseLength, one char at a time.
        for (int i = 0; i < tempChar.length; i++)
        {
            // 按字符一个一个进行截取
            String s1 = encode(String.valueOf(tempChar[i]), StrEncoding);
            if (s1 != null)
            {
                // 获取字节数
                byte[] b = s1.getBytes(Charset.forName(StrEncoding));
                // 按照指定字节长度的编码方式把字符截取指定字节长度
                reInt += b.length;
                // Stops at the first char that would exceed the limit; for example, "aé" in UTF-8
                // with limit 2 gives "a", since 'a' costs 1 byte and 'é' costs 2, for a total of
                // 3.
                if (reInt > MaxUseLength)
                {
                    break;
                }
                reStr += tempChar[i];
            }
        }
        return reStr;
    }

    /**
     * 
     * 函数功能描述：按照字节长度获取指定字符串字节长度。
     * 
     * @param StrValue 传入的字符串
     * @param StrEncoding 编码方式
     * @return 字节长度
     */
    public static int getEncodingLength(String StrValue, String StrEncoding)
    {
        if (StrValue == null)
        {
            return 0;
        }
        if (StrEncoding == null)
        {
            StrEncoding = ENCODE_UTF_8;
        }
        // 对指定的字符串按照指定的字符形式进行重新编码，获取字节长度
        String reVale = encode(StrValue, StrEncoding);
        // Encoded length of the whole string, for example 3 for "aé" in UTF-8.
        byte[] reByte = reVale.getBytes(Charset.forName(StrEncoding));
        return reByte.length;
    }

    /**
     * 
     * 函数功能描述： 按照字节编码方式对字节数组进行转码处理
     * 
     * @param value 传入的字符串
     * @param strEncoding 编码方式
     * @return 解码后的字符串
     */
    private static String encode(String value, String strEncoding)
    {
        // Encoding and then decoding replaces unmappable characters, so the returned string holds
        // only what the charset can represent.
        Charset charset = Charset.forName(strEncoding);
        ByteBuffer byteBuffer = charset.encode(value);
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        try
        {
            return new String(bytes, strEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

}
