/*
 * Provides a reversible byte encoding named DFTH, plus hex conversion, file/byte helpers and
 * random numeric codes. Each dfthEncodeN reverses the string and takes its UTF-8 bytes. It splits
 * them into groups of 1, 2, 3, ... bytes and writes each group followed by one check byte from
 * getEncodeCharN, which rotates sum, difference and product per group. It then adds that check to,
 * or subtracts it from, the group's bytes (twice the check for variant 3). The matching
 * dfthDecodeN undoes the adjustment using only the stored check bytes, drops them and reverses
 * again.
 */
package com.elnevan.patient.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/*
 * DFTH 编码、解码及文件、十六进制转换工具
 */
public class Base64Utils
{
	private static final int CACHE_SIZE = 1024;
  // 字符串默认转换的编码;
	public static final String UTF_8 = "utf-8";
	public static final String ASCII = "ascii";
	
	
	/**
	 * 根据路径读取文件，并将文件转换为byte数组返回
	 */
	public static byte[] fileToByte(String filePath) throws Exception
	{

		// A missing file yields this empty array rather than an exception.
		byte[] data = new byte[0];
		File file = new File(filePath);
		if (file.exists())
		{
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
			byte[] cache = new byte[CACHE_SIZE];
			int nRead = 0;
			while ((nRead = in.read(cache)) != -1)
			{
				out.write(cache, 0, nRead);
				out.flush();
			}
			out.close();
			in.close();
			data = out.toByteArray();
		}
		return data;
	}

	/**
	 * 将byte数组转换为文件并保存到指定的路径
	 */
	public static void byteArrayToFile(byte[] bytes, String filePath) throws Exception
	{
		InputStream in = new ByteArrayInputStream(bytes);
		File destFile = new File(filePath);
		// Parent directories are created first; an existing file at the path is overwritten.
		if (!destFile.getParentFile().exists())
		{
			destFile.getParentFile().mkdirs();
		}
		destFile.createNewFile();
		OutputStream out = new FileOutputStream(destFile);
		byte[] cache = new byte[CACHE_SIZE];
		int nRead = 0;
		while ((nRead = in.read(cache)) != -1)
		{
			out.write(cache, 0, nRead);
			out.flush();
		}
		out.close();
		in.close();
	}

	/**
	 * 相应DFTH加密时的3种常量情况，一般用于对数组的和，所以初始值都是第一个
	 */
	private static byte getEncodeChar1(byte[] cs, int count) throws IllegalArgumentException
	{
		// 此处约定，count 取值为 0,1,2
		if (count > 2 || count < 0)
			throw new IllegalArgumentException("count的值只能为0,1,2");

		// Arithmetic wraps within a byte. A one-element array returns that element for any count.
		// Callers always pass a full or partial group, which is never empty.
		byte c = cs[0];
		for (int i = 1; i < cs.length; ++i)
		{
			if (count == 0)
				c += cs[i];
			else if (count == 1)
				c -= cs[i];
			else
				c *= cs[i];
		}
		return c;
	}

	/**
	 * 相应DFTH加密时的3种常量情况，一般用于对数组的和，所以初始值都是第一个
	 */
	private static byte getEncodeChar2(byte[] cs, int count) throws IllegalArgumentException
	{
		// 此处约定，count 取值为 0,1,2
		if (count > 2 || count < 0)
			throw new IllegalArgumentException("count的值只能为0,1,2");

		// Same as getEncodeChar1 with the operations rotated: count 0 multiplies, 1 adds, 2
		// subtracts.
		byte c = cs[0];
		for (int i = 1; i < cs.length; ++i)
		{
			if (count == 0)
				c *= cs[i];
			else if (count == 1)
				c += cs[i];
			else
				c -= cs[i];
		}
		return c;
	}

	/**
	 * 相应DFTH加密时的3种常量情况，一般用于对数组的和，所以初始值都是第一个
	 */
	private static byte getEncodeChar3(byte[] cs, int count) throws IllegalArgumentException
	{
		// 此处约定，count 取值为 0,1,2
		if (count > 2 || count < 0)
			throw new IllegalArgumentException("count的值只能为0,1,2");

		// Rotated again: count 0 subtracts, 1 multiplies, 2 adds.
		byte c = cs[0];
		for (int i = 1; i < cs.length; ++i)
		{
			if (count == 0)
				c -= cs[i];
			else if (count == 1)
				c *= cs[i];
			else
				c += cs[i];
		}
		return c;
	}

