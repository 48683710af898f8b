// Stand-in for the MATLAB Runtime Java bridge: the MATLAB class of an array's elements.
package com.mathworks.toolbox.javabuilder;

public enum MWClassID {
	DOUBLE
}
