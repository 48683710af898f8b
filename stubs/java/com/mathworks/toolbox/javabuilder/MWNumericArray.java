// Stand-in for the MATLAB Runtime Java bridge: a real, two-dimensional array of doubles, stored
// column-major as MATLAB stores it.
package com.mathworks.toolbox.javabuilder;

public class MWNumericArray {
	private final int[] dims;
	private final double[] data;

	private MWNumericArray(int[] dims) {
		this.dims = dims.clone();
		this.data = new double[dims[0] * dims[1]];
	}

	public static MWNumericArray newInstance(int[] dims, MWClassID classID, MWComplexity complexity) {
		return new MWNumericArray(dims);
	}

	/** Fills the array column by column: element k lands at row k % rows, column k / rows. */
	public void setData(double[] values) {
		System.arraycopy(values, 0, data, 0, data.length);
	}

	/** The elements in column-major order. */
	public double[] getDoubleData() {
		return data.clone();
	}

	/** Returns a double[rows][cols]. */
	public Object toDoubleArray() {
		double[][] out = new double[dims[0]][dims[1]];
		for (int k = 0; k < data.length; k++)
			out[k % dims[0]][k / dims[0]] = data[k];
		return out;
	}
}
