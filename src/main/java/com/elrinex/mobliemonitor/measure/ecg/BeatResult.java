/*
 * Holds the measurements of one analysed heartbeat as public fields and moves them to and from a
 * byte stream as one fixed-layout record. Write sends every field in a fixed sequence through
 * Utils with the flag true. Read expects the same sequence: it fills a 199-byte buffer first and
 * only then decodes it, stepping 8 bytes per long, 2 per short, 1 per char and 4 for the float.
 * Changing the order or width of a field in one method but not the other shifts every later field.
 * Both methods print I/O errors instead of throwing them, and a null stream makes either one do
 * nothing.
 */
package com.elrinex.mobliemonitor.measure.ecg;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BeatResult {

	/**
	 * The code groups below are ints compared against the char type fields. Values such as 0xffff
	 * and 0xfffe sit at the top of the 16-bit char range, which is what a char field holds after
	 * Read sign-extends a stored byte of 0xff or 0xfe.
	 */
	public static int P_Positive = 1;
	public static int P_None = 0;
	public static int P_Negative = 0xffff;

	public static int Q_normal = 0;
	public static int Q_exception = 0xffff;

	public static int qRS = 0;
	public static int qRs = 1;
	public static int qRrs = 2;
	public static int RS = 0xffff;
	public static int rS = 0xfffe;
	public static int QS = 0xfffc;

	public static int T_None = 0;
	public static int T_Positive = 1;
	public static int T_Positive2 = 2;
	public static int T_Negative = 0xffff;
	public static int T_Negative2 = 0xfffe;

	public long Beat_Start;

	public long Beat_End;

	public long P_Start;

	public long P_End;

	public long P_Peak;

	public long Q_Peak;

	public long R_Peak;

	public long S_Peak;

	public long T_Start;

	public long T_End;

	public long T_Peak;

	public short P_Height;

	public char P_Orientation;

	public char QRS_Type;

	public long QRS_Start;

	public long Main_Peak;

	public long QRS_End;

	public short Q_Height;

	public char Q_Type;

	public short R_Height;

	public char R_Type;

	public long S_Start;

	public short S_Height;

	public char S_Type;

	public long Q_End;

	public short T_Height;

	public char T_Type;

	public short RR;

	public short PR;

	public short QRS_Width;

	public short QT;

	public short QTc;

	public short ST_Max;

	public short Axis;

	public short HeartRate;

	public short MeanHR;

	public short BaseLine;

	public float coeff;

	public char PaceNum;

	public long PaceLoc0;

	public long PaceLoc1;

	public long PaceLoc2;

	public short PaceType0;

	public short PaceType1;

	public short PaceType2;

	/**
	 * @param oStream
	 */
	public void Write(OutputStream oStream) {
		// A null stream writes nothing. An IOException part-way through leaves the bytes already
		// written in the stream and is neither undone nor rethrown.
		if (oStream == null)
			return;
		try {
			oStream.write(Utils.long2bytes(Beat_Start, true));
			oStream.write(Utils.long2bytes(Beat_End, true));
			oStream.write(Utils.long2bytes(P_Start, true));
			oStream.write(Utils.long2bytes(P_End, true));
			oStream.write(Utils.long2bytes(P_Peak, true));
			oStream.write(Utils.short2bytes(P_Height, true));
			// Each char field is cast to byte, so only its low 8 bits reach the stream. QS
			// (0xfffc), for example, is written as 0xfc and comes back from Read as 0xfffc, but a
			// value from 0x80 to 0xff would come back as 0xff80 to 0xffff.
			oStream.write((byte) P_Orientation);
			oStream.write(Utils.long2bytes(QRS_Start, true));
			oStream.write(Utils.long2bytes(Main_Peak, true));
			oStream.write(Utils.long2bytes(QRS_End, true));
			oStream.write((byte) QRS_Type);
			oStream.write(Utils.long2bytes(Q_Peak, true));
			oStream.write(Utils.long2bytes(Q_End, true));
			oStream.write(Utils.short2bytes(Q_Height, true));
			oStream.write((byte) Q_Type);
			oStream.write(Utils.long2bytes(R_Peak, true));
			oStream.write(Utils.short2bytes(R_Height, true));
			oStream.write((byte) R_Type);
			oStream.write(Utils.long2bytes(S_Start, true));
			oStream.write(Utils.long2bytes(S_Peak, true));
			oStream.write(Utils.short2bytes(S_Height, true));
			oStream.write((byte) S_Type);
			oStream.write(Utils.long2bytes(T_Start, true));
			oStream.write(Utils.long2bytes(T_End, true));
			oStream.write(Utils.long2bytes(T_Peak, true));
			oStream.write(Utils.short2bytes(T_Height, true));
			oStream.write((byte) T_Type);
			oStream.write(Utils.short2bytes(RR, true));
			oStream.write(Utils.short2bytes(PR, true));
			oStream.write(Utils.short2bytes(QRS_Width, true));
			oStream.write(Utils.short2bytes(QT, true));
			oStream.write(Utils.short2bytes(QTc, true));
			oStream.write(Utils.short2bytes(ST_Max, true));
			oStream.write(Utils.short2bytes(Axis, true));
			oStream.write(Utils.short2bytes(HeartRate, true));
			oStream.write(Utils.short2bytes(MeanHR, true));
			oStream.write(Utils.short2bytes(BaseLine, true));
			oStream.write(Utils.float2bytes(coeff, true));
			oStream.write((byte) PaceNum);
			oStream.write(Utils.long2bytes(PaceLoc0, true));
			oStream.write(Utils.long2bytes(PaceLoc1, true));
			oStream.write(Utils.long2bytes(PaceLoc2, true));
			oStream.write(Utils.short2bytes(PaceType0, true));
			oStream.write(Utils.short2bytes(PaceType1, true));
			oStream.write(Utils.short2bytes(PaceType2, true));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param iStream
	 */
	public void Read(InputStream iStream) {
		// A null stream leaves every field unchanged.
		if (iStream == null) {
			return;
		}
		
		// 19 longs, 18 shorts, 7 single-byte chars and one float
		byte[] data = new byte[19 * 8 + 18 * 2 + 7 + 4];
		int pos = 0;
		try {
			// A single read call may return fewer than 199 bytes, so reading repeats until the
			// record is complete; end of stream before that stops the read without decoding.
			int off = 0;
			while (off < data.length) {
				int n = iStream.read(data, off, data.length - off);
				if (n < 0)
					throw new EOFException();
				off += n;
			}
			// Decoding starts only after the whole buffer is filled, so a stream that ends early
			// leaves all fields as they were. pos advances by the width Write used for each field
			// and ends at 199.
			Beat_Start = Utils.bytes2long(data, pos, true);
			pos += 8;
			Beat_End = Utils.bytes2long(data, pos, true);
			pos += 8;
			P_Start = Utils.bytes2long(data, pos, true);
			pos += 8;
			P_End = Utils.bytes2long(data, pos, true);
			pos += 8;
			P_Peak = Utils.bytes2long(data, pos, true);
			pos += 8;
			P_Height = Utils.bytes2short(data, pos, true);
			pos += 2;
			// The cast sign-extends the byte: a stored 0xfe becomes -2 and then char 0xfffe, which
			// matches rS or T_Negative2, while 0x01 stays 1.
			P_Orientation = (char) data[pos];
			pos += 1;
			QRS_Start = Utils.bytes2long(data, pos, true);
			pos += 8;
			Main_Peak = Utils.bytes2long(data, pos, true);
			pos += 8;
			QRS_End = Utils.bytes2long(data, pos, true);
			pos += 8;
			QRS_Type = (char) data[pos];
			pos += 1;
			Q_Peak = Utils.bytes2long(data, pos, true);
			pos += 8;
			Q_End = Utils.bytes2long(data, pos, true);
			pos += 8;
			Q_Height = Utils.bytes2short(data, pos, true);
			pos += 2;
			Q_Type = (char) data[pos];
			pos += 1;
			R_Peak = Utils.bytes2long(data, pos, true);
			pos += 8;
			R_Height = Utils.bytes2short(data, pos, true);
			pos += 2;
			R_Type = (char) data[pos];
			pos += 1;
			S_Start = Utils.bytes2long(data, pos, true);
			pos += 8;
			S_Peak = Utils.bytes2long(data, pos, true);
			pos += 8;
			S_Height = Utils.bytes2short(data, pos, true);
			pos += 2;
			S_Type = (char) data[pos];
			pos += 1;
			T_Start = Utils.bytes2long(data, pos, true);
			pos += 8;
			T_End = Utils.bytes2long(data, pos, true);
			pos += 8;
			T_Peak = Utils.bytes2long(data, pos, true);
			pos += 8;
			T_Height = Utils.bytes2short(data, pos, true);
			pos += 2;
			T_Type = (char) data[pos];
			pos += 1;
			RR = Utils.bytes2short(data, pos, true);
			pos += 2;
			PR = Utils.bytes2short(data, pos, true);
			pos += 2;
			QRS_Width = Utils.bytes2short(data, pos, true);
			pos += 2;
			QT = Utils.bytes2short(data, pos, true);
			pos += 2;
			QTc = Utils.bytes2short(data, pos, true);
			pos += 2;
			ST_Max = Utils.bytes2short(data, pos, true);
			pos += 2;
			Axis = Utils.bytes2short(data, pos, true);
			pos += 2;
			HeartRate = Utils.bytes2short(data, pos, true);
			pos += 2;
			MeanHR = Utils.bytes2short(data, pos, true);
			pos += 2;
			BaseLine = Utils.bytes2short(data, pos, true);
			pos += 2;
			coeff = Utils.bytes2float(data, pos, true);
			pos += 4;
			PaceNum = (char) data[pos];
			pos += 1;
			PaceLoc0 = Utils.bytes2long(data, pos, true);
			pos += 8;
			PaceLoc1 = Utils.bytes2long(data, pos, true);
			pos += 8;
			PaceLoc2 = Utils.bytes2long(data, pos, true);
			pos += 8;
			PaceType0 = Utils.bytes2short(data, pos, true);
			pos += 2;
			PaceType1 = Utils.bytes2short(data, pos, true);
			pos += 2;
			PaceType2 = Utils.bytes2short(data, pos, true);
			pos += 2;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
