// Stand-in for the MATLAB Compiler component MOCHA_2, which needs the MATLAB Runtime. The real demo
// animates the MOCHA articulator data beside the audio and can save a movie; this one only prints
// the call.
package MOCHA;

import java.util.Arrays;

import com.mathworks.toolbox.javabuilder.MWException;

public class MOCHA_2 {
	public MOCHA_2() throws MWException {
	}

	/** rhs: demo base path, save flag, movie name. */
	public void MOCHAdemo(Object[] lhs, Object[] rhs) {
		System.out.println("MOCHAdemo " + Arrays.toString(rhs));
	}
}
