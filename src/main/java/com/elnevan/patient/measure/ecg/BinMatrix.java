/*
 * A generic row-by-column grid of elements kept in one flat array in column-major order, which
 * carries an AD unit value along with the data. getBetween splits columns off into a new matrix
 * and shrinks this one in place.
 */
package com.elnevan.patient.measure.ecg;

public class BinMatrix<T> {
	
	private int     _row = 0;
	private int     _col = 0;
	private float   _adunit = 446.72726f;
	private Object[]   _data = null;
	
	public BinMatrix(int row, int col) {
		_row   = row;
		_col   = col;
		_data  = new Object[_row*_col];
	}
	
	public int col() {
		return _col;
	}
	
	public int row() {
		return _row;
	}
	
	public T get_element(int row, int col) {
		// Column-major index: with 12 rows, element (row 5, col 3) sits at 12*3+5 = 41, so one
		// column's rows are contiguous.
		int pos =(int) (_row*col + row); 
		// The bounds check runs after pos is computed and reports out-of-range access as a
		// NullPointerException, not an index exception.
		if(row < 0 || row >= _row || col < 0 || col >= _col) {
			throw (new NullPointerException("矩阵操作越界"+ "row = "+row+"Col = "+ col));
		}
		return (T)_data[pos];
	}
	
	public void set_element(int row, int col, T val) {
		int pos = _row * col + row;
		if(row < 0 || row >= _row || col < 0 || col >= _col) {
			throw (new NullPointerException("矩阵操作越界"));
		}
		if(_data[pos] != null) {
			_data[pos] = null;
		} 
		_data[pos] = val;
	}

	public float get_adunit() {
		return _adunit;
	}
	
	public void set_adunit(float f) {
		_adunit = f;
	}
	/**
	 * 
	 * @param start 开始列
	 * @param end   结束列
	 * @return
	 * TODO 可能有问题
	 */
	public BinMatrix<T> getBetween(int start, int end) {
		// Takes columns start (inclusive) to end (exclusive). Example: 12 rows, 10 columns,
		// getBetween(2,5) copies 36 elements from index 24. The source keeps the other 7 columns,
		// with its columns 5 to 9 shifted down to 2 to 6.
		BinMatrix<T> binMatrix = new BinMatrix<T>(_row, end - start); 
		binMatrix._adunit = _adunit;
		
		System.arraycopy(_data, _row * start, binMatrix._data, 0, _row * (end - start));
		
		if(_col - (end - start) != 0) {
			Object[] data = new Object[_row * (_col - (end - start))];
			System.arraycopy(_data, 0, data, 0, _row * start);
			System.arraycopy(_data, _row * end, data, _row * start, _row * (_col - end));
			
			_data = data;
			_col  = _col - (end - start);
		} else {
			// When every column was taken, the source is left with no array, so size() reports 0.
			_data = null;
			_col  = 0;
		}
		return binMatrix;
	}
	
	public int size() {
		return _data == null?0:_data.length;
	}
}
