// Stand-in for the MATLAB Compiler component XRMB_2, which needs the MATLAB Runtime. The real demo
// animates the XRMB articulator data beside the audio and can save a movie; this one only prints
// the call.
package XRMB;

import java.util.Arrays;

import com.mathworks.toolbox.javabuilder.MWException;

public class XRMB_2 {
	public XRMB_2() throws MWException {
	}

	/** rhs: demo base path, pha, pal, save flag, movie name. */
	public void XRMBdemo(Object[] lhs, Object[] rhs) {
		System.out.println("XRMBdemo " + Arrays.toString(rhs));
	}
}
