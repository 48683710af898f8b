// Stand-in for the MATLAB Runtime Java bridge, which cannot be had here: the checked exception
// that the compiled MATLAB components throw.
package com.mathworks.toolbox.javabuilder;

public class MWException extends Exception {
	private static final long serialVersionUID = 1L;
}