	/**
	 * 相应DFTH加密时的长度补齐计算规则，此处数值规律，即1,2,3,4,5,6,..
	 */
	private static int dfthEncodeCalcLength(int length)
	{
		// step ends as the number of groups of sizes 1, 2, 3, ... needed for length bytes, a final
		// partial group included, and one check byte is added per group. Example: length 5 is
		// groups of 1, 2 and 2 of 3, so step is 3 and the result is 8; length 3 gives 5.
		int step = 1;
		for (int i = 0, j = 0; i < length; ++i, ++j)
		{
			if (j == step)
			{
				step++;
				j = 0;
			}
		}
		return length + step;
	}

	/**
	 * 相应DFTH解密时的长度补齐计算规则，此处数值规律，即1,2,3,4,5,6,..
	 * 是 dfthEncodeCalcLength 的逆过程；
	 */
	private static int dfthDecodeCalcLength(int length)
	{
		// Counts groups over the encoded length, where each group also carries its check byte,
		// then removes them: for 8, boundaries at 1, 3 and 6 raise step to 4, giving 8 - 4 + 1 =
		// 5.
		int step = 1;
		for (int i = 0, j = 0; i < length; ++i, ++j)
		{
			if (j == step)
			{
				step++;
				j = 0;
			}
		}
		return length - step + 1;
	}

	private static String reverseString(String str)
	{
		if (str == null || str.length() == 0)
		return str;

		// Reverses by UTF-16 char. Encoders call it before UTF-8 encoding and decoders after
		// decoding, so the two reversals cancel.
		char[] cs = str.toCharArray();
		char[] cs1 = new char[cs.length];
		for (int i = cs.length - 1; i >= 0; --i)
			cs1[cs.length - 1 - i] = cs[i];
		return String.valueOf(cs1);
	}

	public static String dfthDecode1(byte[] bs) throws Exception
	{
		if (bs == null || bs.length == 0)
			return "";

		// Example traced below: "ab" encodes to the bytes -60, 98, -62, 97, and this output then
		// has length 2.
		byte[] decodeCs = new byte[dfthDecodeCalcLength(bs.length)];
		int step = 1;
		int offfset = 0;
		int count = 0;
		int i = 0, j = 0;
		for (; i < decodeCs.length; ++i, ++j)
		{
			if (j == step) // 第二部：减
			{
				// Decoded index k sits at k + step - 1 in the input, shifted by the step - 1
				// earlier check bytes, and the group's check byte sits at i + step - 1.
				// Subtracting it undoes the encoder's addition modulo 256: -60 - 98 = -158 wraps
				// to 98.
				for (int k = offfset; k < offfset + step; ++k)
					decodeCs[k] = (byte) (bs[k + step - 1] - bs[i + step - 1]);
				step++;
				j = 0;
				offfset = i;
				count = (count + 1) % 3;
			}
		}

		// 循环结束，此时如果 j>0。那么由于j从0累加的特性，特意在循环内不处理，而在此处计算两个补齐位
		// 的差值
		if (j > 0)
		{
			// The last group is always finished here, with i equal to the decoded length: -62 - 97
			// wraps to 97, and reversing "ba" returns "ab".
			for (int k = offfset; k < i; ++k)
				decodeCs[k] = (byte) (bs[k + step - 1] - bs[i + step - 1]);
		}
		return reverseString(new String(decodeCs, UTF_8));
	}

	public static byte[] dfthEncode1(String str) throws Exception
	{
		if (str == null || str.length() == 0)
			return new byte[0];

		byte[] cs = reverseString(str).getBytes(UTF_8);
		byte[] encode1 = new byte[dfthEncodeCalcLength(cs.length)];
		int step = 1;
		int offfset = 0;

		int count = 0;
		int i = 0, j = 0;
		for (; i < cs.length; ++i, ++j)
		{
			if (j == step) // 第二步：加
			{
				// At a group boundary offset equals i - 1, so this length is step and bs copies
				// the group just filled.
				byte[] bs = new byte[i - (offfset - step + 1)];
				System.arraycopy(encode1, offfset, bs, 0, bs.length);
				// The check byte goes right after its group; for "ab" the first group [98] with
				// count 0 gives 98, and 98 + 98 wraps to -60.
				encode1[offfset + step] = getEncodeChar1(bs, count);
				for (int k = offfset; k < offfset + step; ++k)
					encode1[k] += encode1[offfset + step];
				j = 0;
				// Skips the check byte: the next group starts at the input index plus the number
				// of check bytes already written.
				offfset = i + step;
				step++;
				count = (count + 1) % 3;
			}
			// Bytes are stored before their group's check byte exists; the adjustment happens at
			// the next boundary or after the loop.
			encode1[offfset + j] = cs[i];
		}

		// 循环结束，此时如果j>0.那么由于j从0累加的特性，特意在循环内不处理，而在此处计算两个补齐位的和
		if (j > 0)
		{
			// The boundary test runs only before storing a byte, so the last group, full or
			// partial, is never closed in the loop. Here it holds j bytes and its check byte goes
			// at offset + j.
			byte[] bs = new byte[i - (offfset - step + 1)];
			System.arraycopy(encode1, offfset, bs, 0, bs.length);
			encode1[offfset + j] = getEncodeChar1(bs, count);
			for (int k = offfset; k < offfset + j; ++k)
				encode1[k] += encode1[offfset + j];
		}
		return encode1;
	}

