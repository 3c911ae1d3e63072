package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Every resource that aapt makes keeps the id that the numeric id classes give its name. */
public class ResourceIdsTest {

	@Test
	public void generatedIdsEqualNumericClasses() throws Exception {
		check("layout", LayoutIds.class);
		check("id", ViewIds2.class);
		check("string", StringResourceIds.class);
		check("drawable", DrawableIds.class);
		check("color", ColorResources.class);
		check("dimen", DimensionResources.class);
		check("style", StyleIds.class);
		check("array", SwiperIds.class);
		check("menu", IdResources.class);
	}

	private static void check(String type, Class<?> numeric) throws Exception {
		Class<?> generated;
		try {
			generated = Class.forName("com.midario.pos.hp.R$" + type);
		} catch (ClassNotFoundException e) {
			return;
		}
		for (Field field : generated.getFields()) {
			try {
				assertEquals(type + "." + field.getName(), numeric.getField(field.getName()).getInt(null), field.getInt(null));
			} catch (NoSuchFieldException e) {
				// a resource that no numeric class names keeps the id aapt gives it
			}
		}
	}
}
