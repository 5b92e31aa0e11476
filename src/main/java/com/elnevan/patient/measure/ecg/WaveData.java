/*
 * Holds the most recent blocks of samples in a RingBuffer with one slot per block, together with a
 * sampling value and an AD unit that callers set. Blocks are cast to BinMatrix<Short> when read.
 * Both getRawData methods write the requested blocks oldest first, going column by column within a
 * block, with each sample turned into two bytes by MathUtils.short2bytes.
 */
package com.elnevan.patient.measure.ecg;

import com.elnevan.patient.api.MathUtils;

public class WaveData {
	private RingBuffer<Object> _data = null;
	/**
	 * Counts every block passed to putData, including blocks the ring buffer has since
	 * overwritten.
	 */
	private int _count = 0;

    private int _block_num = 0;

    private int _smapling = 0;

    private float _adunit = 0;

    public WaveData(int block_num, int samling){
        this._block_num = block_num;
        set_smapling(samling);
        this._data = new RingBuffer<Object>(this._block_num);
    }

    public void putData(Object block){
        this._data.putElement(block);
        this._count++;
    }

    public Object getLastData(){
        return this._data.getLastElement();
    }

    public Object getIndexData(int position){
        return this._data.getElement(position);
    }

	public float get_adunit() {
		return _adunit;
	}

	public void set_adunit(float _adunit) {
		this._adunit = _adunit;
	}

	/**
	 * @return the _smapling
	 */
	public int get_smapling() {
		return _smapling;
	}

	/**
	 * @param _smapling the _smapling to set
	 */
	public void set_smapling(int _smapling) {
		this._smapling = _smapling;
	}

    public byte[] getRawData(int blocknum){
        // The newest block is used only to size the output, which assumes every requested block
        // has the same rows and columns.
        Object obj = this._data.getLastElement();

        @SuppressWarnings("unchecked")
	BinMatrix<Short> data = (BinMatrix<Short>)obj;

        // For example, 8 rows × 250 columns × 2 bytes × 3 blocks gives 12000 bytes.
        byte buf[] = new byte[data.row() * data.col() * 2 * blocknum];
        int offset = 0;
        for(int i = 0; i < blocknum; i ++){
            // i = 0 reads the oldest requested block (blocknum back from newest) and the last pass
            // reads the newest. The output is therefore in time order.
            obj = this._data.getElement(blocknum - i);
            data = (BinMatrix<Short>)obj;

            for(int l = 0; l < data.col(); l++){
                for(int r = 0; r < data.row(); r ++){
                    Short t = (Short) data.get_element(r, l);
                    MathUtils.short2bytes(t, buf, offset, false);
                    offset+=2;
                }
            }
        }

        return buf;
    }

    public void getRawData(int pts, byte buf[], int offset){
        int offres = 0;
        int total_len_in_buffer = 0;
        int block_num = 0;
        // Walks from newest to oldest, adding up columns until the total passes pts. block_num
        // becomes how many blocks are needed. With 250-column blocks and pts 600, the totals are
        // 250, 500, 750, so 3 blocks.
        for(int i = 0; i < this._data.getCapability(); i++){
            Object obj = this._data.getElement(i + 1);
            if(obj != null){
                @SuppressWarnings("unchecked")
			BinMatrix<Short> data = (BinMatrix<Short>)obj;
                total_len_in_buffer += data.col();
                block_num = i + 1;

                if(total_len_in_buffer > pts){
                    break;
                }
            }
        }

        // Copies those blocks oldest first, starting at offset. Because whole blocks are copied,
        // more than pts columns may be written if buf has room.
        for(int i = 0; i < block_num; i ++){
            Object obj = this._data.getElement(block_num - i);

            @SuppressWarnings("unchecked")
		BinMatrix<Short> data = (BinMatrix<Short>)obj;

            if(data != null){
                for(int l = 0; l < data.col(); l++){
                    for(int r = 0; r < data.row(); r ++){
                        Short t = (Short) data.get_element(r, l);
                        if((offset + offres) < buf.length){
                            MathUtils.short2bytes(t, buf, offset + offres, true);
                            offres += 2;
                        }

                        // This break leaves only the row loop. Later columns still iterate but
                        // write nothing, because the bounds check above fails.
                        if((offset + offres) >= buf.length) break;
                    }
                }
            }
        }
    }
}
