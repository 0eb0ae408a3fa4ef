package es.telterex;

import es.telterex.database.AppSQLiteHelper;
import es.telterex.objects.IgmeMapCollection;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/** Clears the app's static singletons, which outlive one Robolectric application. */
public final class TestSupport {

	public static void resetSingletons() throws Exception {
		set(AppSQLiteHelper.class, "mInstance", null);
		set(AppSQLiteHelper.class, "mDatabase", null);
		((AtomicInteger) get(AppSQLiteHelper.class, "mOpenCounter")).set(0);
		set(IgmeMapCollection.class, "instance", null);
	}

	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
