// Stand-in for the MATLAB Compiler component Spectrogram_2, which needs the MATLAB Runtime. It
// computes the spectrogram itself: the magnitude of the short-time Fourier transform, framed as
// MATLAB's specgram frames by default.
package Spectrogram;

import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

public class Spectrogram_2 {
	/** The largest value of a result; the caller multiplies by 1000 into 8-bit palette indices. */
	private static final double PEAK = 0.255;

	public Spectrogram_2() throws MWException {
	}

	/**
	 * rhs[0] is an N by 1 MWNumericArray of samples in -1..1, rhs[1] the sampling rate as a Float.
	 * Returns one MWNumericArray of nfft/2+1 rows (0 Hz up to half the rate) by one column a frame,
	 * with nfft = min(256, N), a Hann window of nfft samples and an overlap of nfft/2.
	 */
	public Object[] specgramN(int nargout, Object... rhs) {
		double[] x = ((MWNumericArray) rhs[0]).getDoubleData();
		int nfft = Math.min(256, x.length);
		int overlap = nfft / 2;
		int step = nfft - overlap;
		int rows = nfft / 2 + 1;
		int cols = (x.length - overlap) / step;

		double[] window = new double[nfft];
		double[][] cos = new double[rows][nfft];
		double[][] sin = new double[rows][nfft];
		for (int n = 0; n < nfft; n++) {
			window[n] = 0.5 * (1 - Math.cos(2 * Math.PI * (n + 1) / (nfft + 1)));
			for (int k = 0; k < rows; k++) {
				double angle = 2 * Math.PI * ((long) k * n % nfft) / nfft;
				cos[k][n] = Math.cos(angle);
				sin[k][n] = Math.sin(angle);
			}
		}

		double[] magnitude = new double[rows * cols];
		double max = 0;
		for (int c = 0; c < cols; c++) {
			for (int k = 0; k < rows; k++) {
				double re = 0, im = 0;
				for (int n = 0; n < nfft; n++) {
					double v = x[c * step + n] * window[n];
					re += v * cos[k][n];
					im -= v * sin[k][n];
				}
				magnitude[c * rows + k] = Math.hypot(re, im);
				max = Math.max(max, magnitude[c * rows + k]);
			}
		}
		if (max > 0)
			for (int i = 0; i < magnitude.length; i++)
				magnitude[i] *= PEAK / max;

		MWNumericArray result = MWNumericArray.newInstance(new int[]{rows, cols}, MWClassID.DOUBLE, MWComplexity.REAL);
		result.setData(magnitude);
		return new Object[]{result};
	}
}
