/*
 * Writes one measurement's files: raw samples in the .ecg file behind a 100-byte header, per-beat
 * result records in the .dat file, and sport entries in the .sport log, all named from one base
 * path built from the user id and the creation time. write accepts either a BinMatrix of samples
 * or an ECGData, whose matrix, sport entries and beats are routed to the right file.
 * writeTwiceResult patches fields of the already written 40-byte beat records, close flushes and
 * closes the streams and saves the sport log, and addItem records a finished measurement in the
 * database.
 */
package com.elrinex.tkecg_h01.ecg;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg.sport.LocalSportLog;
import com.elrinex.tkecg.sport.SportLocal;
import com.elrinex.tkecg_h01.ecg.util.ECGStorageDataStatistics;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.storage.BaseData;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.storage.IDataStorage;
import com.elnevan.patient.storage.ecg.ECGStorageDataBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;

public class ECGDataStorage implements IDataStorage {
	
	private static final String TAG = "ECGDataStorage";
	
	protected FileOutputStream _out_stream = null;	
    protected FileOutputStream _out_stream_beat = null;//beats
    
    protected FileChannel _out_channel = null;	
    protected FileChannel _out_channel_beat = null;//beats
    
	private boolean _first_block = true;
    private String _data_filename = null;
    private String _result_filename = null;
    private long createTime = 0;
    private final String mPath;
    private final LocalSportLog mLocalSportLog;
    private String ECGFileName;
	
	public ECGDataStorage(long createTime) {
        this.createTime = createTime;
        // All three files share this base path and differ only in their extension.
        mPath = getStorePath(createTime);
        ECGFileName = mPath + ".ecg";
        String resultName = mPath + ".dat";
        String sportName = mPath + ".sport";

        _out_stream = create_new_file(ECGFileName);
        _out_stream_beat = create_new_file(resultName);

	    _out_channel = _out_stream.getChannel();
	    _out_channel_beat = _out_stream_beat.getChannel();
	    
	    _data_filename = ECGFileName;
	    _result_filename = resultName;
	    // Marks the data file as being measured; close() resets the mark to an empty string.
	    FileUtils.setMeasuringFile(_data_filename);

        mLocalSportLog = new LocalSportLog(sportName);
	}

    private String getStorePath(long time) {
        // The path is ECG_STORE_PATH, then the default user's id, then the creation time in the
        // yyyy_MM_dd_HH_mm_ss pattern.
        String strTimeByLong = MathUtils.getStrTimeByLong(time, "yyyy_MM_dd_HH_mm_ss");
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        String path = FileUtils.ECG_STORE_PATH + "/";
        path += userId + "/";
        path += strTimeByLong;
        return path;
    }

    @Override
    public String getDataFilename() {
        return _data_filename;
    }

    @Override
    public String getResultFilename() {
        return _result_filename;
    }

    public String getPath() {
        return mPath;
    }

