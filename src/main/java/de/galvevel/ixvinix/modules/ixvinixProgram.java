package de.galvevel.ixvinix.modules;

/**
 * The interface a module program implements and hands to {@link ixvinixProgramStart#init}.
 */
public interface ixvinixProgram {

	ixvinixTransformationAnswer transform(ixvinixTransformationRequest request) throws Exception;
}
