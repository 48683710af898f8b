// Stand-in for the MATLAB Runtime Java bridge: whether an array holds real or complex values.
package com.mathworks.toolbox.javabuilder;

public enum MWComplexity {
	REAL
}