    private FileOutputStream create_new_file(String filename) {

        File tmpfile = new File(filename);

        // 判断文件是否存在，如果不存在则创建
        if (!tmpfile.exists()) {

        	String dirPath = tmpfile.getParent();
            File dirFile = new File(dirPath);
            // 判断上级目录是否存在，如果不存在则创建
            if (!dirFile.exists()) {
                // Parent directories are created first because createNewFile does not create them.
                dirFile.mkdirs();
            }

            tmpfile = new File(filename);
        
	        try {
				tmpfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        } else {
        	try {
				tmpfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        FileOutputStream fos = null;
        try {
            // Opened without append, so an existing file is truncated; returns null if the stream
            // cannot be opened.
            fos = new FileOutputStream(tmpfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fos;
    }
    

    @Override
    public void addItem(BaseData item) {
    	addItem((ECGStorageData)item);
    }
	
    public void addItem(ECGStorageData data) {
    	int user_id = UserManager.getUserManager().getDefaultUser().getmId();
		SQLiteDatabase db = DataBaseImpl.getDatabase().getDb();
        ECGStorageDataBuilder builder = new ECGStorageDataBuilder();
        ContentValues values = builder.deconstruct(data);
        values.put("user_id", user_id);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value becomes
        // the record's id.
        long id = db.insert("ecg", null, values);
        data.setId(id);
        ECGStorageDataStatistics.getDatas().add(data);
        // The shared statistics list is re-sorted after each insert so it keeps its natural order.
        Collections.sort(ECGStorageDataStatistics.getDatas());
        BadgeManager.addItemRedCircle(2001);
        HandlerEvent handlerEvent = new HandlerEvent("ecg_data_add", 0, data);
        HandlerManager.getManager().sendEvent(handlerEvent);
    }

	
	private void write(FileChannel channel, byte[] buffer) throws IOException {
		ByteBuffer mBuffer = ByteBuffer.allocate(buffer.length);
		mBuffer.clear();
		mBuffer.put(buffer);
		mBuffer.flip();
		// FileChannel.write may write fewer bytes than requested, so the loop repeats until the
		// buffer is drained.
		while (mBuffer.hasRemaining()) {
			channel.write(mBuffer);
		}
		// Forces both content and metadata to storage after every write.
		channel.force(true);
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void writeTwiceResult(ECGStroageResult[] result) {
		if (_out_stream_beat != null) {
			try {
				_out_stream_beat.flush();
				// The beat stream is closed before the file is reopened for random access, so call
				// this only after every beat record has been written.
				_out_stream_beat.close();

				// each result record is 40 bytes; the rhythm fields start at offset 24
				RandomAccessFile mRandomAccessFile = new RandomAccessFile(_result_filename,"rw");
				for (int i = 0; i < result.length; i++) {
					// Each record holds three shorts, an int and three more shorts starting at its
					// 24th byte, 16 bytes that end exactly at the record's end; record 2 starts at
					// byte 80 and is patched from byte 104.
					mRandomAccessFile.seek(40 * i + 24);
					mRandomAccessFile.writeShort(result[i]._Rhythm);
					mRandomAccessFile.writeShort(result[i]._Axis);
					mRandomAccessFile.writeShort(result[i]._Waveform);
					mRandomAccessFile.writeInt(result[i]._Peak);
					mRandomAccessFile.writeShort(result[i]._hr);
					mRandomAccessFile.writeShort(result[i]._beat_type);
					mRandomAccessFile.writeShort(result[i]._Rhythm2);
				}
				mRandomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean write(Object obj) {
		// Returns true for a matrix written through an open stream and for an ECGData without
		// beats; otherwise false.
		boolean bRet = false;
		if(obj instanceof BinMatrix<?>)
		{
			BinMatrix<Short> cur_block = (BinMatrix<Short>) obj;
			FileOutputStream out_stream = _out_stream;
			if ( out_stream == null ){ 
		    	return bRet;
		    }
			
			int chan = cur_block.row();
			int len = cur_block.col();
			byte []bytes = new byte[2 * len * chan];
			// Samples are stored time-major with channels interleaved: for 2 channels, i = 0,1,2,3
			// read (row 0, col 0), (1,0), (0,1), (1,1), each as 2 bytes.
			for ( int i = 0; i < ( len * chan  ); ++i ){
				int r = i % chan ;
				int c = i / chan ;
				short val = cur_block.get_element(r, c);
				MathUtils.short2bytes(val, bytes, i * 2, true);
			}
			
			try {
				// The header goes out once, ahead of the first block only.
				if(_first_block)
				{
			        // Header layout: a 7-byte signature, the channel count as a short at 10, the
			        // int 250 at 12, the current time in seconds at 16 and the matrix's AD unit as
			        // a float at 20; all other bytes stay zero.
			        byte[] header = new byte[100];//100 byte reserve
			        header[0] = 'D';
			        header[1] = 'F';
			        header[2] = 'T';
			        header[3] = 'H';
			        header[4] = 'E';
			        header[5] = 'C';
			        header[6] = 'G';
			        MathUtils.short2bytes((short) chan, header, 10, true);
			        MathUtils.int2bytes(250, header, 12, true);
			        MathUtils.int2bytes((int) (System.currentTimeMillis() / 1000), header, 16, true);
			        
			        float adunit = cur_block.get_adunit();
			        MathUtils.float2bytes(adunit, header, 20, true);
			        
			        write(_out_channel, header);
			        _first_block = false;
				}

                write(_out_channel, bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			bRet = true;
		} else if (obj instanceof ECGData) {
            ECGData ecgData = (ECGData) obj;
            ECGStroageResult[] _cur_beat = ecgData.get_cur_beat();
            BinMatrix<Short> data = ecgData.getData();
			// Writes the matrix through the BinMatrix branch of this same method.
			write(data);
            for (SportLocal localSport : ecgData.getSportLocal()){
                mLocalSportLog.write(localSport);
            }
            // Cleared so the next call does not log the same sport entries again.
            ecgData.getSportLocal().clear();
            if (_cur_beat == null) {// 判断_cur_beat是否给上值了
				return true;
			}

			FileOutputStream out_stream = _out_stream_beat;
			if ( out_stream == null ){ 
		    	return bRet;
		    }			
			
			for(int i = 0 ; i < _cur_beat.length ; i ++ )
			{
				// Each beat is written and forced on its own; a failure is printed and the
				// remaining beats are still written.
				byte[] buffer = _cur_beat[i].getByte();
				
				try {
					write(_out_channel_beat, buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
		
		return bRet;
	}
	
	@Override
	public void close() {

        try {
            _out_channel.force(true);
            _out_channel.close();
            _out_channel_beat.force(true);
            _out_channel_beat.close();
            mLocalSportLog.save();
        }catch (Exception e){
            e.printStackTrace();
        }

		// Clears the measuring mark set in the constructor, even when closing the channels failed.
		FileUtils.setMeasuringFile("");
	}
}
