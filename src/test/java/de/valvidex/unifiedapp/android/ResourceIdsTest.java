/*
 * Compares every static field of the committed R classes, the app's and the SDK's, with the id
 * that the built resources give the same type and name. A missing or shifted entry fails with the
 * field's full name as its message.
 */
package de.valvidex.unifiedapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The committed R classes hold fixed ids: res/values/public.xml must give each resource exactly that id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void committedIdsAreTheBuiltOnes() throws Exception {
        int checked = check(R.class) + check(de.valvidex.unifiedSDK.android.R.class);
        // The total must exceed 150, so an R class that reflection finds empty cannot pass
        // unnoticed.
        assertTrue(checked > 150);
    }

    private int check(Class<?> r) throws Exception {
        int n = 0;
        for (Class<?> type : r.getDeclaredClasses()) {
            // Navigation graphs are looked up as xml resources, and style field names turn
            // underscores back into dots, so a field A_B is looked up as style A.B.
            String typeName = type.getSimpleName().equals("navigation") ? "xml" : type.getSimpleName();
            for (Field f : type.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                String name = typeName.equals("style") ? f.getName().replace('_', '.') : f.getName();
                // Both R classes are resolved against the app's package name, including the SDK's
                // fields.
                int built = RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier(name, typeName, "de.valvidex.unifiedapp.android");
                assertEquals(r.getName() + "." + typeName + "." + f.getName(), f.getInt(null), built);
                n++;
            }
        }
        return n;
    }
}