	public static byte[] dfthEncode2(String str) throws Exception
	{
		if (str == null || str.length() == 0)
			return new byte[0];
		byte[] cs = reverseString(str).getBytes(UTF_8);
		byte[] encode1 = new byte[dfthEncodeCalcLength(cs.length)];
		int step = 1;
		int offfset = 0;

		int count = 0;
		int i = 0, j = 0;
		for (; i < cs.length; ++i, ++j)
		{
			if (j == step) // 第二步：减
			{
				byte[] bs = new byte[i - (offfset - step + 1)];
				System.arraycopy(encode1, offfset, bs, 0, bs.length);
				// Same layout as dfthEncode1, but the check comes from getEncodeChar2 and is
				// subtracted from the group.
				encode1[offfset + step] = getEncodeChar2(bs, count);
				for (int k = offfset; k < offfset + step; ++k)
					encode1[k] -= encode1[offfset + step];
				j = 0;
				offfset = i + step;
				step++;
				count = (count + 1) % 3;
			}
			encode1[offfset + j] = cs[i];
		}

		// 循环结束，此时如果j>0.那么由于j从0累加的特性，特意在循环内不处理，而在此处计算两个补齐位的差
		if (j > 0)
		{
			byte[] bs = new byte[i - (offfset - step + 1)];
			System.arraycopy(encode1, offfset, bs, 0, bs.length);
			encode1[offfset + j] = getEncodeChar2(bs, count);
			for (int k = offfset; k < offfset + j; ++k)
				encode1[k] -= encode1[offfset + j];
		}
		return encode1;
	}

	public static String dfthDecode2(byte[] cs) throws Exception
	{
		if (cs == null || cs.length == 0)
			return "";
		byte[] decodeCs = new byte[dfthDecodeCalcLength(cs.length)];
		int step = 1;
		int offfset = 0;
		int count = 0;
		int i = 0, j = 0;
		for (; i < decodeCs.length; ++i, ++j)
		{
			if (j == step) // 加
			{
				// Adds the check byte back, reversing dfthEncode2's subtraction exactly because
				// both wrap modulo 256.
				for (int k = offfset; k < offfset + step; ++k)
					decodeCs[k] = (byte) (cs[k + step - 1] + cs[i + step - 1]);
				step++;
				j = 0;
				offfset = i;
				count = (count + 1) % 2;
			}
		}

		// 循环结束，此时如果 j>0。那么由于j从0累加的特性，特意在循环内不处理，而在此处计算两个补齐位
		// 的和
		if (j > 0)
		{
			for (int k = offfset; k < i; ++k)
				decodeCs[k] = (byte) (cs[k + step - 1] + cs[i + step - 1]);
		}
		return reverseString(new String(decodeCs, UTF_8));
	}

	public static byte[] dfthEncode3(String str) throws Exception
	{
		if (str == null || str.length() == 0)
			return new byte[0];

		byte[] cs = reverseString(str).getBytes(UTF_8);
		byte[] encode1 = new byte[dfthEncodeCalcLength(cs.length)];
		int step = 1;
		int offfset = 0;

		int count = 0;
		int i = 0, j = 0;
		for (; i < cs.length; ++i, ++j)
		{
			if (j == step) // 第二步：加
			{
				byte[] bs = new byte[i - (offfset - step + 1)];
				System.arraycopy(encode1, offfset, bs, 0, bs.length);
				encode1[offfset + step] = getEncodeChar3(bs, count);
				// The check byte is added twice; the compound assignment narrows the int product
				// back to a byte.
				for (int k = offfset; k < offfset + step; ++k)
					encode1[k] += (encode1[offfset + step] * 2);
				j = 0;
				offfset = i + step;
				step++;
				count = (count + 1) % 3;
			}
			encode1[offfset + j] = cs[i];
		}

		// 循环结束，此时如果j>0.那么由于j从0累加的特性，特意在循环内不处理，而在此处计算两个补齐位的和
		if (j > 0)
		{
			byte[] bs = new byte[i - (offfset - step + 1)];
			System.arraycopy(encode1, offfset, bs, 0, bs.length);
			encode1[offfset + j] = getEncodeChar3(bs, count);
			for (int k = offfset; k < offfset + j; ++k)
				encode1[k] += (encode1[offfset + j] * 2);
		}
		return encode1;
	}

