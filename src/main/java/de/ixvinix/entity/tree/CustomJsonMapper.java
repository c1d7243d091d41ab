/*
 * Holds one shared Jackson mapper for tree elements, allowing polymorphic types only for
 * TreeElement subtypes and registering Artifact and Folder as named subtypes.
 */
package de.ixvinix.entity.tree;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import de.ixvinix.entity.tree.artifact.Artifact;

public class CustomJsonMapper {
	
	/**
	 * With FAIL_ON_EMPTY_BEANS off, objects without serializable properties are written as {}
	 * instead of raising an error.
	 */
	public static JsonMapper mapper =  JsonMapper.builder()
			.polymorphicTypeValidator(BasicPolymorphicTypeValidator.builder().allowIfBaseType(TreeElement.class).build())
		    .configure(MapperFeature.USE_ANNOTATIONS, true)
		    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS,false)
		    .build();
	
	static {
		// The static block runs once at class load, so the subtypes are registered before any
		// outside code can use mapper.
		mapper.registerSubtypes(Artifact.class, Folder.class);
	}

}