	public static String dfthDecode3(byte[] cs) throws Exception
	{
		if (cs == null || cs.length == 0)
			return "";

		byte[] decodeCs = new byte[dfthDecodeCalcLength(cs.length)];
		int step = 1;
		int offfset = 0;
		int count = 0;
		int i = 0, j = 0;
		for (; i < decodeCs.length; ++i, ++j)
		{
			if (j == step) // 第二步：减
			{
				// Subtracts twice the stored check byte, matching the doubled addition in
				// dfthEncode3.
				for (int k = offfset; k < offfset + step; ++k)
					decodeCs[k] = (byte) (cs[k + step - 1] - cs[i + step - 1] * 2);
				step++;
				j = 0;
				offfset = i;
				count = (count + 1) % 3;
			}
		}

		// 循环结束，此时如果 j>0。那么由于j从0累加的特性，特意在循环内不处理，而在此处计算两个补齐位
		// 的差值
		if (j > 0)
		{
			for (int k = offfset; k < i; ++k)
				decodeCs[k] = (byte) (cs[k + step - 1] - cs[i + step - 1] * 2);
		}
		return reverseString(new String(decodeCs, UTF_8));
	}

	static public String smsRandomCode()
	{
		// A value from 0 to 99999 in decimal without leading zeros, so it may have fewer than five
		// digits.
		return String.valueOf(new SecureRandom().nextInt(100000));
	}

	static public byte[] toNormalString(char[] cs) throws Exception
	{
		// Expects an even number of digits and uppercase A-F; each pair makes one byte, e.g. "C4"
		// gives 0xC4, which is -60 as a byte.
		byte[] bs = new byte[cs.length / 2];
		for (int i = 0; i < cs.length; i += 2)
		{
			byte bh;
			if (cs[i] >= '0' && cs[i] <= '9')
				bh = (byte) (cs[i] - '0');
			else
				bh = (byte) (cs[i] - 'A' + 10);
			byte bl;
			if (cs[i + 1] >= '0' && cs[i + 1] <= '9')
				bl = (byte) (cs[i + 1] - '0');
			else
				bl = (byte) (cs[i + 1] - 'A' + 10);
			bs[i / 2] = (byte) (((bh << 4) & 0xf0) + bl);
		}
		return bs;
	}

	public static String toHexString(byte[] b) throws Exception
	{
		char[] cs = new char[b.length * 2];
		for (int i = 0; i < b.length; i++)
		{
			// The mask after the shift drops sign-extended bits, so -60 (0xC4) gives high digit
			// 12, written as 'C', and low digit 4.
			byte h = (byte) ((b[i] >> 4) & 0x0f);
			char hc;
			if (h >= 0 && h <= 9)
				hc = (char) (h + '0');
			else
				hc = (char) (h - 10 + 'A');
			byte l = (byte) (b[i] & 0x0f);
			char lc;
			if (l >= 0 && l <= 9)
				lc = (char) (l + '0');
			else
				lc = (char) (l - 10 + 'A');
			cs[i * 2] = hc;
			cs[i * 2 + 1] = lc;
		}
		return new String(cs);
	}

	public static String smsRandomCode1()
	{
		// A value from 0 to 9999, also without zero padding.
		return String.valueOf(new SecureRandom().nextInt(10000));
	}

	public static void main(String[] args) throws Exception
	{
		// Round-trips JSON text with non-ASCII characters through variant 3, so the printed string
		// should equal the input.
		String str = "{\"datatype\":\"张三\"}";
		byte[] b = dfthEncode3(str);
		// 经十六进制字符串往返转换后再解码
		str = dfthDecode3(toNormalString(toHexString(b).toCharArray()));
		System.out.println(str);
	}
}
